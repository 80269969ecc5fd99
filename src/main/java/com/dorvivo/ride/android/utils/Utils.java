package com.dorvivo.ride.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;

import com.dorvivo.ride.android.api.response.PhotoResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Where the profile and bike photos shown by loadImageProfile are kept on the device, one file
     * per photo URL.
     */
    private static final String IMAGE_PROFILE_DIR = "image_profile";

    /**
     * Reads the image at path, scaled down so that its longer side is at most maxSize pixels and
     * decoding no more pixels than that needs. Returns null when the file holds no image.
     */
    public static Bitmap loadScaledImage(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longerSide = Math.max(options.outWidth, options.outHeight);
        if (longerSide <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longerSide / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * Shows a profile or bike photo in target: it is fetched in the background and stored on the
     * device, and the stored copy is shown when the fetch fails. Nothing happens without a photo,
     * and nothing is shown once the fragment that asked (if any) is no longer added.
     */
    public static void loadImageProfile(PhotoResponse photo, final Activity activity, final ImageView target, final Fragment fragment) {
        if (photo == null || photo.getURL(activity) == null) {
            return;
        }
        final String url = photo.getURL(activity);
        final File file = new File(activity.getDir(IMAGE_PROFILE_DIR, Activity.MODE_PRIVATE), Integer.toHexString(url.hashCode()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageUtils.downloadBitmap(url);
                if (bitmap != null) {
                    saveImage(bitmap, file);
                } else {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
                final Bitmap image = bitmap;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null && (fragment == null || fragment.isAdded())) {
                            target.setImageBitmap(image);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Removes the photos that loadImageProfile stored on the device.
     */
    public static void deleteImageProfile(Activity activity) {
        File[] files = activity.getDir(IMAGE_PROFILE_DIR, Activity.MODE_PRIVATE).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static void saveImage(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error storing image " + file, e);
        }
    }
}
