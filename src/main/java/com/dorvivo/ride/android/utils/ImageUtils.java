package com.dorvivo.ride.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.dorvivo.ride.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's image loader: fetches an image URL off the main thread and sets it on the view on the
 * main thread, showing the loading drawable meanwhile and the error one when the fetch fails. Each
 * view is tagged with the URL it last asked for, so a recycled list row only shows its own image.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    private static ImageUtils instance;

    private ExecutorService executor;
    private Handler handler;

    public static synchronized ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /**
     * Must run before the first image is set; RideApplication calls it at start.
     */
    public void init(Context context) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        handler = new Handler(context.getMainLooper());
    }

    public void setImageDefaultPreset(ImageView imageView, String url) {
        setImagePreset(imageView, url, R.drawable.common_loading128, R.drawable.icon);
    }

    public void setImagePreset(ImageView imageView, String url, int loadingResource) {
        setImagePreset(imageView, url, loadingResource, loadingResource);
    }

    public void setImagePreset(final ImageView imageView, final String url, int loadingResource, final int errorResource) {
        imageView.setTag(url);
        if (url == null || url.length() == 0) {
            imageView.setImageResource(errorResource);
            return;
        }
        imageView.setImageResource(loadingResource);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = downloadBitmap(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view was given another URL meanwhile.
                        if (!url.equals(imageView.getTag())) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageResource(errorResource);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null when the URL can't be fetched or holds no image.
     */
    static Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error loading image " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
