/*
 * Base class for the per-network managers that tie an external social account to the logged-in
 * RIDE account. A subclass authorizes with its network, builds an AuthenticationRequest in
 * getLinkRequest and then calls linkAccount. linkAccount sends the request through APIService,
 * reports to the optional RideLinkStatusCallback, and then invokes the subclass hook
 * onAccountLinked. getLinkedAccount finds an existing link in the RIDE profile by network name,
 * and deauthorize removes one after the user confirms it in a dialog. Every delegate, dialog and
 * toast uses the Activity passed to the constructor.
 */
package com.dorvivo.ride.android.utils.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.AuthenticationRequest;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.ThirdPartyProfileResponse;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

public abstract class BaseSocialManager
    {
        protected Activity mActivity;
        /**
         * Optional: every use checks it for null, so leaving it unset only silences the link and
         * unlink notifications.
         */
        protected RideLinkStatusCallback mRideLinkStatusCallback;

        protected BaseSocialManager(Activity activity)
        {
            mActivity = activity;
        }

        /**
         * Get the name of the network this manager manages
         */
        public abstract String getNetworkName();

        /**
         * Authorize the app with the social network
         */
        public abstract void authorize();

        /**
         * Share the given request to the social network
         */
        public abstract void share(SocialShareRequest request);

        /**
         * If needed, handle the result from an activity
         */
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Close the session with the social network
         */
        public abstract void close();

        /**
         * Set a callback to return status
         */
        public void setRideLinkStatusCallback(RideLinkStatusCallback rideLinkStatusCallback)
        {
            mRideLinkStatusCallback = rideLinkStatusCallback;
        }

        /**
         * Deauthorize the app from the given account
         */
        public void deauthorize(ThirdPartyProfileResponse tokenResponse)
        {
            // This does not unlink directly; it shows a confirmation dialog, and the network call
            // happens only if the user presses OK.
            unlinkAccount(tokenResponse);
        }


        /**
         * Get an authentication request that can be sent to RIDE for linking to ride cloud
         */
        protected abstract AuthenticationRequest getLinkRequest();


        /**
         * Get the linked account for this network from the logged in user's profile, or null
         */
        public ThirdPartyProfileResponse getLinkedAccount()
        {
            // Returns null in three cases: there is no authenticated RIDE session, no profile
            // comes back, or no third-party entry has a network string exactly equal to
            // getNetworkName. If several entries match, the first in list order wins.
            ProfileResponse response = null;
            if(APIService.get().isAuthenticated())
                response = APIService.get().getProfile(mActivity);
            if (response != null)
            {
                for (ThirdPartyProfileResponse tr : response.getThirdPartyAccounts())
                {
                    if (tr.getNetwork().equals(getNetworkName()))
                    {
                        return tr;
                    }
                }
            }
            return null;
        }

        /**
         * Reports the outcome of linkAccount and unlinkAccount. A failed authenticate is reported
         * through onRideAccountDoesntExist together with the request that was sent.
         */
        public interface RideLinkStatusCallback{
            public void onRideAccountLinked(ProfileResponse tokenResponse);
            public void onRideAccountDisconnected(ProfileResponse tokenResponse);
            public void onRideAccountDoesntExist(AuthenticationRequest request);
        }

        /**
         * Link a user to the current logged in user
         */
        protected void linkAccount(){
            final AuthenticationRequest request = getLinkRequest();
            // A request whose user name is null is skipped: no call is made and no callback runs.
            if(request.getUserName() != null)
            {
                Log.d("RIDE FACEBOOK", String.format("Linking user %s to facebook user %s", request.getUserName(), request
                        .getThirdPartyName()));
                APIService.get().authenticate(request,
                            new ContextAwareAPIDelegate<ProfileResponse>(mActivity, ProfileResponse.class)
                            {
                                @Override
                                public void onResults(final ProfileResponse response)
                                {
                                    // The status callback runs before the subclass hook, so
                                    // listeners see the linked profile before onAccountLinked acts
                                    // on it, for example before FacebookManager retries a pending
                                    // share.
                                    if(mRideLinkStatusCallback != null)
                                        mRideLinkStatusCallback.onRideAccountLinked(response);
                                    onAccountLinked();
                                }

                                @Override
                                public void onError(Throwable error)
                                {
                                    Log.e("RIDE FACEBOOK", String.format("Failed Linking user %s to facebook user %s", request.getUserName(), request
                                            .getThirdPartyName()), error);
                                    // Any authentication error, whatever its cause, is reported as
                                    // a missing account, and onAccountLinked is not called.
                                    if(mRideLinkStatusCallback != null)
                                        mRideLinkStatusCallback.onRideAccountDoesntExist(request);
                                }
                            });
            }
        }

        /**
         * Unlink a user from the current logged in user
         */
        protected void unlinkAccount(final ThirdPartyProfileResponse response){
            // Cancel only dismisses the dialog, so deauthorize has no effect unless OK is chosen.
            new AlertDialog.Builder(mActivity)
                .setTitle(R.string.unlinkAccount)
                .setMessage(R.string.msgUnlinkAccount)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The stored entry's network and third-party id are sent to identify which
                        // link to remove.
                        APIService.get().unlinkSocialNetwork(response.getNetwork(),
                                response.getThirdPartyId(),
                                new ContextAwareAPIDelegate<ProfileResponse>(mActivity, ProfileResponse.class, RequestCache.LoadPolicy.NEVER)
                                {
                                    @Override
                                    public void onResults(ProfileResponse profileResponse)
                                    {
                                        if(mRideLinkStatusCallback != null)
                                            mRideLinkStatusCallback.onRideAccountDisconnected(profileResponse);
                                    }

                                    @Override
                                    public void onError(Throwable error)
                                    {
                                        // Every failure shows the same no-connection toast, and
                                        // the status callback is not told.
                                        Toast.makeText(mActivity, mActivity.getString(R.string.noConnection), Toast.LENGTH_LONG).show();
                                    }
                                });
                }})
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
        }

        /**
         * Runs after a successful link and after the status callback, so a subclass can resume
         * work that waited for linking.
         */
        protected abstract void onAccountLinked();
    }
