package com.dorvivo.ride.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text row per make or model name. The adapter keeps the caller's list, so the caller refills
 * that list and calls notifyDataSetChanged.
 */
public class MotorcycleInfoAdapter extends ArrayAdapter<String> {

    public MotorcycleInfoAdapter(Context context, List<String> data) {
        super(context, android.R.layout.simple_list_item_1, data);
    }
}
