/*
 * Tab page listing alerts. It shows all alerts, or those of one ride when the arguments carry
 * KEY_RIDE_ID. Results from APIService fill an ArrayList that is shared with the adapter, and the
 * ListViewLoading shows loading, done and error states. Tapping a row or the edit button opens
 * CreateAlertActivity. A long press opens an options dialog to edit or delete. Selecting the tab
 * reloads with NETWORK_ENABLED, while a successful return from the activity or a delete reloads
 * with LOAD_IF_OFFLINE after clearing the rows.
 */
package com.dorvivo.ride.android.fragments.moto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.activities.CreateAlertActivity;
import com.dorvivo.ride.android.adapters.AlertsAdapter;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.AlertListResponse;
import com.dorvivo.ride.android.api.response.AlertResponse;
import com.dorvivo.ride.android.components.ListViewLoading;
import com.dorvivo.ride.android.dialogs.OptionsDialogFragment;
import com.dorvivo.ride.android.fragments.TabChildFragment;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.ArrayList;
import java.util.List;

public class MotoAlertsFragment extends TabChildFragment implements OptionsDialogFragment.OptionsDialogFragmentListener {

    /**
     * The activity is started from the host activity, so this code is not fragment-encoded; the
     * result reaches this page when TabFragment forwards it to its selected child.
     */
    public final static int REQUEST_CODE_CREATE_ALERT = 1;
    public final static String KEY_RIDE_ID = "KEY_RIDE_ID";

    private ListViewLoading list;
    private AlertsAdapter adapter;
    private List<AlertResponse> data;
    private String rideId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter holds this same list, so every later change is made in place; assigning a
        // new list would leave the adapter showing the old one.
        this.data = new ArrayList<AlertResponse>();
        this.adapter = new AlertsAdapter(getActivity(), data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument, null or an empty string all mean every alert is listed.
        rideId = null;
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(KEY_RIDE_ID)) {
            rideId = bundle.getString(KEY_RIDE_ID);
        }
        View view = inflater.inflate(R.layout.moto_alerts_fragment, container, false);
        list = (ListViewLoading)view.findViewById(R.id.moto_alert_list);
        list.setOnListViewLoadingListener(new ListViewLoading.OnListViewLoadingListener() {
            @Override
            public void onRetry() {
                reload(false);
            }
        });
        list.setAdapter(adapter);

        list.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAlert(adapter.getItem(position));
            }
        });

        list.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showOptionsDialog(position);
                return true;
            }
        });

        // The list outlives the view because it is created in onCreate. Only a view created with
        // no rows loaded triggers a load here.
        if (data.size() <= 0) {
           reload(true);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CREATE_ALERT:
                if (resultCode == Activity.RESULT_OK) {
                    // A zero delay still defers the reload to a later pass of the main looper, so
                    // it runs after onActivityResult has returned.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reload(false);
                        }
                    }, 0);
                }
                break;
            default:
        }
    }

    /**
     * A cache value of true keeps the shown rows and uses NETWORK_ENABLED. A value of false clears
     * the rows first and uses LOAD_IF_OFFLINE, so the list is empty while it loads.
     */
    private void reload(boolean cache) {
        if(!cache){
            data.clear();
        }
        list.onStart();
        if (rideId == null || rideId.equals("")) {
            APIService.get().getAlerts(new ContextAwareAPIDelegate<AlertListResponse>(this, AlertListResponse.class, cache ? RequestCache.LoadPolicy.NETWORK_ENABLED : RequestCache.LoadPolicy.LOAD_IF_OFFLINE) {
                @Override
                public void onResults(AlertListResponse alertListResponse) {
                    // Rows are applied only while the fragment is added, but the loading state on
                    // the list is closed in either case.
                    if (isAdded()) {
                        addAlerts(alertListResponse);
                    }
                    list.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    list.onCompleteError();
                }
            });
        } else {
            APIService.get().getAlertsForRide(rideId, new ContextAwareAPIDelegate<AlertListResponse>(this, AlertListResponse.class, cache ? RequestCache.LoadPolicy.NETWORK_ENABLED : RequestCache.LoadPolicy.LOAD_IF_OFFLINE) {
                @Override
                public void onResults(AlertListResponse alertListResponse) {
                    if (isAdded()) {
                        addAlerts(alertListResponse);
                    }
                    list.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    list.onCompleteError();
                }
            });
        }
    }

    private void addAlerts(AlertListResponse alerts) {
        // The list is cleared again because the cache path keeps the old rows until now; a null or
        // empty alert list leaves it empty.
        data.clear();

        if (alerts.getAlerts() != null && alerts.getAlerts().size() > 0) {
            for (AlertResponse alert : alerts.getAlerts()) {
                data.add(alert);
            }
        }

    }

    public void showOptionsDialog(int position){
        OptionsDialogFragment frag = new OptionsDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", R.string.actions);
        // The row position is sent to the dialog and comes back in dialogClicked, so the chosen
        // action applies to the long-pressed row.
        args.putInt("position", position);
        frag.setArguments(args);
        frag.setListener(this);
        frag.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    private void deleteAlert(String id) {
        APIService.get().deleteAlert(id, new ContextAwareAPIDelegate<AlertResponse>(this, AlertResponse.class) {
            @Override
            public void onResults(AlertResponse alertResponse) {
                // After a delete succeeds, the list is cleared and fetched again. Any failure
                // shows the no-connection toast and leaves the rows as they are.
                reload(false);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), R.string.noConnection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showAlert(AlertResponse alertResponse) {
        Intent i =  new Intent(getActivity(), CreateAlertActivity.class);
        // A null alert opens the activity without an alert extra, which is the path the edit
        // button takes.
        if (alertResponse != null) {
            i.putExtra("KEY_EXTRAS_ALERT_RESPONSE", alertResponse);
        }
        if (rideId != null && !rideId.equals("")) {
            i.putExtra(KEY_RIDE_ID, rideId);
        }
        getActivity().startActivityForResult(i, REQUEST_CODE_CREATE_ALERT);
    }

    @Override
    public int getTitleResource() {
        return R.string.tab_moto_alerts_title;
    }

    @Override
    public int getEditTitleResource() {
        return R.string.create;
    }

    @Override
    public boolean isEditEnabled() {
        return true;
    }

    @Override
    public void onEditClicked() {
        showAlert(null);
    }

    @Override
    protected void onFragmentSelected() {
        // Runs each time the page becomes visible inside a shown tab and reloads while keeping the
        // current rows.
        super.onFragmentSelected();
        reload(true);
    }

    @Override
    public void dialogClicked(int itemIndex, int position) {
        // Item 0 opens the alert and item 1 deletes it; other indexes do nothing. The position
        // indexes the adapter as it stood at the long press.
        switch (itemIndex) {
            case 0:
                showAlert(adapter.getItem(position));
                break;
            case 1:
                deleteAlert(adapter.getItem(position).getId());
                break;
            default:
                break;
        }
    }

}
