// Plain stand-in for the Facebook SDK 3.x (a sign-in service): a share dialog that cannot show
// here, so present() logs what it was given.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FacebookDialog {

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static final class PendingCall {
    }

    private final Bundle mShare;

    private FacebookDialog(Bundle share) {
        mShare = share;
    }

    /**
     * Always true here; the SDK checks whether the installed Facebook app supports the features.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return true;
    }

    /**
     * Only logs here; the SDK starts the Facebook app's share activity.
     */
    public PendingCall present() {
        Log.i("FacebookDialog", "Share dialog shown: " + mShare);
        return new PendingCall();
    }

    public static class ShareDialogBuilder {

        private final Bundle mShare = new Bundle();

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setName(String name) {
            mShare.putString("name", name);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            mShare.putString("description", description);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            mShare.putString("caption", caption);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            mShare.putString("picture", picture);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            mShare.putString("link", link);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(mShare);
        }
    }
}
