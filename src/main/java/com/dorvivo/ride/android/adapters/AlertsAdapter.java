/*
 * Backs a list of alerts in which each row shows the alert's title and a contact-count line, with
 * rounded corners that follow the row's position. getView inflates alert_row only when no view is
 * recycled and caches the child views in a BaseHolder stored as the view tag. On every call it
 * then rebinds the corner type and the texts.
 */
package com.dorvivo.ride.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.response.AlertResponse;
import com.dorvivo.ride.android.components.RelativeLayoutRoundedCorner;
import com.fortysevendeg.commons.android.objetcs.BaseHolder;

import java.util.List;

public class AlertsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Kept as the caller's own list, not copied, so changes the caller makes to it appear on the
     * next refresh.
     */
    private final List<AlertResponse> data;

    public AlertsAdapter(Context context, List<AlertResponse> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AlertResponse getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so an id moves to another alert when earlier alerts are
        // removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final AlertResponse item = data.get(i);

        BaseHolder holder;
        int newTypeCorner = 0;

        if (view == null) {

            // The root of alert_row must be a RelativeLayoutRoundedCorner, because the code below
            // casts the row view to that type.
            view = View.inflate(context, R.layout.alert_row, null);

            holder = new BaseHolder();

            holder.addParameter("alert_row_icon",
                    view.findViewById(R.id.alert_row_icon));

            holder.addParameter("alert_row_title",
                    view.findViewById(R.id.alert_row_title));

            holder.addParameter("alert_row_info",
                    view.findViewById(R.id.alert_row_info));

            holder.addParameter("alert_row_expand_btn",
                    view.findViewById(R.id.alert_row_expand_btn));

            view.setTag(holder);

        } else {
            holder = (BaseHolder) view.getTag();
        }

        // The background is reapplied on every bind, whether the row is new or recycled.
        view.setBackgroundColor(context.getResources().getColor(R.color.background_app));

        // rounded-corner type depends on the row's position in the list
        if (getCount() == 1) {
            // With three alerts, positions 0, 1 and 2 get TOP, NONE and BOTTOM. A lone alert gets
            // ALL.
            newTypeCorner = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_ALL;
        } else if (i == 0) {
            newTypeCorner = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_TOP;
        } else if (i == data.size() - 1) {
            newTypeCorner = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_BOTTOM;
        } else {
            newTypeCorner = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_NONE;
        }

        // The frame is reset only when the recycled view's stored corner type differs from the new
        // one, so a row that keeps its type keeps its frame.
        if (((RelativeLayoutRoundedCorner)view).getTypeRoundedSelected() != newTypeCorner ) {
            ((RelativeLayoutRoundedCorner) view).resetFrame();
        }
        ((RelativeLayoutRoundedCorner)view).setTypeRoundedSelected(newTypeCorner);

        holder.getTextView("alert_row_title").setText(item.getTitle());

        // A positive meters value selects the radialPerimeterContacts text, and zero or less
        // selects geoBoxContacts. Both are filled with the recipient count, so 4 recipients put 4
        // into the chosen string.
        if (item.getMeters() > 0) {
            holder.getTextView("alert_row_info").setText(context.getString(R.string.radialPerimeterContacts, item.getRecipients().size()));
        } else {
            holder.getTextView("alert_row_info").setText(context.getString(R.string.geoBoxContacts, item.getRecipients().size()));
        }


        return view;
    }
}
