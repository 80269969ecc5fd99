/*
 * Binds a list of vehicle events to notification rows in an Android list. getView inflates or
 * recycles a row and caches its image and two text views in a BaseHolder stored as the row tag. It
 * then fills in the date text, the event description from ResourceUtils.getEventDisplay, and an
 * icon chosen from the event type. The list passed to the constructor is read directly for both
 * the count and the items, so its current contents decide what the list shows.
 */
package com.dorvivo.ride.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.response.VehicleEventResponse;
import com.dorvivo.ride.android.utils.ResourceUtils;
import com.fortysevendeg.commons.android.objetcs.BaseHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import org.ocpsoft.pretty.time.PrettyTime;

public class NotificationListAdapter extends BaseAdapter {

    private Context context;
    private List<VehicleEventResponse> data;
    private PrettyTime prettyTime;
    private SimpleDateFormat simpleDateFormat;

    public NotificationListAdapter(Context context, List<VehicleEventResponse> data) {
        this.context = context;
        this.data = data;
        prettyTime = new PrettyTime();
        // Both formatters are built once and reused for every row. The quoted 'at' is literal
        // text, so a time renders as month/day/year, the word at, then hour:minute:second and AM
        // or PM.
        simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy 'at' h:mm:ss a");
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public VehicleEventResponse getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VehicleEventResponse item = data.get(position);
        BaseHolder baseHolder = null;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // views are looked up once. Recycled rows get the cached holder back from their tag, which
        // avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.notification_row, null);
            baseHolder = new BaseHolder();
            baseHolder.addParameter("notification_row_imgAlert", convertView.findViewById(R.id.notification_row_imgAlert));
            baseHolder.addParameter("notification_row_txtAlert", convertView.findViewById(R.id.notification_row_txtAlert));
            baseHolder.addParameter("notification_row_dateAlert", convertView.findViewById(R.id.notification_row_dateAlert));
            convertView.setTag(baseHolder);
        } else {
            baseHolder = (BaseHolder) convertView.getTag();
        }

        // The date line joins the relative phrase from PrettyTime with the absolute time in
        // parentheses, and both are taken from the same event time.
        String textDateAlert = prettyTime.format(item.getEventTime());
        textDateAlert += " (";
        textDateAlert += simpleDateFormat.format(item.getEventTime());
        textDateAlert += ")";

        baseHolder.getTextView("notification_row_dateAlert").setText(textDateAlert);
        baseHolder.getTextView("notification_row_txtAlert").setText(ResourceUtils.getEventDisplay(context, item));

        // Events with no type, or with a type not matched below, keep this default icon.
        int icon = R.drawable.common_icon_sms;
        if (item.getEventTypeEnum() != null) {
            switch (item.getEventTypeEnum()) {
                case Ignition_On:
                    icon = R.drawable.common_icon_alert_ignition_on_alarm;
                    break;

                case Ignition_Off:
                    icon = R.drawable.common_icon_alert_ignition_off_alarm;
                    break;

                // Geofence exit, geofence entry and perimeter alarms share one icon.
                case Geofence_Exited:
                    icon = R.drawable.common_icon_alert_geo_fence_alarm;
                    break;

                case Geofence_Entered:
                    icon = R.drawable.common_icon_alert_geo_fence_alarm;
                    break;

                case Low_Battery:
                    icon = R.drawable.common_icon_alert_low_battery_alarm;
                    break;

                case Perimeter_Alarm:
                    icon = R.drawable.common_icon_alert_geo_fence_alarm;
                    break;

                case Tilt_Alert:
                    icon = R.drawable.common_icon_alert_tilt_alarm;
                    break;

                case Shock_Alarm:
                    icon = R.drawable.common_icon_alert_shock_alarm;
                    break;

                // These tire cases fall through to a single assignment, so every tire pressure or
                // temperature event shows the same icon.
                case Tire_Pressure_Alarm:
                case Front_Tire_Other:
                case Front_Tire_Pressure_High:
                case Front_Tire_Pressure_Low:
                case Front_Tire_Temperature_High:
                case Rear_Tire_Other:
                case Rear_Tire_Pressure_High:
                case Rear_Tire_Pressure_Low:
                case Rear_Tire_Temperature_High:
                    icon = R.drawable.common_icon_tpms;
                    break;
            }
        }
        baseHolder.getImageView("notification_row_imgAlert").setImageResource(icon);

        return convertView;
    }

}
