/*
 * Replacement of the it.restrung REST client library, written from the app's callers alone.
 */
package it.restrung.rest.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bodies of successful GETs, one file per URL under the app's cache dir. RestClient reads and
 * writes it as each call's policies say.
 */
public class RequestCache {

    /**
     * Where a GET may take its result from.
     */
    public enum LoadPolicy {
        /** the network only */
        NEVER,
        /** the network, and the cached body when the device is offline or the network call fails */
        NETWORK_ENABLED,
        /** the cached body when the device is offline, else the network */
        LOAD_IF_OFFLINE,
        /** the network, and the cached body when the network call fails */
        LOAD_ON_ERROR
    }

    /**
     * Whether a successful GET's body is kept.
     */
    public enum StoragePolicy {
        DISABLED,
        ENABLED
    }

    /**
     * The kept body for the url, or null.
     */
    public static synchronized String get(Context context, String url) {
        File file = file(context, url);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized void put(Context context, String url, String body) throws IOException {
        File file = file(context, url);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    public static synchronized void invalidateAll(Context context) {
        File[] files = dir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static File dir(Context context) {
        return new File(context.getCacheDir(), "restrung");
    }

    private static File file(Context context, String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(dir(context), name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
