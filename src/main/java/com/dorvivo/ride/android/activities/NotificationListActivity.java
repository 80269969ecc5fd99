/*
 * Shows every event for the user's active vehicle in a list that handles its own loading and error
 * states. onCreate and the retry listener each put the list into its loading state before calling
 * reload. reload fills the shared list on success, and a successful load also records the time of
 * the last fetch in preferences.
 */
package com.dorvivo.ride.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.adapters.NotificationListAdapter;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.VehicleEventListResponse;
import com.dorvivo.ride.android.api.response.VehicleEventResponse;
import com.dorvivo.ride.android.components.ListViewLoading;
import com.dorvivo.ride.android.utils.PreferencesManager;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationListActivity extends BaseActivity {

    ListViewLoading listView;
    NotificationListAdapter adapter;
    /**
     * This is the same list instance handed to the adapter, so it is refilled in place rather than
     * reassigned.
     */
    List<VehicleEventResponse> data = new ArrayList<VehicleEventResponse>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list_activity);

        ImageButton btnClose = (ImageButton)findViewById(R.id.notification_list_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });

        listView = (ListViewLoading)findViewById(R.id.notification_list_listView);
        adapter = new NotificationListAdapter(this, data);
        listView.setAdapter(adapter);
        // Retry follows the same order as onCreate: onStart switches the list to its loading
        // state, and then the request is sent again.
        listView.setOnListViewLoadingListener(new ListViewLoading.OnListViewLoadingListener() {
            @Override
            public void onRetry() {
                listView.onStart();
                reload();
            }
        });

        listView.onStart();

        reload();
    }

    private void reload()
    {
        // The vehicle id is read from the stored profile on every call, so each retry asks for the
        // vehicle that is active at that moment; LOAD_IF_OFFLINE is the cache policy given to the
        // request.
        APIService.get().getVehicleAllEvents(APIService.get().getProfile(this).getActiveVehicle().getId(), new ContextAwareAPIDelegate<VehicleEventListResponse>(this, VehicleEventListResponse.class, RequestCache.LoadPolicy.LOAD_IF_OFFLINE) {
            @Override
            public void onResults(VehicleEventListResponse vehicleEventListResponse) {
                data.clear();
                data.addAll(vehicleEventListResponse.getVehicleEvents());
                listView.onComplete();

                // Only a successful load stores the current time in milliseconds as the last
                // vehicle-events date; a failure leaves the stored value unchanged.
                PreferencesManager.getInstance(NotificationListActivity.this).setLastDateVehicleEvents(Calendar.getInstance().getTimeInMillis());
            }

            @Override
            public void onError(Throwable error) {
                listView.onCompleteError();
            }
        });
    }

    private void closeWindow()
    {
        finish();
    }

    /**
     * Back goes through closeWindow, just like the close button.
     */
    @Override
    public void onBackPressed() {
        closeWindow();
    }

}
