package it.restrung.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorvivo.ride.android.api.Backend;
import com.dorvivo.ride.android.api.request.PhotoRequest;
import com.dorvivo.ride.android.api.request.VehicleRequest;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.sun.net.httpserver.HttpServer;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.exceptions.InvalidCredentialsException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * RestClient against a local HTTP server that answers what the test sets and records what it got.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application: none of RideApplication's start-up
public class RestClientTest {

    private HttpServer server;
    private String base;
    private Context context;
    private volatile int status = 200;
    private volatile String answer = "";
    private final List<String> requests = new ArrayList<>();
    private volatile String requestBody;

    /** Keeps each callback, results and errors, in the order they came. */
    private class Recorder extends ContextAwareAPIDelegate<VehicleResponse> {
        final List<Object> calls = new ArrayList<>();

        Recorder(RequestCache.LoadPolicy loadPolicy, RequestCache.StoragePolicy storagePolicy) {
            super(context, VehicleResponse.class, loadPolicy, storagePolicy);
        }

        @Override
        public void onResults(VehicleResponse results) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            calls.add(results == null ? "null" : results.getMake());
        }

        @Override
        public void onError(Throwable e) {
            assertNotNull(e.getMessage());
            calls.add(e);
        }

        /** Waits for the calls, running the main looper meanwhile. */
        List<Object> await(int count) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < deadline && calls.size() < count) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(calls.toString(), count, calls.size());
            return calls;
        }
    }

    private List<Object> get(String path, RequestCache.LoadPolicy loadPolicy, RequestCache.StoragePolicy storagePolicy, int calls) throws Exception {
        Recorder recorder = new Recorder(loadPolicy, storagePolicy);
        RestClient.get(context, base + path, null, null, recorder);
        return recorder.await(calls);
    }

    private List<Object> get(RequestCache.LoadPolicy loadPolicy, int calls) throws Exception {
        return get("/vehicles/v1", loadPolicy, RequestCache.StoragePolicy.ENABLED, calls);
    }

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + exchange.getRequestHeaders().getFirst("Authorization") + " " + exchange.getRequestHeaders().getFirst("Content-Type"));
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void eachLoadPolicyTakesTheCacheOrTheNetworkAsItSays() throws Exception {
        answer = "{'id':'v1','make':'Honda'}";
        assertEquals("[Honda]", get(RequestCache.LoadPolicy.NEVER, 1).toString());

        // NETWORK_ENABLED and LOAD_ON_ERROR: the network's body, the kept one when the server
        // fails; NEVER: the failure
        answer = "{'id':'v1','make':'Yamaha'}";
        assertEquals("[Yamaha]", get(RequestCache.LoadPolicy.NETWORK_ENABLED, 1).toString());
        status = 500;
        assertEquals("[Yamaha]", get(RequestCache.LoadPolicy.NETWORK_ENABLED, 1).toString());
        assertEquals("[Yamaha]", get(RequestCache.LoadPolicy.LOAD_ON_ERROR, 1).toString());
        assertTrue(((Throwable) get(RequestCache.LoadPolicy.NEVER, 1).get(0)).getMessage().contains("500"));

        // LOAD_IF_OFFLINE: the network while online; it and NETWORK_ENABLED: the kept body without
        // asking it while offline
        status = 200;
        answer = "{'id':'v1','make':'Suzuki'}";
        assertEquals("[Suzuki]", get(RequestCache.LoadPolicy.LOAD_IF_OFFLINE, 1).toString());
        int asked = requests.size();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("[Suzuki]", get(RequestCache.LoadPolicy.LOAD_IF_OFFLINE, 1).toString());
        assertEquals("[Suzuki]", get(RequestCache.LoadPolicy.NETWORK_ENABLED, 1).toString());
        assertEquals(asked, requests.size());
        assertTrue(get("/vehicles/v2", RequestCache.LoadPolicy.LOAD_IF_OFFLINE, RequestCache.StoragePolicy.ENABLED, 1).get(0) instanceof Throwable);
    }

    @Test
    public void bodiesAreKeptPerUrlUnlessStorageIsDisabledOrTheCacheIsCleared() throws Exception {
        answer = "{'id':'v1','make':'Honda'}";
        get("/vehicles/v1", RequestCache.LoadPolicy.NEVER, RequestCache.StoragePolicy.ENABLED, 1);
        get("/vehicles/v2", RequestCache.LoadPolicy.NEVER, RequestCache.StoragePolicy.DISABLED, 1);
        status = 500;
        assertTrue(get("/vehicles/v2", RequestCache.LoadPolicy.LOAD_ON_ERROR, RequestCache.StoragePolicy.ENABLED, 1).get(0) instanceof Throwable);
        assertEquals("[Honda]", get(RequestCache.LoadPolicy.LOAD_ON_ERROR, 1).toString());
        RequestCache.invalidateAll(context);
        assertTrue(get(RequestCache.LoadPolicy.LOAD_ON_ERROR, 1).get(0) instanceof Throwable);
    }

    @Test
    public void writesSendJsonAndTheTokenAndAnEmptyAnswerGivesNull() throws Exception {
        VehicleRequest vehicle = new VehicleRequest();
        vehicle.setMake("Honda");
        answer = "{'id':'v9','make':'Honda'}";
        Recorder recorder = new Recorder(RequestCache.LoadPolicy.NEVER, RequestCache.StoragePolicy.ENABLED);
        RestClient.post(context, base + "/vehicles", vehicle.toJSON(), "t1", null, recorder);
        assertEquals("[Honda]", recorder.await(1).toString());
        assertTrue(requestBody.contains("\"make\":\"Honda\""));
        RestClient.put(context, base + "/vehicles/v9", vehicle.toJSON(), "t1", null, recorder);
        recorder.await(2);
        status = 204;
        answer = "";
        RestClient.delete(context, base + "/vehicles/v9", "t1", null, recorder);
        assertEquals("null", recorder.await(3).get(2));
        assertEquals("[POST /vehicles Bearer t1 application/json; charset=UTF-8, PUT /vehicles/v9 Bearer t1 application/json; charset=UTF-8, "
                + "DELETE /vehicles/v9 Bearer t1 null]", requests.toString());
    }

    @Test
    public void multipartUploadSendsTheJsonPartAndTheFile() throws Exception {
        File image = File.createTempFile("bike", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 'J', 'P', 'G'});
        PhotoRequest photo = new PhotoRequest();
        photo.setFileName("bike.jpg");
        photo.setCaption("Bike pic");
        answer = "{'id':'v1','make':'Honda'}";
        Recorder recorder = new Recorder(RequestCache.LoadPolicy.NEVER, RequestCache.StoragePolicy.ENABLED);
        RestClient.postFile(context, base + "/vehicles/v1/photo", image, photo.toJSON(), Backend.multipart("image/jpeg"), "t1", null, recorder);

        assertEquals("[Honda]", recorder.await(1).toString());
        assertTrue(requests.get(0).contains("multipart/form-data; boundary="));
        assertTrue(requestBody, requestBody.contains("name=\"data\"\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n{")
                && requestBody.contains("\"caption\":\"Bike pic\""));
        assertTrue(requestBody, requestBody.contains("name=\"file\"; filename=\"" + image.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n\u0001\u0002\u0003JPG\r\n--"));
        image.delete();
    }

    @Test
    public void unauthorizedWithATokenGoesToTheCredentialsDelegateThenOnError() throws Exception {
        answer = "{'id':'v1','make':'Honda'}";
        get("/profile", RequestCache.LoadPolicy.NEVER, RequestCache.StoragePolicy.ENABLED, 1);
        status = 401;
        final Recorder recorder = new Recorder(RequestCache.LoadPolicy.LOAD_ON_ERROR, RequestCache.StoragePolicy.ENABLED);
        RestClient.get(context, base + "/profile", "t1", e -> recorder.calls.add("credentials"), recorder);
        List<Object> calls = recorder.await(2);
        assertEquals("credentials", calls.get(0));
        assertTrue(calls.get(1) instanceof InvalidCredentialsException);

        // without a token a 401 is a plain failure
        final Recorder anonymous = new Recorder(RequestCache.LoadPolicy.NEVER, RequestCache.StoragePolicy.ENABLED);
        RestClient.post(context, base + "/auth", null, null, e -> anonymous.calls.add("credentials"), anonymous);
        assertTrue(((Throwable) anonymous.await(1).get(0)).getMessage().contains("401"));
    }
}
