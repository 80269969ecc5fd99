// Plain stand-in for a Twitter sign-in (OAuth) service. There is no Twitter here: signIn signs in
// the test account that a test or the start set with setTestAccount, giving it a fresh token and
// secret, and fails when none is set. The callback runs on the main thread.
package com.twitter.signin;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class TwitterSignIn {

    public interface Callback {
        void onSignedIn(String userId, String screenName, String token, String secret);

        void onFailed(Exception exception);
    }

    private static String sUserId;
    private static String sScreenName;

    /**
     * The account that signs in from now on; a null id makes each sign-in fail.
     */
    public static void setTestAccount(String userId, String screenName) {
        sUserId = userId;
        sScreenName = screenName;
    }

    public static void signIn(final Callback callback) {
        final String userId = sUserId;
        final String screenName = sScreenName;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    callback.onFailed(new Exception("Sign-in failed: no account"));
                } else {
                    callback.onSignedIn(userId, screenName, UUID.randomUUID().toString(), UUID.randomUUID().toString());
                }
            }
        });
    }

    /**
     * Nothing is kept between sign-ins, so there is nothing to drop.
     */
    public static void signOut() {
    }
}
