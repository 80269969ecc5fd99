// Plain stand-in for the Aviary photo editor: an activity that edits nothing, but writes the
// image of its data Uri to the Uri in its "output" extra (both file:// Uris, as the app gives)
// and returns RESULT_OK, or RESULT_CANCELED when either cannot be read or written.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        Uri output = getIntent().getParcelableExtra("output");
        try {
            // The whole image is read before writing, as the output may be the source itself.
            byte[] image = Files.readAllBytes(new File(source.getPath()).toPath());
            Files.write(new File(output.getPath()).toPath(), image);
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException | RuntimeException e) {
            Log.e("FeatherActivity", "Could not copy " + source + " to " + output, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
