package com.dorvivo.ride.android.api.response;

import android.content.Context;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

/**
 * A photo kept by the server: where to fetch it, its caption, and where it was taken (0.0 when
 * unknown).
 */
public class PhotoResponse extends AbstractJSONResponse {

    /**
     * The absolute address the photo is fetched from.
     */
    private String url;

    private String caption;
    private double latitude;
    private double longitude;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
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

    public String getURL(Context context) {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
