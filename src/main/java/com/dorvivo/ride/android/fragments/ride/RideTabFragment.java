/*
 * Hosts the ride tab's children: a ride log, plus either a status screen for a known active ride
 * or a new-ride screen. While no ride is known, it asks the backend for the active ride whenever
 * it resumes or becomes visible to the user. A non-stopped result, or a child's
 * onCurrentRideChanged call, stores the ride and calls notifyChildrenChanged. getChildFragments
 * then chooses the second child from mCurrentRide.
 */
package com.dorvivo.ride.android.fragments.ride;

import android.util.Log;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.RideBackendAPI;
import com.dorvivo.ride.android.api.request.RideRequest;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.fragments.TabChildFragment;
import com.dorvivo.ride.android.fragments.TabFragment;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.ArrayList;
import java.util.List;

public class RideTabFragment extends TabFragment implements OnCurrentRideChangedListener {

    /**
     * Null means no active ride is known, which selects RideNewFragment and lets checkActiveRide
     * query the backend.
     */
    private RideResponse mCurrentRide;

    @Override
    public void onCurrentRideChanged(RideResponse ride) {

        mCurrentRide = ride;
        notifyChildrenChanged();

    }

    @Override
    public int getDrawableResource() {
        return R.drawable.menu_title_ride;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The check runs before the superclass is told about visibility, and only when the tab
        // becomes visible.
        if (isVisibleToUser) {
            checkActiveRide();
        }

        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onResume() {
        super.onResume();

        checkActiveRide();
    }

    @Override
    protected List<TabChildFragment> getChildFragments() {
        // Builds the list with an anonymous ArrayList subclass. The log is always first, and the
        // second child depends on mCurrentRide at call time.
        return new ArrayList<TabChildFragment>() {{
            add(new RideLogFragment());
            if (mCurrentRide != null)
                add(RideStatusFragment.newInstance(mCurrentRide));
            else
                add(new RideNewFragment());
        }};
    }


    /** Helper Methods **/

    private void checkActiveRide() {

        // Requires the fragment to be attached, since the delegate is bound to it. Once a ride is
        // known, no further checks run until a child reports null.
        if (isAdded() && mCurrentRide == null) {

            RideBackendAPI apiService = APIService.get();
            apiService.getActiveRide(new ContextAwareAPIDelegate<RideResponse>(this, RideResponse.class, RequestCache.LoadPolicy.NEVER) {
                @Override
                public void onResults(RideResponse results) {
                    // A missing or STOPPED ride is ignored, so the new-ride screen stays in place.
                    if (results != null && results.getCurrentState() != RideRequest.RideState.STOPPED)
                        onCurrentRideChanged(results);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("MOTO", "Error getting the active ride", e);
                }
            });

        }
    }



}
