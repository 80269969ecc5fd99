// Plain stand-in for the Facebook SDK 3.x (a sign-in service). The "me" request answers with the
// session's test account; a status update succeeds when the session may publish. Results come
// back on the main thread.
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
    private final Callback mCallback;

    private Request(Session session, GraphUserCallback graphUserCallback, Callback callback) {
        mSession = session;
        mGraphUserCallback = graphUserCallback;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback, null);
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        return new Request(session, null, callback);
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
        } else if (mCallback != null) {
            boolean mayPublish = user != null && mSession.getPermissions().contains("publish_actions");
            mCallback.onCompleted(new Response(mayPublish ? null : new FacebookRequestError("Not allowed to publish")));
        }
    }
}
