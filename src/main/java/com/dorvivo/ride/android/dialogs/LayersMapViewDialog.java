/*
 * Lets the user switch a Google map between normal and satellite display. The map must be handed
 * in through setGoogleMap before a choice is made; without it a tap just closes the list. Row
 * indexes follow the order of the items array: 0 is street view, 1 is satellite.
 */
package com.dorvivo.ride.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorvivo.ride.android.R;
import com.google.android.gms.maps.GoogleMap;

public class LayersMapViewDialog extends DialogFragment {

    private GoogleMap googleMap;

    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The order here defines the indexes handled in the switch below.
        final CharSequence[] items = new CharSequence[]{getString(R.string.streetView), getString(R.string.satelliteView)};

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.modeView)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int itemIndex) {
                        // With no map set, the choice is ignored, and the list still closes
                        // because tapping an item dismisses it.
                        if (googleMap != null) {
                            switch (itemIndex) {
                                case 0:
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    break;
                                case 1:
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                }).create();

        return dialog;
    }
}
