/*
 * Lets the user take a photo with the camera or pick one from the gallery, sends it through the
 * Aviary editor, and hands the edited file and a scaled bitmap to an OnImageSelectedListener.
 * showDialog opens SelectorImageDialog, which starts the camera or gallery request. The host must
 * forward results to onActivityResult, which launches FeatherActivity for either request and loads
 * the output when the editor returns. Camera output and editor output share one fixed file under
 * external storage, so each new photo overwrites the last. Either an activity or a fragment hosts
 * the helper, and the private getters pick whichever was given.
 */
package com.dorvivo.ride.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dorvivo.ride.android.R;
import com.aviary.android.feather.FeatherActivity;

import java.io.File;

public class PhotoHelper {

    /**
     * Three distinct request codes let onActivityResult tell the camera, gallery and editor
     * results apart.
     */
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 2001;
    private static final int REQUEST_CODE_GALLERY_IMAGE = 2002;
    private static final int REQUEST_CODE_AVIARY = 2003;

    private FragmentActivity activity;
    private OnImageSelectedListener listener;
    private Fragment fragment;

    /**
     * Only one of activity and fragment is set. The private helpers below test activity for null
     * and fall back to the fragment.
     */
    public PhotoHelper(FragmentActivity activity, OnImageSelectedListener listener)
    {
        this.activity = activity;
        this.listener = listener;
    }
    public PhotoHelper(Fragment fragment, OnImageSelectedListener listener)
    {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void showDialog(){
        SelectorImageDialog dialog = new SelectorImageDialog();
        dialog.show(getFragmentManager(), "dialog");
    }

    private FragmentManager getFragmentManager(){
        return activity != null? activity.getSupportFragmentManager() : fragment.getFragmentManager();
    }

    /**
     * With a fragment host, the editor is started through the fragment, so that result reaches the
     * fragment's onActivityResult, which must pass it here.
     */
    private void startActivityForResult(Intent intent,int request){
        if (activity != null)
            activity.startActivityForResult(intent, request);
        else
            fragment.startActivityForResult(intent, request);
    }

    private Context getActivity(){
        return activity != null? activity : fragment.getActivity();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // receives the NOT cropped image
        // this image will be send to Aviary Feather SDK
        // here we will choose what tools to use
        // and send it back to onActivityResult
        // for the final result
        if ( resultCode == Activity.RESULT_OK) {
            String path = null;
            boolean sendAviary = false;
            if ( REQUEST_CODE_GALLERY_IMAGE == requestCode ) {
                // read the path of the picked image
                Cursor c = getActivity().getContentResolver().query(data.getData(), null, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        // The path is read from the second column of the first row of the returned
                        // cursor. With no row, path stays null and the editor is not started.
                        path = c.getString(1);
                        sendAviary = true;
                    }
                    c.close();
                }

            } else if (requestCode == REQUEST_CODE_IMAGE_CAPTURE) {
                path = getFileOutputDefault();
                sendAviary = true;

            } else if (requestCode == REQUEST_CODE_AVIARY) {
                // here I get and return the resulting image
                path = getFileOutputDefault();
                // The listener gets the file plus a bitmap from Utils.loadScaledImage, called with
                // 800 as the size.
                if (listener != null && path != null && path.length() > 0) {
                    Bitmap bitmap = getImageForPath(path);
                    listener.onImageSelected(new File(path), bitmap);
                }
            }

            // sending the image to Aviary using predefined tools.
            if (sendAviary) {
                // A null listener means the editor is never started, because its result would have
                // nowhere to go.
                if (listener != null && path != null && path.length() > 0) {
                    Intent newIntent = new Intent(getActivity(), FeatherActivity.class);
                    newIntent.setData(Uri.parse("file://" + path));
                    // The editor writes to the same fixed path the camera uses, which is the file
                    // the REQUEST_CODE_AVIARY branch reads back.
                    newIntent.putExtra("output", Uri.parse("file://" + getFileOutputDefault()));
                    newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
                    newIntent.putExtra("output-quality", 85);
                    newIntent.putExtra("tools-list", new String[]{"ADJUST", "BRIGHTNESS",
                            "SHARPNESS", "BRIGHTNESS", "CONTRAST",
                            "SATURATION", "EFFECTS", "RED_EYE",
                            "CROP", "TILT_SHIFT"});
                    newIntent.putExtra("effect-enable-fast-preview", true);
                    newIntent.putExtra("max-image-size", 800);
                    newIntent.putExtra("tools-vibration-disabled", true);
                    newIntent.putExtra("save-on-no-changes", true);
                    newIntent.putExtra("extra-api-key-secret", getActivity().getString(R.string.aviary_api_key));

                    startActivityForResult(newIntent, REQUEST_CODE_AVIARY);
                }
            }
        }
    }

    private Bitmap getImageForPath(String path){
        return Utils.loadScaledImage(path, 800);
    }


    public static String getFileOutputDefault(){
        return  Environment.getExternalStorageDirectory().getAbsolutePath() + "/__file_camera_output__";
    }


    public static class SelectorImageDialog extends DialogFragment{

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The item order fixes the indexes: 0 is the camera and 1 the gallery, matching the
            // switch below.
            return new AlertDialog.Builder(getActivity()).setTitle(R.string.from).setItems(new CharSequence[]{getString(R.string.camera), getString(R.string.gallery)}, new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface dialog, int which) {
                    switch(which) {
                        case 0:
                            openCamera();
                            return;
                        case 1:
                            openGallery();
                            return;
                    }
                }
            }).create();
        }


        public void openCamera() {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Having the camera write to the fixed output file is what lets the capture branch of
            // onActivityResult find the photo by path alone.
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PhotoHelper.getFileOutputDefault())));
            imageCaptureIntent.putExtra("return-data", true);

            // Started from the hosting activity, so the result comes back with this request code to
            // the activity, which must pass it to PhotoHelper.onActivityResult.
            getActivity().startActivityForResult(imageCaptureIntent, REQUEST_CODE_IMAGE_CAPTURE);
        }

        public void openGallery() {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
            // As with the camera, the gallery request goes through the hosting activity, whose
            // onActivityResult must forward it.
            getActivity().startActivityForResult(intent, REQUEST_CODE_GALLERY_IMAGE);
        }




    }



    /**
     * Called only after the editor returns RESULT_OK and the output path is non-empty.
     */
    public interface OnImageSelectedListener {
        public void onImageSelected(File file, Bitmap bitmap);
    }

}
