/*
 * Implements the social manager for Facebook on top of the SDK's active Session and
 * UiLifecycleHelper. The host activity must forward its lifecycle and activity results, calling
 * onCreate first because it creates the helper. authorize sets a pending-login flag and opens or
 * restores the session; every state change reaches onSessionStateChange, where OPENED leads to
 * fetchUserInfo. fetchUserInfo loads the Graph user, asks for publish permission and, while a
 * login is pending, calls linkAccount. onAccountLinked then retries any share stored while
 * waiting, and the pending flag and share survive activity recreation through the saved bundle.
 */
package com.dorvivo.ride.android.utils.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.AuthenticationRequest;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.ThirdPartyProfileResponse;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookManager extends BaseSocialManager
    {
        /**
         * Graph user of the open session: loaded by fetchUserInfo, cleared by close, and read by
         * getLinkRequest and the status-update path.
         */
        private GraphUser mCurrentUser;
        /**
         * Bundle keys under which onSaveInstanceState and onCreate keep mPendingRequest and
         * mPendingLogin across activity recreation.
         */
        private static final String PENDING_ACTION_BUNDLE_KEY = "com.dorvivo.ride.android.utils.facebook:PENDING_ACTION_BUNDLE_KEY";
        private static final String PENDING_LOGIN_BUNDLE_KEY = "com.dorvivo.ride.android.utils.facebook:PENDING_LOGIN_BUNDLE_KEY";

        /**
         * Used when opening a session for read; setupFacebookSession combines this list with
         * PUBLISH_PERMISSIONS for a restored token.
         */
        private static final List<String> READ_PERMISSIONS = Arrays.asList("basic_info","email");
        private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

        private UiLifecycleHelper uiHelper;
        /**
         * Set by authorize and cleared by a successful link or a failed session. While it is set,
         * a loaded user triggers linkAccount and a token update does not post a share.
         */
        private boolean mPendingLogin;
        /**
         * The share waiting for login or publish permission; postStatusUpdate and session errors
         * clear it.
         */
        private SocialShareRequest mPendingRequest;

        public FacebookManager(Activity activity)
        {
            super(activity);
        }

        /**
         * Must run before any other lifecycle method, because every other one uses the uiHelper
         * created here. Without saved state, the pending share and login flag keep their defaults
         * of null and false.
         */
        public void onCreate(Bundle savedInstanceState)
        {
            uiHelper = new UiLifecycleHelper(mActivity, mFacebookSessionCallback);
            uiHelper.onCreate(savedInstanceState);
            if(savedInstanceState != null)
            {
                mPendingRequest = (SocialShareRequest) savedInstanceState.getSerializable(PENDING_ACTION_BUNDLE_KEY);
                mPendingLogin = savedInstanceState.getBoolean(PENDING_LOGIN_BUNDLE_KEY);
            }
        }

        public void onResume()
        {
            uiHelper.onResume();
        }

        public void onStop()
        {
            uiHelper.onStop();
        }

        public void onPause()
        {
            uiHelper.onPause();
        }

        public void onDestroy()
        {
            uiHelper.onDestroy();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            // Forwarding results lets uiHelper complete login, permission requests and the share
            // dialog tracked in postStatusUpdate.
            uiHelper.onActivityResult(requestCode, resultCode, data);
        }


        public void onSaveInstanceState(Bundle outState)
        {
            uiHelper.onSaveInstanceState(outState);
            // Writes the same keys that onCreate reads; a null pending request restores as null.
            outState.putSerializable(PENDING_ACTION_BUNDLE_KEY, mPendingRequest);
            outState.putBoolean(PENDING_LOGIN_BUNDLE_KEY, mPendingLogin);
        }

        @Override
        public String getNetworkName(){
            return "facebook";
        }

        @Override
        public void authorize()
        {
            // Set before any session work, so the OPENED state that follows goes on to link the
            // account.
            mPendingLogin = true;
            Session session = Session.getActiveSession();
            // When the RIDE profile already holds a link and no session is open, the stored token
            // is reused instead of showing the login UI.
            if(getLinkedAccount() != null && (session == null || !session.isOpened()))
                setupFacebookSession();
            else if(!session.isOpened() && !session.isClosed())
            {
                Log.d("RIDE FACEBOOK", "Active Session is not opened or closed");
                // A session that exists but is neither opened nor closed is opened for read,
                // reporting to the shared callback.
                session.openForRead(new Session
                        .OpenRequest(mActivity).setPermissions(READ_PERMISSIONS)
                                .setCallback(mFacebookSessionCallback));
            }
            else
            {
                Log.d("RIDE FACEBOOK", "Active Session was closed");
                // Every remaining case, including an already open session, goes through
                // openActiveSession with the login UI allowed.
                Session.openActiveSession(mActivity, true, mFacebookSessionCallback);
            }
        }


        @Override
        public void share(SocialShareRequest request)
        {
            // Kept until postStatusUpdate runs, so that a share which first needs login or
            // permissions is carried out later, from onAccountLinked or the token update.
            mPendingRequest = request;
            Session session = Session.getActiveSession();
            // Without an open session the share waits: authorize leads through OPENED and linking
            // to onAccountLinked, which calls share again.
            if(session == null || !session.isOpened())
            {
                authorize();
            }
            else
            {
                if(hasPublishPermission())
                    postStatusUpdate();
                else
                {
                    // The share stays pending, and onSessionStateChange posts it when the token
                    // update arrives with publish permission.
                    session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mActivity, PUBLISH_PERMISSIONS));
                }
            }
        }

        @Override
        public void close()
        {
            Session activeSession = Session.getActiveSession();
            if(activeSession != null && !activeSession.isClosed())
            {
                activeSession.closeAndClearTokenInformation();
            }
            // Forgetting the user makes the next OPENED state load it again with a new me request.
            mCurrentUser = null;
        }

        @Override
        protected AuthenticationRequest getLinkRequest()
        {
            // Prefers the RIDE profile's user name and falls back to the Facebook email property;
            // if both are missing the name stays null, and linkAccount then sends nothing. The id,
            // name, token and expiry come from mCurrentUser and the active session, so this runs
            // after fetchUserInfo has loaded the user.
            String username = null;
            ProfileResponse response = APIService.get().getProfile(mActivity);
            if(response != null)
                username = response.getUsername();
            if(username == null && mCurrentUser != null)
            {
                Object email = mCurrentUser.getProperty("email");
                if(email != null)
                    username = email.toString();
            }
            return new AuthenticationRequest(username,
                    getNetworkName(),
                    mCurrentUser.getId(),
                    mCurrentUser.getName(),
                    Session.getActiveSession().getAccessToken(),
                    Session.getActiveSession().getExpirationDate());
        }

        @Override
        protected void onAccountLinked()
        {
            // Clearing the flag before the retry lets the token update that follows a permission
            // request post the share.
            mPendingLogin = false;
            if(mPendingRequest != null)
                share(mPendingRequest);
        }

        private boolean hasPublishPermission() {
            Session session = Session.getActiveSession();
            // Checks only the active session's granted permissions, and returns false when there
            // is no session.
            return session != null && session.getPermissions().contains("publish_actions");
        }

        private void postStatusUpdate(){
            // Prefers the SDK share dialog, which carries the request's title, description,
            // caption, image and link. Otherwise, if the user is loaded and publish permission is
            // granted, it posts a status update whose text is a fixed string resource rather than
            // the request's fields.
            if (FacebookDialog.canPresentShareDialog(mActivity,
                    FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(mActivity)
                        .setName(mPendingRequest.getTitle())
                        .setDescription(mPendingRequest.getDescription())
                        .setCaption(mPendingRequest.getCaption())
                        .setPicture(mPendingRequest.getImage())
                        .setLink(mPendingRequest.getUrl())
                        .build();
                // Tracking the call lets uiHelper match the dialog's result when it returns
                // through onActivityResult.
                uiHelper.trackPendingDialogCall(shareDialog.present());
            } else if (mCurrentUser != null && hasPublishPermission()) {
                Request request = Request
                        .newStatusUpdateRequest(Session.getActiveSession(), mActivity.getString(R.string.social_share_description_facebook),
                                new Request.Callback() {
                                    @Override
                                    public void onCompleted(Response response) {
                                        // A failed post only logs and shows a toast; the share is
                                        // not retried.
                                        if (response.getError() != null)
                                            handleError(response.getError().getException());
                                    }
                                });
                request.executeAsync();
            }
            // Cleared whichever branch ran, so a share that neither path could send is dropped
            // rather than kept.
            mPendingRequest = null;
        }

        /**
         * One callback serves every session open, permission request and the lifecycle helper, so
         * all state changes go through onSessionStateChange.
         */
        private Session.StatusCallback mFacebookSessionCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception e) {
                onSessionStateChange(session, state, e);
            }
        };

        private void onSessionStateChange(Session session, SessionState state, Exception exception)
        {
            Log.d("RIDE FACEBOOK", String.format("Session State Changed to %s", state.name()));
            // The OPENED state starts the user fetch; a token update posts a share that waited
            // for the publish permission, once no login is pending; a session that closes with an
            // error drops the pending login and share and shows the error.
            if(state.equals(SessionState.OPENED))
                fetchUserInfo();
            else if(exception != null && !session.isOpened())
            {
                // Dropping both stops a later OPENED state or token update from linking or posting
                // stale work.
                mPendingLogin = false;
                mPendingRequest = null;
                handleError(exception);
            }
            else if(state.equals(SessionState.OPENED_TOKEN_UPDATED) && !mPendingLogin && mPendingRequest != null && hasPublishPermission())
                postStatusUpdate();
        }

        private void fetchUserInfo() {
            Session session = Session.getActiveSession();
            if (session != null && session.isOpened())
            {
                // Publish permission is requested whenever an open session lacks it, alongside the
                // user load rather than after it.
                if (!hasPublishPermission())
                {
                    Log.d("RIDE FACEBOOK", "Active Session does not have publish permission");
                    session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mActivity, PUBLISH_PERMISSIONS));
                }
                if (mCurrentUser == null)
                {
                    Log.d("RIDE FACEBOOK", "Loading Facebook User");
                    Request request = Request.newMeRequest(session,
                            new Request.GraphUserCallback() {
                                @Override
                                public void onCompleted(GraphUser user, Response response) {
                                    // The user is stored even when the response carries an error;
                                    // linking happens only on success and while a login is
                                    // pending.
                                    mCurrentUser = user;
                                    if (response.getError() != null)
                                    {
                                        handleError(response.getError().getException());
                                    }
                                    else if (mPendingLogin)
                                    {
                                        linkAccount();
                                    }
                                }
                            });
                    Request.executeBatchAsync(request);
                }
                else if (mPendingLogin)
                {
                    // A user that is already loaded links at once, without another request.
                    linkAccount();
                }
            }
        }

        private void handleError(Exception exception) {
            Log.e("RIDE FACEBOOK", "Error connection facebook", exception);
            // Every Facebook error shows the same toast, and the exception itself is only logged.
            Toast.makeText(mActivity, mActivity.getString(R.string.errorConnectingToFacebook), Toast.LENGTH_LONG).show();
        }

        private void setupFacebookSession()
        {
            ThirdPartyProfileResponse tokenResponse = getLinkedAccount();
            // Skips reopening only when the active session is open with the stored token.
            if (tokenResponse != null && (Session.getActiveSession() == null || !Session.getActiveSession().isOpened() || !Session.getActiveSession().getAccessToken().equals(tokenResponse
                   .getThirdPartyToken())))
            {
                // The restored token is declared with both the read and the publish permission
                // lists.
                List<String> allPermissions = new ArrayList<>(READ_PERMISSIONS);
                allPermissions.addAll(PUBLISH_PERMISSIONS);
                // No last-refresh date is passed, and the token source is given as the native
                // Facebook application.
                AccessToken accessToken = AccessToken
                        .createFromExistingAccessToken(tokenResponse
                                .getThirdPartyToken(), tokenResponse
                                .getExpires(), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, allPermissions);
                // Opening reports to the shared callback, so OPENED continues into fetchUserInfo
                // and, with the flag set by authorize, into linking.
                Session.openActiveSessionWithAccessToken(mActivity, accessToken, mFacebookSessionCallback);
            }
        }
    }
