// Plain stand-in for the Urban Airship SDK (a push service): what a push's notification looks like.
package com.urbanairship.push;

public class CustomPushNotificationBuilder {

    public int statusBarIconDrawableId;
    public int layout;
    public int layoutIconDrawableId;
    public int layoutIconId;
    public int layoutSubjectId;
    public int layoutMessageId;
    /**
     * Every push's notification takes this id, and so replaces the last one.
     */
    public int constantNotificationId;
}
