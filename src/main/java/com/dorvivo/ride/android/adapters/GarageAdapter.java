/*
 * Lists the user's vehicles, showing each one's photo, make, model and total distance logged.
 * getView inflates garage_row only when no view is recycled and caches its child views in a
 * BaseHolder tag. On every call it then resets the background, sets the corner type, loads the
 * photo through ImageUtils and rebinds the texts.
 */
package com.dorvivo.ride.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.dorvivo.ride.android.components.RelativeLayoutRoundedCorner;
import com.dorvivo.ride.android.utils.FormatUtils;
import com.dorvivo.ride.android.utils.ImageUtils;
import com.fortysevendeg.commons.android.objetcs.BaseHolder;

import java.util.List;

public class GarageAdapter extends BaseAdapter {

    private final Context context;
    private final List<VehicleResponse> data;
    private final Bitmap placeholderRide;

    public GarageAdapter(Context context, List<VehicleResponse> data) {
        this.data = data;
        this.context = context;
        // The bitmap is read once from the common_loading72 drawable, which must be a
        // BitmapDrawable or this cast fails.
        placeholderRide = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.common_loading72)).getBitmap();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public VehicleResponse getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so a vehicle's id changes when earlier vehicles are removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        VehicleResponse item = data.get(i);

        BaseHolder holder;
        int newTypeCorner = 0;

        if (view == null) {

            // The root of garage_row must be a RelativeLayoutRoundedCorner for the casts below to
            // succeed.
            view = View.inflate(context, R.layout.garage_row, null);

            holder = new BaseHolder();

            holder.addParameter("garage_row_icon",
                    view.findViewById(R.id.garage_row_icon));

            holder.addParameter("garage_row_title",
                    view.findViewById(R.id.garage_row_title));

            holder.addParameter("garage_row_info",
                    view.findViewById(R.id.garage_row_info));

            holder.addParameter("garage_row_subinfo",
                    view.findViewById(R.id.garage_row_subinfo));


            view.setTag(holder);

        } else {
            holder = (BaseHolder) view.getTag();
        }

        view.setBackgroundColor(context.getResources().getColor(R.color.background_app));

        // only the last row gets rounded bottom corners
        if (getCount() == 1) {
            // Top corners are never rounded here. With 3 vehicles, positions 0 and 1 get NONE and
            // position 2 gets BOTTOM; a lone vehicle also gets BOTTOM.
            newTypeCorner = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_BOTTOM;
        } else if (i == data.size()-1) {
            newTypeCorner = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_BOTTOM;
        } else {
            newTypeCorner = RelativeLayoutRoundedCorner.TYPE_CORNER_ROUNDED_NONE;
        }

        // The frame is reset only when the recycled view's stored corner type differs from the one
        // just chosen.
        if (((RelativeLayoutRoundedCorner)view).getTypeRoundedSelected() != newTypeCorner ) {
            ((RelativeLayoutRoundedCorner) view).resetFrame();
        }
        ((RelativeLayoutRoundedCorner)view).setTypeRoundedSelected(newTypeCorner);


        // With no photo the icon shows the default image, so a recycled row drops the previous
        // vehicle's image.
        if (item.getPhoto() != null) {
            // The URL is built through the photo's getURL with the context and is passed on as a
            // string.
            final String imageProfile = item.getPhoto().getURL(context).toString();
            ImageUtils.getInstance().
                setImagePreset(holder.getImageView("garage_row_icon"),imageProfile,R.drawable.common_loading72,R.drawable.common_profile_image_example);
        } else {
            ImageUtils.getInstance().
                setImagePreset(holder.getImageView("garage_row_icon"),null,R.drawable.common_loading72,R.drawable.common_profile_image_example);
        }


        //
        //	set the text
        //
        holder.getTextView("garage_row_title").setText(item.getMake());
        holder.getTextView("garage_row_info").setText(item.getModel());
        // Without device status the subinfo is set to an empty string, so a recycled row does not
        // keep another vehicle's distance.
        if (item.getDeviceStatus() != null) {
            // FormatUtils receives the logged distance along with both the miles and the
            // kilometres counter strings, and formats it with one of them.
            holder.getTextView("garage_row_subinfo").setText(
                    FormatUtils.formatDistance(context,
                        item.getDeviceStatus().getTotalDistanceLogged(),
                        R.string.counterMilesLogged,
                        R.string.counterKmsLogged));
        } else {
            holder.getTextView("garage_row_subinfo").setText(
                    "");

        }

        return view;
    }
}
