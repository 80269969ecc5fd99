// Plain stand-in for the Facebook SDK 3.x (a sign-in service). There is no Facebook here: a
// session that signs in opens for the test account that a test or the start set with
// setTestAccount, and fails when none is set. State changes reach the callbacks at once.
package com.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static Session sActiveSession;
    private static GraphUser sTestAccount;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {

        private List<String> mPermissions = new ArrayList<String>();
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {

        private final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken = "";
    private Date mExpirationDate;

    public Session(Context context) {
    }

    /**
     * The account that signs in from now on; null makes each sign-in fail.
     */
    public static void setTestAccount(String id, String name, String email) {
        sTestAccount = id == null ? null : new GraphUser(id, name, email);
    }

    static GraphUser getTestAccount() {
        return sTestAccount;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * allowLoginUI is ignored: the session opens or fails at once from the test account, with no
     * login screen. The SDK's Session can present its Facebook login UI when this flag is true.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.addCallback(callback);
        session.openForRead(new OpenRequest(activity));
        return session;
    }

    public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken, StatusCallback callback) {
        Session session = new Session(context);
        setActiveSession(session);
        session.addCallback(callback);
        session.open(accessToken.mToken, accessToken.mExpires, accessToken.mPermissions);
        return session;
    }

    public void openForRead(OpenRequest request) {
        addCallback(request.mCallback);
        if (sTestAccount == null) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Sign-in failed: no account"));
        } else {
            open(UUID.randomUUID().toString(), new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS), request.mPermissions);
        }
    }

    /**
     * The signed-in account grants what is asked.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (isOpened() && sTestAccount != null) {
            mPermissions.addAll(request.mPermissions);
            setState(SessionState.OPENED_TOKEN_UPDATED, null);
        }
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = "";
        mExpirationDate = null;
        mPermissions.clear();
        setState(SessionState.CLOSED, null);
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(mPermissions);
    }

    /**
     * Empty while the session is not open.
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    void addCallback(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    private void open(String token, Date expires, List<String> permissions) {
        mAccessToken = token;
        mExpirationDate = expires;
        mPermissions.addAll(permissions);
        setState(SessionState.OPENED, null);
    }

    private void setState(SessionState state, Exception exception) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, exception);
        }
    }
}
