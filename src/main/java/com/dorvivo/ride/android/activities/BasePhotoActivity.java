/*
 * Gives subclasses a photo-picking dialog backed by a lazily created PhotoHelper, which gets this
 * activity as both its context and its image-selected listener. Every activity result is passed on
 * to the helper after the base handling.
 */
package com.dorvivo.ride.android.activities;

import android.content.Intent;

import com.dorvivo.ride.android.utils.PhotoHelper;

public abstract class BasePhotoActivity extends BaseActivity implements
        PhotoHelper.OnImageSelectedListener {

    private PhotoHelper photoHelper;

    /**
     * Built on first use, by either showPhotoDialog or an incoming activity result.
     */
    private PhotoHelper getPhotoHelper() {
        if (photoHelper == null) {
            this.photoHelper = new PhotoHelper(this, this);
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
