/*
 * Shows the signed-in rider's vehicles in a list topped by a header row that hosts a
 * RiderHeaderFragment. onCreate builds the backing list and its GarageAdapter once, onCreateView
 * wires the views and calls reload, and reload fetches the authenticated profile and copies its
 * vehicles into that same list before notifying the adapter. The three show methods switch between
 * the progress bar, the retry panel and the list, leaving exactly one of them visible. Tapping a
 * vehicle opens AddMotoActivity for editing, and an OK result from it triggers another reload.
 */
package com.dorvivo.ride.android.fragments.rider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.activities.AddMotoActivity;
import com.dorvivo.ride.android.adapters.GarageAdapter;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.dorvivo.ride.android.fragments.TabChildFragment;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.ArrayList;
import java.util.List;

public class RiderGarageFragment extends TabChildFragment {

    /**
     * Request code for the edit screen; onActivityResult matches it to decide whether to refetch
     * the vehicles.
     */
    public static final int REQUEST_CODE_UPDATE_VEHICLE = 1;

    private View view;
    private LinearLayout llError;
    private ProgressBar progressBar;

    private ListView list;
    /**
     * Created once in onCreate and shared with the adapter, so reload mutates this list in place
     * rather than replacing it.
     */
    private List<VehicleResponse> data;
    private GarageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new ArrayList<>();
        adapter = new GarageAdapter(getActivity(), data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.rider_garage_fragment, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.rider_garage_progress);
        llError = (LinearLayout) view.findViewById(R.id.rider_garage_no_internet);
        // Retry calls reload without showLoading, so the error panel stays up until the new
        // response arrives.
        view.findViewById(R.id.rider_garage_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        list = (ListView) view.findViewById(R.id.rider_garage_list);
        View viewHeader = View.inflate(getActivity(), R.layout.rider_header, null);
        // The header is added before setAdapter, which older ListView versions require; it takes
        // position 0 and pushes every vehicle down by one.
        list.addHeaderView(viewHeader);
        // The header layout holds the container that RiderHeaderFragment is placed into as a child
        // fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.rider_header_container, new RiderHeaderFragment()).commit();
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so a click there does nothing; position 3 maps to data
                // index 2.
                if (position > 0) {
                    Intent i = new Intent(getActivity(), AddMotoActivity.class);
                    i.putExtra("KEY_EXTRAS_KEY_EDIT_VEHICLE", data.get(position - 1).getId());
                    startActivityForResult(i, REQUEST_CODE_UPDATE_VEHICLE);
                }
            }
        });

        showLoading();

        reload();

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case RiderGarageFragment.REQUEST_CODE_UPDATE_VEHICLE:
                // Cancelled edits leave the list as it is; only RESULT_OK refetches.
                if (resultCode == Activity.RESULT_OK) {
                    reload();
                }
                break;

            default:
                break;
        }
    }

    private void reload() {
        // Fetches the whole authenticated profile but uses only its vehicle list; the delegate is
        // built with this fragment as its context.
        APIService.get().getAuthenticatedProfile(new ContextAwareAPIDelegate<ProfileResponse>(this, ProfileResponse.class, RequestCache.LoadPolicy.NETWORK_ENABLED) {

            @Override
            public void onResults(ProfileResponse profileResponse) {
                // Results that arrive after the fragment was detached are ignored.
                if (isAdded()) {
                    // Clearing before addAll makes a reload replace the previous vehicles instead
                    // of stacking the new ones on top of them.
                    data.clear();
                    data.addAll(profileResponse.getVehicles());
                    adapter.notifyDataSetChanged();
                    showData();
                }
            }

            @Override
            public void onError(Throwable e) {
                showError();
            }
        });
    }

    @Override
    public int getTitleResource() {
        return R.string.tab_rider_garage;
    }
}
