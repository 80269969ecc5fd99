/*
 * Shows the rider's logged rides as a paged swipe list under the same RiderHeaderFragment header
 * that the garage tab uses. reload(startIndex) asks the API for one page, sized by the
 * size_pagination integer resource, and merges its rides into the list shared with LogAdapter.
 * Scrolling to the last item asks for the next page. Two flags gate requests: consultingData
 * blocks a second request while one is in flight, and finalizedPagination stops paging once a page
 * comes back empty. Tapping a ride opens RideDetailActivity with its id.
 */
package com.dorvivo.ride.android.fragments.rider;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.activities.RideDetailActivity;
import com.dorvivo.ride.android.adapters.LogAdapter;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.RideListResponse;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.fragments.RideListFragment;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.ArrayList;
import java.util.List;

public class RiderRidesFragment extends RideListFragment {

    private View view;
    private LinearLayout llError;
    private ProgressBar progressBar;

    private SwipeListView list;
    private List<LogAdapter.LogRowData> data;
    private LogAdapter adapter;
    /**
     * True from the moment a request is sent until its onResults or onError runs; while it is
     * true, reload does nothing, so repeated last-item events cannot fire overlapping page
     * requests.
     */
    private boolean consultingData = false;
    /**
     * Set once a page returns no rides; from then on reload does nothing until onCreateView resets
     * it.
     */
    private boolean finalizedPagination = false;

    private AdapterView.OnItemClickListener click_listView = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (position > 0) {
                Intent intent = new Intent(getActivity(), RideDetailActivity.class);
                intent.putExtra("id_extra_ride_id", data.get(position - 1).getId());
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        data = new ArrayList<>();
        adapter = new LogAdapter(getActivity(), data, true);
        adapter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.rider_rides_fragment, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.rider_rides_progress);
        llError = (LinearLayout) view.findViewById(R.id.rider_rides_no_internet);
        view.findViewById(R.id.rider_rides_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry refetches from the first page.
                reload(1);
            }
        });

        list = (SwipeListView) view.findViewById(R.id.rider_rides_list);

        list.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                // Position 0 is the header row, so the ride index is position minus one: position
                // 1 opens the first ride.
                if (position > 0) {
                    Intent intent = new Intent(getActivity(), RideDetailActivity.class);
                    intent.putExtra("id_extra_ride_id", data.get(position - 1).getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onLastListItem() {
                // Start indexes count from 1, as the first page's does: with 10 rides loaded,
                // shown or skipped, the request starts at 11.
                reload(adapter.getCount() + mSkippedRides.size() + 1);
            }
        });

        View viewHeader = View.inflate(getActivity(), R.layout.rider_header, null);
        // Same header arrangement as the garage list: the header is added before setAdapter, and
        // RiderHeaderFragment goes into its container as a child.
        list.addHeaderView(viewHeader);
        getChildFragmentManager().beginTransaction().replace(R.id.rider_header_container, new RiderHeaderFragment()).commit();
        list.setAdapter(adapter);

        // Both flags are reset here because the fragment instance can outlive its view, for
        // example on return from the back stack, and a stale true would block the first page.
        consultingData = false;
        finalizedPagination = false;

        showLoading();
        reload(1);

        return view;
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
    }

    private void showError() {
        progressBar.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
    }

    private void showData() {
        progressBar.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
    }

    private void reload(int startIndex) {
        // Calls made while a request is running or after the end was reached are dropped, not
        // queued.
        if(!consultingData && !finalizedPagination) {
            consultingData = true;

            APIService.get().getRidesWithPagination(startIndex, getResources().getInteger(R.integer.size_pagination), false, new ContextAwareAPIDelegate<RideListResponse>(this, RideListResponse.class, RequestCache.LoadPolicy.NETWORK_ENABLED) {

                @Override
                public void onResults(RideListResponse rideListResponse) {
                    if (isAdded()) {
                        // A null or empty page is taken as the end of the ride history.
                        if (rideListResponse.getRides() != null && rideListResponse.getRides().size() > 0) {

                            for (RideResponse rideResponse : rideListResponse.getRides()) {

                                // Rides with an empty title are not shown; their ids go into
                                // mSkippedRides so that the next start index still counts them.
                                if(!rideResponse.getTitle().equals("")) {
                                    LogAdapter.LogRowData newItem = new LogAdapter.LogRowData(getActivity(), rideResponse);
                                    // Verifica se ele já está na lista, caso sim, apenas o substitui (irá atualizar os dados) mantendo o mesmo index.
                                    if (data.contains(newItem)) {
                                        // Matching relies on LogRowData's equals, so rows from an
                                        // overlapping or repeated page update the existing rows
                                        // instead of duplicating them.
                                        int indexItem = data.indexOf(newItem);
                                        data.set(indexItem, newItem);
                                    } else {
                                        data.add(newItem);
                                    }
                                } else {
                                    mSkippedRides.add(rideResponse.getId());
                                }
                            }

                            adapter.notifyDataSetChanged();
                            finalizedPagination = false;
                        } else {
                            finalizedPagination = true;
                        }

                    }
                    // Cleared even when the result is ignored, since otherwise no further page
                    // could ever be requested.
                    consultingData = false;

                    // Runs on every result, including an empty page, so the list replaces the
                    // progress bar after the first response.
                    showData();
                }

                @Override
                public void onError(Throwable e) {
                    // Clearing the flag lets the retry button or the next scroll send a new
                    // request.
                    consultingData = false;

                    showError();
                }
            });
        }
    }

    @Override
    public int getTitleResource() {
        return R.string.tab_rider_rides;
    }
}
