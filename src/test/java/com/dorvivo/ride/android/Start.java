package com.dorvivo.ride.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (see README): the app from a fresh install under Robolectric, as a phone runs it, on
 * the backend and weather stand-ins. It follows each screen the app starts, writes a screenshot
 * of each to target/screens/ and prints the screens it reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        RideApp app = new RideApp();
        try {
            app.start();
            File dir = new File("target/screens");
            dir.mkdirs();
            int n = 0;
            for (Activity screen : app.screens) {
                String name = String.format("%02d-%s", ++n, screen.getClass().getSimpleName());
                View view = screen.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screen reached: " + name);
            }
        } finally {
            app.stop();
        }
    }
}
