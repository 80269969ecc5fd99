/*
 * Carries the data sent with a photo upload: three strings that stay null until set, and two
 * primitive coordinates that read 0.0 until set. Each field is read and written only through its
 * own getter and setter, and nothing checks the values.
 */
package com.dorvivo.ride.android.api.request;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

/**
 * Data sent with a photo file: the file name, caption and mime type, and where it was taken
 * (0.0 when unknown).
 */
public class PhotoRequest extends AbstractJSONRequest {

    private String fileName;
    private String caption;
    /**
     * Stored as a plain string; nothing here checks it against the file name's extension.
     */
    private String mimeType;
    private double latitude;
    private double longitude;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
