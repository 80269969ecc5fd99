// Plain stand-in for the Urban Airship SDK (a push service). No push server reaches this
// machine: deliverPush hands a push to the app as the service would, posting its notification,
// whose content intent broadcasts ACTION_NOTIFICATION_OPENED to the intent receiver with the
// push's extras and its alert under EXTRA_ALERT.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.urbanairship.UAirship;

import java.util.UUID;

public class PushManager {

    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private static PushManager sShared;

    private final Context mContext;
    private final PushPreferences mPreferences;
    private CustomPushNotificationBuilder mNotificationBuilder;
    private Class<? extends BroadcastReceiver> mIntentReceiver;

    private PushManager(Context context) {
        mContext = context;
        mPreferences = new PushPreferences(context);
    }

    /**
     * The manager of the application that took off last.
     */
    public static PushManager shared() {
        Context context = UAirship.getApplicationContext();
        if (sShared == null || sShared.mContext != context) {
            sShared = new PushManager(context);
        }
        return sShared;
    }

    /**
     * Turns push on, giving this install its push id the first time.
     */
    public static void enablePush() {
        PushPreferences preferences = shared().getPreferences();
        if (preferences.getPushId() == null) {
            preferences.setPushId(UUID.randomUUID().toString());
        }
        preferences.setPushEnabled(true);
    }

    public PushPreferences getPreferences() {
        return mPreferences;
    }

    public void setNotificationBuilder(CustomPushNotificationBuilder builder) {
        mNotificationBuilder = builder;
    }

    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
        mIntentReceiver = receiver;
    }

    /**
     * Hands the app a push with this alert and these extras; dropped while push is off. Returns
     * the id of the posted notification, or 0 when dropped.
     */
    public int deliverPush(String alert, Bundle extras) {
        if (!mPreferences.isPushEnabled()) {
            return 0;
        }
        CustomPushNotificationBuilder builder = mNotificationBuilder;
        int id = builder.constantNotificationId;
        CharSequence appName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager());

        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setClass(mContext, mIntentReceiver);
        if (extras != null) {
            opened.putExtras(extras);
        }
        opened.putExtra(EXTRA_ALERT, alert);
        RemoteViews views = new RemoteViews(mContext.getPackageName(), builder.layout);
        views.setImageViewResource(builder.layoutIconId, builder.layoutIconDrawableId);
        views.setTextViewText(builder.layoutSubjectId, appName);
        views.setTextViewText(builder.layoutMessageId, alert);
        Notification.Builder notification = new Notification.Builder(mContext)
                .setSmallIcon(builder.statusBarIconDrawableId)
                .setContentTitle(appName)
                .setContentText(alert)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(mContext, id, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setContent(views);
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification.build());
        return id;
    }
}
