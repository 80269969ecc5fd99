/*
 * Replacement of the it.restrung REST client library, written from the app's callers alone.
 */
package it.restrung.rest.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.exceptions.InvalidCredentialsException;
import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP calls with JSON bodies. Each call runs on a background thread and its result reaches the
 * delegate on the main thread: a response of the delegate's target class, filled from the JSON
 * object the server answers, or null for an empty body. GET bodies are cached per URL as the
 * delegate's load and storage policies say.
 * <p>
 * A call is made with credentials when its token is not null: the token is sent as
 * "Authorization: Bearer token", and an HTTP 401 then reaches the credentials delegate (if not
 * null) as an InvalidCredentialsException, and after it the delegate's onError. Any other failure
 * reaches onError with a message that is never null.
 */
public class RestClient {

    /**
     * Names of the two parts of a multipart upload.
     */
    public static final String PART_FILE = "file";
    public static final String PART_DATA = "data";

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static <T> void get(Context context, String url, String token, APICredentialsDelegate credentialsDelegate, APIDelegate<T> delegate) {
        execute(context, "GET", url, null, null, null, token, credentialsDelegate, delegate);
    }

    public static <T> void post(Context context, String url, JSONObject body, String token, APICredentialsDelegate credentialsDelegate, APIDelegate<T> delegate) {
        execute(context, "POST", url, body, null, null, token, credentialsDelegate, delegate);
    }

    public static <T> void put(Context context, String url, JSONObject body, String token, APICredentialsDelegate credentialsDelegate, APIDelegate<T> delegate) {
        execute(context, "PUT", url, body, null, null, token, credentialsDelegate, delegate);
    }

    public static <T> void delete(Context context, String url, String token, APICredentialsDelegate credentialsDelegate, APIDelegate<T> delegate) {
        execute(context, "DELETE", url, null, null, null, token, credentialsDelegate, delegate);
    }

    /**
     * POSTs the file as multipart/form-data: the JSON data in the part "data" and the file, of
     * content type postParams.getContentType(), in the part "file".
     */
    public static <T> void postFile(Context context, String url, File file, JSONObject data, APIPostParams postParams, String token, APICredentialsDelegate credentialsDelegate, APIDelegate<T> delegate) {
        execute(context, "POST", url, data, file, postParams, token, credentialsDelegate, delegate);
    }

    private static <T> void execute(Context context, final String method, final String url, final JSONObject body, final File file, final APIPostParams postParams,
                                    final String token, final APICredentialsDelegate credentialsDelegate, final APIDelegate<T> delegate) {
        final Context appContext = context.getApplicationContext();
        final boolean get = "GET".equals(method);
        final RequestCache.LoadPolicy loadPolicy = get ? delegate.getLoadPolicy() : RequestCache.LoadPolicy.NEVER;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean offlineCache = loadPolicy == RequestCache.LoadPolicy.LOAD_IF_OFFLINE || loadPolicy == RequestCache.LoadPolicy.NETWORK_ENABLED;
                if (offlineCache && !isOnline(appContext)) {
                    String cached = RequestCache.get(appContext, url);
                    if (cached != null) {
                        deliver(delegate, cached);
                    } else {
                        deliverError(null, delegate, new IOException("Offline, and nothing cached for " + url));
                    }
                    return;
                }
                try {
                    String response = send(method, url, body, file, postParams, token);
                    if (get && delegate.getStoragePolicy() != RequestCache.StoragePolicy.DISABLED) {
                        RequestCache.put(appContext, url, response);
                    }
                    deliver(delegate, response);
                } catch (InvalidCredentialsException e) {
                    deliverError(credentialsDelegate, delegate, e);
                } catch (Exception e) {
                    boolean errorCache = loadPolicy == RequestCache.LoadPolicy.LOAD_ON_ERROR || loadPolicy == RequestCache.LoadPolicy.NETWORK_ENABLED;
                    String cached = errorCache ? RequestCache.get(appContext, url) : null;
                    if (cached != null) {
                        deliver(delegate, cached);
                    } else {
                        deliverError(null, delegate, e);
                    }
                }
            }
        });
    }

    private static String send(String method, String url, JSONObject body, File file, final APIPostParams postParams, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Accept", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (file != null) {
            connection.setDoOutput(true);
            String boundary = "restrung" + System.nanoTime();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + PART_DATA + "\"\r\n"
                    + "Content-Type: application/json; charset=UTF-8\r\n\r\n" + body + "\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + PART_FILE + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + postParams.getContentType() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            final long total = file.length();
            long written = 0;
            int percent = -1;
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    written += n;
                    final int progress = (int) (written * 100 / Math.max(total, 1));
                    if (progress != percent) {
                        percent = progress;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                postParams.onProgress(total, progress);
                            }
                        });
                    }
                }
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.close();
        } else if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String response = in == null ? "" : read(in);
            if (status == 401 && token != null) {
                throw new InvalidCredentialsException("HTTP 401 " + method + " " + url);
            } else if (status >= 300) {
                throw new IOException("HTTP " + status + " " + method + " " + url + (response.isEmpty() ? "" : ": " + response));
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Builds the result from the body on this thread and posts it to the main thread; a body
     * that cannot be read goes to onError.
     */
    private static <T> void deliver(final APIDelegate<T> delegate, String body) {
        final T result;
        try {
            result = body.trim().isEmpty() || body.trim().equals("null") ? null : build(delegate.getTargetClass(), body);
        } catch (Exception e) {
            deliverError(null, delegate, e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delegate.onResults(result);
            }
        });
    }

    private static <T> T build(Class<T> targetClass, String body) throws Exception {
        T result = targetClass.newInstance();
        ((AbstractJSONResponse) result).fromJSON(new JSONObject(body));
        return result;
    }

    private static void deliverError(final APICredentialsDelegate credentialsDelegate, final APIDelegate<?> delegate, Exception error) {
        final Exception e = error.getMessage() != null ? error : new IOException(error.toString(), error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (credentialsDelegate != null) {
                    credentialsDelegate.onInvalidCredentials((InvalidCredentialsException) e);
                }
                delegate.onError(e);
            }
        });
    }

    private static boolean isOnline(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
