// Plain stand-in for the Facebook SDK 3.x (a sign-in service). The "me" request answers with the
// session's test account, on the main thread. No status update is sent: FacebookDialog can always
// present, so the app shares through it.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final GraphUserCallback mGraphUserCallback;

    private Request(Session session, GraphUserCallback graphUserCallback) {
        mSession = session;
        mGraphUserCallback = graphUserCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        return new Request(session, null);
    }

    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        GraphUser user = mSession.isOpened() ? Session.getTestAccount() : null;
        if (mGraphUserCallback != null) {
            mGraphUserCallback.onCompleted(user, new Response(user == null ? new FacebookRequestError("No signed-in account") : null));
        }
    }
}
