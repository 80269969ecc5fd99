// Plain stand-in for the Google Maps Android API v2 (Play services): a support Fragment, usable
// from a layout's <fragment>, whose view is a plain empty area and whose getMap() gives the
// GoogleMap stand-in once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Null until the fragment's view is made.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
