/*
 * Gives ride list tabs the ability to share list rows to Facebook, Twitter or email. onCreate
 * builds a Facebook manager and a Twitter manager. The fragment lifecycle calls (resume, pause,
 * destroy, saved state and activity results) are passed on to the Facebook manager, and activity
 * results also go to the Twitter manager. When the row adapter reports a share, onItemShared
 * builds a SocialShareRequest from the row and hands it to the matching channel. A Twitter share
 * finishes through the edit dialog callback onFinishEditDialog.
 */
package com.dorvivo.ride.android.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.adapters.LogAdapter;
import com.dorvivo.ride.android.api.response.SupportedNetwork;
import com.dorvivo.ride.android.dialogs.TwitterShareDialog;
import com.dorvivo.ride.android.utils.SharingUtils;
import com.dorvivo.ride.android.utils.social.FacebookManager;
import com.dorvivo.ride.android.utils.social.SocialShareRequest;
import com.dorvivo.ride.android.utils.social.TwitterManager;

import java.util.HashSet;
import java.util.Set;

public abstract class RideListFragment extends TabChildFragment implements LogAdapter.OnAdapterChangedListener, TwitterShareDialog.ShareDialogListener {
    protected FacebookManager mFacebookManager;
    protected TwitterManager mTwitterManager;
    /** Ids of the loaded rides left out for their empty title; the next page starts past them too. */
    protected Set<String> mSkippedRides = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The managers are built here rather than in a field initializer because they need the
        // host activity, which getActivity returns only once the fragment is attached.
        mFacebookManager = new FacebookManager(this.getActivity());
        mFacebookManager.onCreate(savedInstanceState);

        mTwitterManager = new TwitterManager(this.getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        mFacebookManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        mFacebookManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mFacebookManager.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both managers; the Twitter manager is given no other lifecycle call
        // in this class.
        mFacebookManager.onActivityResult(requestCode, resultCode, data);
        mTwitterManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFacebookManager.onSaveInstanceState(outState);
    }

    @Override
    public void onItemShared(SupportedNetwork network, LogAdapter.LogRowData item) {
        // The three requests differ only in their description text. Any network other than
        // FACEBOOK or TWITTER, including a null one, falls through to the email branch, because
        // the checks are plain reference comparisons.
        if (network == SupportedNetwork.FACEBOOK) {
            SocialShareRequest request = new SocialShareRequest(getString(R.string.social_share_title), getString(R.string.social_share_description_facebook), item.getTitle(), item.getLink(), item.getUrlImageMap());
            mFacebookManager.share(request);
        } else if (network == SupportedNetwork.TWITTER) {
            SocialShareRequest request = new SocialShareRequest(getString(R.string.social_share_title), getString(R.string.social_share_description_twitter), item.getTitle(), item.getLink(), item.getUrlImageMap());
            // This fragment is passed as the ShareDialogListener, so the typed text comes back
            // through onFinishEditDialog below.
            mTwitterManager.share(this, request);
        } else {
            SocialShareRequest request = new SocialShareRequest(getString(R.string.social_share_title), getString(R.string.social_share_email_body), item.getTitle(), item.getLink(), item.getUrlImageMap());
            SharingUtils.shareViaEmail(getActivity(), request);
        }
    }

    @Override
    public void onFinishEditDialog(String inputText, SocialShareRequest request) {
        // The typed text and the request from the dialog are passed on unchanged to complete the
        // tweet.
        mTwitterManager.finishShare(inputText, request);
    }

    @Override
    public void onItemDelete(int postition, LogAdapter.LogRowData item) {

    }

}
