package com.dorvivo.ride.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.utils.social.SocialShareRequest;

public class SharingUtils {

    /**
     * Opens the chooser of email apps with the request's title as subject, and its text, the
     * ride's title and the ride's link as body.
     */
    public static void shareViaEmail(Activity activity, SocialShareRequest request) {
        StringBuilder body = new StringBuilder(request.getDescription());
        if (!TextUtils.isEmpty(request.getCaption())) {
            body.append("\n\n").append(request.getCaption());
        }
        body.append("\n").append(request.getUrl());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, request.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_email)));
    }
}
