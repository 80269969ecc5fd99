package com.dorvivo.ride.android.utils.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.AuthenticationRequest;
import com.dorvivo.ride.android.api.request.ShareRequest;
import com.dorvivo.ride.android.api.request.ShareType;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.ShareResponse;
import com.dorvivo.ride.android.api.response.SupportedNetwork;
import com.dorvivo.ride.android.dialogs.TwitterShareDialog;
import com.twitter.signin.TwitterSignIn;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

/**
 * Twitter flow: sign in to Twitter, link the account to the RIDE account, then let the user edit
 * the tweet in TwitterShareDialog; the edited text comes back to finishShare and RIDE posts it with
 * the linked account.
 */
public class TwitterManager extends BaseSocialManager
    {
        private String mUserId;
        private String mScreenName;
        private String mToken;

        private SocialShareRequest mPendingRequest;
        private Fragment mPendingFragment;

        public TwitterManager(Activity activity)
        {
            super(activity);
        }

        @Override
        public String getNetworkName(){
            return "twitter";
        }

        @Override
        public void authorize()
        {
            TwitterSignIn.signIn(new TwitterSignIn.Callback() {
                @Override
                public void onSignedIn(String userId, String screenName, String token, String secret) {
                    mUserId = userId;
                    mScreenName = screenName;
                    mToken = token;
                    linkAccount();
                }

                @Override
                public void onFailed(Exception exception) {
                    Log.e("RIDE TWITTER", "Error connecting twitter", exception);
                    Toast.makeText(mActivity, mActivity.getString(R.string.errorConnectingToTwitter), Toast.LENGTH_LONG).show();
                    // A failed sign-in is a link that did not happen.
                    if(mRideLinkStatusCallback != null)
                        mRideLinkStatusCallback.onRideAccountDoesntExist(getLinkRequest());
                }
            });
        }

        /**
         * Shows the tweet for editing from the activity; the activity gets the text back as
         * TwitterShareDialog.ShareDialogListener.
         */
        @Override
        public void share(SocialShareRequest request)
        {
            share(null, request);
        }

        /**
         * Shows the tweet for editing as a child of the fragment, which gets the text back as
         * TwitterShareDialog.ShareDialogListener. Without a linked account, links one first.
         */
        public void share(Fragment fragment, SocialShareRequest request)
        {
            if (getLinkedAccount() == null)
            {
                mPendingRequest = request;
                mPendingFragment = fragment;
                authorize();
            }
            else
            {
                showShareDialog(fragment, request);
            }
        }

        private void showShareDialog(Fragment fragment, SocialShareRequest request)
        {
            TwitterShareDialog dialog = new TwitterShareDialog();
            Bundle arguments = new Bundle();
            arguments.putSerializable(TwitterShareDialog.PENDING_SHARE_REQUEST_BUNDLE_KEY, request);
            dialog.setArguments(arguments);
            FragmentManager fragmentManager = fragment != null ? fragment.getChildFragmentManager()
                    : ((FragmentActivity) mActivity).getSupportFragmentManager();
            dialog.show(fragmentManager, "twitter_share");
        }

        /**
         * Posts the tweet through RIDE with the linked account. The request's link stands for the
         * ride shared.
         */
        public void finishShare(String text, SocialShareRequest request)
        {
            ShareRequest shareRequest = new ShareRequest();
            shareRequest.setShareType(ShareType.RIDE);
            shareRequest.setText(text);
            shareRequest.setShareId(request.getUrl());
            shareRequest.setThirdPartyId(getLinkedAccount().getThirdPartyId());
            shareRequest.setNetwork(SupportedNetwork.TWITTER);
            APIService.get().shareRide(shareRequest,
                    new ContextAwareAPIDelegate<ShareResponse>(mActivity, ShareResponse.class, RequestCache.LoadPolicy.NEVER)
                    {
                        @Override
                        public void onResults(ShareResponse response)
                        {
                            Toast.makeText(mActivity, mActivity.getString(R.string.twitterShared), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable error)
                        {
                            Log.e("RIDE TWITTER", "Error sharing on twitter", error);
                            Toast.makeText(mActivity, mActivity.getString(R.string.noConnection), Toast.LENGTH_LONG).show();
                        }
                    });
        }

        /**
         * The sign-in reports through its callback, so no activity result belongs to Twitter.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
        }

        @Override
        public void close()
        {
            TwitterSignIn.signOut();
        }

        @Override
        protected AuthenticationRequest getLinkRequest()
        {
            String username = null;
            ProfileResponse response = APIService.get().getProfile(mActivity);
            if(response != null)
                username = response.getUsername();
            // Twitter tokens do not expire.
            return new AuthenticationRequest(username, getNetworkName(), mUserId, mScreenName, mToken, null);
        }

        @Override
        protected void onAccountLinked()
        {
            if(mPendingRequest != null)
            {
                showShareDialog(mPendingFragment, mPendingRequest);
                mPendingRequest = null;
            }
        }
    }
