/*
 * Lists a ride's notes and photos as rows, each stamped with how long after the ride's start it
 * was made. The constructor builds a PrettyTime that knows only minute and hour units, with
 * localized names, and sets its reference to the ride start, so formatting an item's date gives
 * the offset from that start rather than from now. getView reuses rows through a BaseHolder kept
 * in the view tag and chooses the rounded top and bottom backgrounds by position. It then switches
 * on the item type: 0 is a left-aligned text note, 1 is a photo, and 2 is a centered text line
 * without a time.
 */
package com.dorvivo.ride.android.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.activities.RideDetailActivity;
import com.dorvivo.ride.android.utils.ImageUtils;
import com.fortysevendeg.commons.android.objetcs.BaseHolder;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.pretty.time.BasicTimeFormat;
import org.ocpsoft.pretty.time.PrettyTime;
import org.ocpsoft.pretty.time.units.Hour;
import org.ocpsoft.pretty.time.units.Minute;

public class CommentsAndPhotosAdapter extends BaseAdapter{

    private final List<RideDetailActivity.ItemRideDetail> data;
    private final Activity activity;

    /**
     * One formatter is shared by every row. Its reference is fixed at construction, so a different
     * ride start needs a new adapter.
     */
    private final PrettyTime prettyTime;
    private final int sizeImage;

    public CommentsAndPhotosAdapter(Activity activity, List<RideDetailActivity.ItemRideDetail> data, Date startRideDate){
        this.activity = activity;
        this.data = data;
        this.sizeImage = activity.getResources().getDisplayMetrics().widthPixels;

        // Only the two units passed to setUnits below are available to PrettyTime, so long offsets
        // are still counted in hours.
        Minute startMinute = new Minute(Locale.getDefault());
        startMinute.setName(activity.getString(R.string.min));
        startMinute.setPluralName(activity.getString(R.string.minPlural));
        BasicTimeFormat unitFormatMinute = new BasicTimeFormat();
        // %n is replaced with the count and %u with the unit name, so a 20-minute offset reads as
        // 20 followed by the minute unit name.
        unitFormatMinute.setPattern("%n %u");
        startMinute.setFormat(unitFormatMinute);

        Hour startHour = new Hour(Locale.getDefault());
        startHour.setName(activity.getString(R.string.hour));
        startHour.setPluralName(activity.getString(R.string.hourPlural));
        BasicTimeFormat unitFormatHour = new BasicTimeFormat();
        unitFormatHour.setPattern("%n %u");
        startHour.setFormat(unitFormatHour);

        this.prettyTime = new PrettyTime();
        this.prettyTime.setUnits(startMinute,startHour);

        // Makes format() measure each item date from the ride start instead of from the current
        // time.
        this.prettyTime.setReference(startRideDate);

    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final RideDetailActivity.ItemRideDetail item = this.data.get(i);

        BaseHolder holder;

        if(view == null){

            view = View.inflate(this.activity, R.layout.comment_photo_row,null);

            holder = new BaseHolder();

            holder.addParameter("comment_photo_row_bg_bottom", view.findViewById(R.id.comment_photo_row_bg_bottom));
            holder.addParameter("comment_photo_row_bg_top", view.findViewById(R.id.comment_photo_row_bg_top));
            holder.addParameter("comment_photo_row_lbltime", view.findViewById(R.id.comment_photo_row_lbltime));
            holder.addParameter("comment_photo_row_lblTextNote", view.findViewById(R.id.comment_photo_row_lblTextNote));
            holder.addParameter("comment_photo_row_llImgPhoto", view.findViewById(R.id.comment_photo_row_llImgPhoto));
            holder.addParameter("comment_photo_row_imgPhoto", view.findViewById(R.id.comment_photo_row_imgPhoto));

            view.setTag(holder);

        }else {
            holder = (BaseHolder) view.getTag();
        }

        // Both flags start false on every bind, so a recycled first or last row loses its rounded
        // background when it is reused in the middle of the list.
        boolean roundedTop = false;
        boolean roundedBottom = false;

        // first and last rows show the rounded top/bottom backgrounds
        if(getCount() == 1) {
            // A single row is both first and last and shows both backgrounds. With 5 rows, only
            // position 0 shows the top and only position 4 shows the bottom.
            roundedTop = true;
            roundedBottom = true;
        } else if(i == 0) {
            roundedTop = true;
        } else if (i == data.size()-1) {
            roundedBottom = true;
        }

        holder.getView("comment_photo_row_bg_top").setVisibility(roundedTop ? View.VISIBLE : View.GONE);
        holder.getView("comment_photo_row_bg_bottom").setVisibility(roundedBottom ? View.VISIBLE : View.GONE);

        holder.getTextView("comment_photo_row_lbltime").setText(this.prettyTime.format(item.getDate()));
        // The time label is made visible before the switch because cases 0 and 2 can hide it, and
        // a recycled row would otherwise stay hidden.
        holder.getTextView("comment_photo_row_lbltime").setVisibility(View.VISIBLE);

        switch (item.getItemType()){
            case 0:

                holder.getLinearLayout("comment_photo_row_llImgPhoto").setVisibility(View.GONE);
                holder.getTextView("comment_photo_row_lblTextNote").setVisibility(View.VISIBLE);
                holder.getTextView("comment_photo_row_lblTextNote").setText(item.getData());
                holder.getTextView("comment_photo_row_lblTextNote").setGravity(Gravity.LEFT);
                // A note whose text is null or empty also hides its time, leaving a blank text
                // row.
                if (item.getData() == null || item.getData().equals("")) {
                    holder.getTextView("comment_photo_row_lbltime").setVisibility(View.GONE);
                }
                break;
            case 1:

                holder.getLinearLayout("comment_photo_row_llImgPhoto").setVisibility(View.VISIBLE);
                holder.getTextView("comment_photo_row_lblTextNote").setVisibility(View.GONE);

                // For photos, the item's data is the image source handed to ImageUtils rather than
                // text to display.
                ImageUtils.getInstance().setImagePreset(holder.getImageView("comment_photo_row_imgPhoto"),
                        item.getData(),
                        R.drawable.common_loading128,
                        R.drawable.icon);


                break;

            case 2:
                holder.getLinearLayout("comment_photo_row_llImgPhoto").setVisibility(View.GONE);
                holder.getTextView("comment_photo_row_lblTextNote").setVisibility(View.VISIBLE);
                holder.getTextView("comment_photo_row_lblTextNote").setText(item.getData());
                // Type 2 rows are centered and never show a time, unlike type 0 notes.
                holder.getTextView("comment_photo_row_lblTextNote").setGravity(Gravity.CENTER);
                holder.getTextView("comment_photo_row_lbltime").setVisibility(View.GONE);
                break;

        }


        return view;
    }
}
