/*
 * Shows the user's rides as a paged, swipeable list that can be filtered by date and lets selected
 * rides be merged on the server. All loading goes through reload. An offset of 0 clears the list
 * and flags, then a single request goes out to rideLogDelegate. The delegate merges the rows into
 * data, sorts them newest first, and marks pagination finished when a page comes back empty.
 * Reaching the end of the list asks for the next page, while the filter popup and calendar dialog
 * restart loading with a date range. Selection callbacks hand the merge and cancel listeners to
 * MainActivity. consultingData and finalizedPagination are shared by all these paths.
 */
package com.dorvivo.ride.android.fragments.ride;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.activities.MainActivity;
import com.dorvivo.ride.android.activities.RideDetailActivity;
import com.dorvivo.ride.android.adapters.LogAdapter;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.RideListResponse;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.fragments.RideListFragment;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.squareup.timessquare.CalendarPickerView;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RideLogFragment extends RideListFragment implements PopupMenu.OnMenuItemClickListener {
    /**
     * Item ids for the filter popup. onMenuItemClick switches on them, so they must stay distinct.
     */
    private static final int FILTER_TODAY      = 1;
    private static final int FILTER_YESTERDAY  = 2;
    private static final int FILTER_WEEK       = 3;
    private static final int FILTER_MONTH      = 4;
    private static final int FILTER_YEAR       = 5;
    private static final int FILTER_ALL        = 6;
    private static final int FILTER_CUSTOM     = 7;

    /**
     * Backing list that the adapter holds by reference. It is cleared and refilled in place, so
     * the adapter must be notified after every change.
     */
    private List<LogAdapter.LogRowData> data;
    private LogAdapter adapter;
    private SwipeListView list;
    private ProgressDialog progressDialog;
    private View view;
    private LinearLayout llError;
    private ProgressBar progressBar;
    private View emptyView;
    private PopupMenu filterMenu;
    private CalendarPickerView calendarPicker;

    /**
     * Set when an empty page comes back. While it is true, reload with a non-zero offset sends
     * nothing.
     */
    private boolean finalizedPagination = false;
    /**
     * True while a request is in flight, so repeated end-of-list events cannot start parallel
     * requests.
     */
    private boolean consultingData = false;
    /** The date range shown, null for all rides; the next pages keep it. */
    private Date filterStartDate, filterEndDate;
    /** Counts the loads from the start, so that a page of an earlier load is dropped. */
    private int loadCount;

    /**
     * The data list and adapter are built here, not in onCreateView, so they outlive the view. A
     * rebuilt view that still has rows shows them without a new request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        data = new ArrayList<>();
        adapter = new LogAdapter(getActivity(), data);
        adapter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ride_log_fragment, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.ride_log_progress);

        llError = (LinearLayout) view.findViewById(R.id.ride_log_no_internet);
        view.findViewById(R.id.ride_log_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts again from offset 0, which clears the list and shows the spinner.
                reload(0);
            }
        });

        emptyView = view.findViewById(R.id.ride_log_empty_view);
        list = (SwipeListView) view.findViewById(R.id.ride_log_list);
        list.setEmptyView(emptyView);
        list.setSwipeListViewListener(new BaseSwipeListViewListener() {
            // Passes the selected count to MainActivity while merge selection is active.
            @Override
            public void onChoiceChanged(int position, boolean selected) {
                ((MainActivity)getActivity()).setMergeCount(list.getCountSelected());
            }

            @Override
            public void onChoiceEnded() {
                ((MainActivity)getActivity()).endMergeRides();
            }

            @Override
            public void onChoiceStarted() {
                ((MainActivity)getActivity()).startMergeRides(onClickListenerMerge, onClickListenerCancel);
            }

            @Override
            public void onClickFrontView(int position) {
                showDetailRide(position);
            }

            // Uses the count of loaded rides, shown or skipped, minus one as the start of the next
            // request; with 20 rows loaded, the request starts at 19. A ride that comes back again
            // is replaced in place, not duplicated, because the delegate checks data.contains first.
            @Override
            public void onLastListItem() {
                reload(adapter.getCount() + mSkippedRides.size() - 1, filterStartDate, filterEndDate);
            }
        });

        // The popup is anchored to MainActivity's edit button. The order of the add calls sets the
        // display order, with All first.
        filterMenu = new PopupMenu(getActivity(), getMainActivity().getEditButton());
        filterMenu.setOnMenuItemClickListener(this);
        filterMenu.getMenu().add(Menu.NONE, FILTER_ALL, Menu.NONE, getString(R.string.ride_filter_all));
        filterMenu.getMenu().add(Menu.NONE, FILTER_TODAY, Menu.NONE, getString(R.string.ride_filter_today));
        filterMenu.getMenu().add(Menu.NONE, FILTER_YESTERDAY, Menu.NONE, getString(R.string.ride_filter_yesterday));
        filterMenu.getMenu().add(Menu.NONE, FILTER_WEEK, Menu.NONE, getString(R.string.ride_filter_week));
        filterMenu.getMenu().add(Menu.NONE, FILTER_MONTH, Menu.NONE, getString(R.string.ride_filter_month));
        filterMenu.getMenu().add(Menu.NONE, FILTER_YEAR, Menu.NONE, getString(R.string.ride_filter_year));
        filterMenu.getMenu().add(Menu.NONE, FILTER_CUSTOM, Menu.NONE, getString(R.string.ride_filter_custom));

        list.setAdapter(adapter);

        // Both flags are reset whenever the view is built, so the new view can load even if an
        // earlier request left them set.
        consultingData = false;
        finalizedPagination = false;

        // Only an empty list triggers the first load.
        if (data.size() <= 0) {
            showLoading();
            reload(0);
        }

        return view;
    }

    private MainActivity getMainActivity() {
        return (MainActivity)getActivity();
    }

    /**
     * Also hides the empty view so the "no rides" layout does not appear behind the spinner.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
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

    /**
     * The position indexes data directly, which relies on the list rows matching data's order.
     */
    private void showDetailRide(int position) {
        Intent nextActivity = new Intent(getActivity(), RideDetailActivity.class);
        nextActivity.putExtra("id_extra_ride_id", data.get(position).getId());
        startActivity(nextActivity);
    }

    @Override
    public int getTitleResource() {
        return R.string.tab_ride_log_title;
    }

    @Override
    public int getEditTitleResource() {
        return R.string.filter;
    }

    @Override
    public boolean isEditEnabled() {
        return true;
    }

    /**
     * Only closes swiped rows; nothing is removed from data here.
     */
    @Override
    public void onItemDelete(int postition, LogAdapter.LogRowData item) {
        list.closeOpenedItems();
    }

    @Override
    public void onEditClicked() {
        filterMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean available = true;

        filterMenu.dismiss();

        // Every range is built from today truncated to local midnight. For example, the week
        // filter sends seven days before today's midnight as the start and today's midnight as the
        // end.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        switch(menuItem.getItemId()) {
            case FILTER_TODAY: {
                // Today and yesterday pass the same instant as both start and end.
                reload(0, today.getTime(), today.getTime());

                break;
            }
            case FILTER_YESTERDAY: {
                Calendar yesterday = Calendar.getInstance();
                yesterday.setTime(today.getTime());
                yesterday.add(Calendar.DATE, -1);

                reload(0, yesterday.getTime(), yesterday.getTime());

                break;
            }
            case FILTER_WEEK: {
                Calendar weekAgo = Calendar.getInstance();
                weekAgo.setTime(today.getTime());
                weekAgo.add(Calendar.DATE, -7);

                reload(0, weekAgo.getTime(), today.getTime());

                break;
            }
            case FILTER_MONTH: {
                Calendar monthAgo = Calendar.getInstance();
                monthAgo.setTime(today.getTime());
                monthAgo.add(Calendar.MONTH, -1);

                reload(0, monthAgo.getTime(), today.getTime());

                break;
            }
            case FILTER_YEAR: {
                Calendar yearAgo = Calendar.getInstance();
                yearAgo.setTime(today.getTime());
                yearAgo.add(Calendar.YEAR, -1);

                reload(0, yearAgo.getTime(), today.getTime());

                break;
            }
            case FILTER_ALL: {
                reload(0);

                break;
            }
            case FILTER_CUSTOM: {
                // The custom picker allows dates from two years back through tomorrow and
                // preselects the last seven days.
                Calendar twoYearsAgo = Calendar.getInstance();
                twoYearsAgo.setTime(today.getTime());
                twoYearsAgo.add(Calendar.YEAR, -2);

                Calendar tomorrow = Calendar.getInstance();
                tomorrow.setTime(today.getTime());
                tomorrow.add(Calendar.DATE, 1);

                Calendar weekAgo = Calendar.getInstance();
                weekAgo.setTime(today.getTime());
                weekAgo.add(Calendar.DATE, -7);

                openDateRangeDialog(twoYearsAgo.getTime(), tomorrow.getTime(), weekAgo.getTime(), today.getTime());

                break;
            }
            default: {
                // Unknown ids return false so the click is not reported as handled.
                available = false;
                break;
            }
        }

        return available;
    }

    private void openDateRangeDialog(Date minDate, Date maxDate, Date selectedFrom, Date selectedTo) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Here we will create the CalendarPickerView
        calendarPicker = (CalendarPickerView) inflater.inflate(R.layout.calendar_dialog, null, false);
        // In RANGE mode the user picks a span; the confirm button later uses the first and last
        // selected dates as the bounds.
        calendarPicker.init(minDate, maxDate)
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(new ArrayList<Date>() {{ add(selectedFrom); add(selectedTo); }});

        AlertDialog theDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.ride_filter_custom_dialog_title))
                .setView(calendarPicker)
                .setNeutralButton(getString(R.string.ride_filter_custom_dialog_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        List<Date> datesInRange = calendarPicker.getSelectedDates();
                        // If a single day is picked, both bounds are that day.
                        reload(0, datesInRange.get(0), datesInRange.get(datesInRange.size() - 1));
                    }
                })
                .create();

        // The picker is resized only once the dialog is on screen, when it is inside the dialog
        // window.
        theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                calendarPicker.fixDialogDimens();
            }
        });
        theDialog.show();
    }

    /**
     * Loads without a date range.
     */
    public void reload(int initial) {
        reload(initial, null, null);
    }

    /**
     * An offset of 0 resets both flags, empties data and shows the spinner before requesting. Any
     * other offset appends and is skipped while a request is in flight or after the last page. The
     * page size comes from the size_pagination integer resource. A date request is sent only when
     * both dates are non-null; otherwise the unfiltered call is used.
     */
    public void reload(int initial, Date startDate, Date endDate) {
        if (initial == 0) {
            consultingData = false;
            finalizedPagination = false;
            filterStartDate = startDate;
            filterEndDate = endDate;
            loadCount++;

            data.clear();
            mSkippedRides.clear();

            showLoading();
        }

        if (!consultingData && !finalizedPagination) {
            consultingData = true;

            // Each request answers through its own delegate, which hands the answer on only while
            // no later load from the start has cleared the list.
            final int load = loadCount;
            ContextAwareAPIDelegate<RideListResponse> delegate = new ContextAwareAPIDelegate<RideListResponse>(this, RideListResponse.class, RequestCache.LoadPolicy.NETWORK_ENABLED) {
                @Override
                public void onResults(RideListResponse result) {
                    if (load == loadCount) rideLogDelegate.onResults(result);
                }

                @Override
                public void onError(Throwable error) {
                    if (load == loadCount) rideLogDelegate.onError(error);
                }
            };
            if (startDate != null && endDate != null) {
                APIService.get().getRidesForDatesWithPagination(initial, getResources().getInteger(R.integer.size_pagination), startDate, endDate, true, delegate);
            } else {
                APIService.get().getRidesWithPagination(initial, getResources().getInteger(R.integer.size_pagination), true, delegate);
            }
        }
    }

    /**
     * Every time this tab is selected, the list is cleared and reloaded from the start.
     */
    @Override
    protected void onFragmentSelected() {
        super.onFragmentSelected();

        reload(0);
    }

    /**
     * Shows a non-cancelable spinner and collects the ids of the selected rows by adapter
     * position. It then asks the server to merge them. On success it clears the selection, leaves
     * merge mode and reloads from the start. On error it only dismisses the spinner and shows a
     * toast, so the selection stays in place.
     */
    private View.OnClickListener onClickListenerMerge = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.mergingRides));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            List<String> idRidesToMerge = new ArrayList<>();
            for (int pos : list.getPositionsSelected()) {
                idRidesToMerge.add(adapter.getItem(pos).getId());
            }

            APIService.get().mergeRides(idRidesToMerge, new ContextAwareAPIDelegate<RideResponse>(getActivity(), RideResponse.class) {

                @Override
                public void onResults(RideResponse result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    Toast.makeText(getActivity(), R.string.mergeSuccessful, Toast.LENGTH_LONG).show();

                    list.unselectedChoiceStates();
                    ((MainActivity)getActivity()).endMergeRides();
                    data.clear();
                    showLoading();
                    finalizedPagination = false;
                    consultingData = false;
                    reload(0);
                }

                @Override
                public void onError(Throwable error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    Toast.makeText(getActivity(), R.string.mergeError, Toast.LENGTH_LONG).show();
                }
            });

        }
    };

    private View.OnClickListener onClickListenerCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selection is cleared and the adapter notified so the rows redraw without their
            // selected state, before MainActivity leaves merge mode.
            list.unselectedChoiceStates();
            adapter.notifyDataSetChanged();

            ((MainActivity)getActivity()).endMergeRides();
        }
    };

    /**
     * Results are merged only while the fragment is added. Either way, the in-flight flag is
     * cleared and the data views are shown. Rides with an empty title are skipped. A row equal to
     * one already in data replaces it at the same index; any other row is appended.
     */
    private ContextAwareAPIDelegate<RideListResponse> rideLogDelegate = new ContextAwareAPIDelegate<RideListResponse>(this, RideListResponse.class, RequestCache.LoadPolicy.NETWORK_ENABLED) {
        @Override
        public void onResults(RideListResponse result) {
            if (isAdded()) {
                // An empty page marks the end of pagination. A page whose rides all have empty
                // titles still counts as non-empty, so paging goes on.
                if (result.getRides().size() > 0) {
                    for (RideResponse ride : result.getRides()) {
                        if (!ride.getTitle().equals("")) {
                            LogAdapter.LogRowData newItem = new LogAdapter.LogRowData(getActivity(), ride);

                            if (data.contains(newItem)) {
                                int indexItem = data.indexOf(newItem);
                                data.set(indexItem, newItem);
                            } else {
                                data.add(newItem);
                            }
                        } else {
                            mSkippedRides.add(ride.getId());
                        }
                    }

                    // Sorting after each page puts newly appended rows into start-date order among
                    // the rows already loaded.
                    Collections.sort(data, new CustomDateComparatorDescending());

                    finalizedPagination = false;
                } else {
                    finalizedPagination = true;
                }
            }

            consultingData = false;
            adapter.notifyDataSetChanged();
            showData();
        }

        @Override
        public void onError(Throwable error) {
            // Clears only the in-flight flag, so Retry or scrolling can send again; the pagination
            // state is left unchanged.
            consultingData = false;
            showError();
        }
    };

    /**
     * Orders rows newest first by comparing right against left. If left started earlier, the
     * result is positive, so left is placed after right.
     */
    public class CustomDateComparatorDescending implements Comparator<LogAdapter.LogRowData> {
        public int compare(LogAdapter.LogRowData left, LogAdapter.LogRowData right) {
            return right.getStartDate().compareTo(left.getStartDate());
        }
    }
}
