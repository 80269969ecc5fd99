/*
 * Tab page that can pick an image. It holds one PhotoHelper, with this fragment as both its host
 * and its image listener. That helper opens the chooser dialog and receives the activity results
 * passed to this fragment.
 */
package com.dorvivo.ride.android.fragments;

import android.content.Intent;

import com.dorvivo.ride.android.utils.PhotoHelper;

public abstract class TabChildPhotoFragment extends TabChildFragment implements PhotoHelper.OnImageSelectedListener {

    private PhotoHelper photoHelper;

    /**
     * The helper is created on first use, so the dialog path and the result path share the same
     * instance whichever of them runs first.
     */
    private PhotoHelper getPhotoHelper() {
        if (photoHelper == null) {
            photoHelper = new PhotoHelper(this, this);
        }
        return photoHelper;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getPhotoHelper().onActivityResult(requestCode, resultCode, data);
    }

    protected void showPhotoDialog() {
        getPhotoHelper().showDialog();
    }
}
