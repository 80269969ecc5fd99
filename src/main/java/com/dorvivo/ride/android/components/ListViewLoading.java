/*
 * Wraps a swipeable list in four stacked panels: loading, no connection, no data and the list
 * itself. Each show method leaves one panel visible and hides the other three. Callers mark the
 * start of a load with onStart and its end with onComplete or onCompleteError. These read the
 * adapter's count, so a reload over existing items keeps the list on screen, and the empty or
 * no-connection panel appears only when there is nothing to show. The retry button forwards to an
 * optional listener.
 */
package com.dorvivo.ride.android.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivo.ride.android.R;
import com.fortysevendeg.swipelistview.SwipeListView;

public class ListViewLoading extends RelativeLayout {
    private SwipeListView list;
    private LinearLayout llEmpty;
    private LinearLayout llLoading;
    private LinearLayout llNoInternet;
    private LinearLayout llList;
    /**
     * May stay null; the retry click checks it before calling.
     */
    private OnListViewLoadingListener onListViewLoadingListener;
    private TextView tvLoading;
    /**
     * Set through setAdapter; the load methods use it to test whether any items exist, and they
     * treat null as no items.
     */
    private BaseAdapter adapter;

    public interface OnListViewLoadingListener {
        void onRetry();
    }

    public ListViewLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ListViewLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        // Attribute indexes: 0 is the empty-state text, 1 is the list padding in pixels (default
        // 0) and 2 is whether swiping is on (default off).
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ListViewLoading);
        String strTextEmpty = typedArray.getString(0);
        int padding = (int) typedArray.getDimension(1, 0);
        boolean enableSwipe = typedArray.getBoolean(2, false);
        typedArray.recycle();
        // Inflated with no parent and then attached by addView below, so the inflated root gets
        // its layout params from this RelativeLayout.
        View customView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_view_loading, null);

        customView.findViewById(R.id.list_view_loading_b_retry).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onListViewLoadingListener != null)
                            onListViewLoadingListener.onRetry();
                    }
                });

        ((TextView) customView.findViewById(R.id.list_view_loading_tv_no_data)).setText(strTextEmpty);

        llNoInternet = (LinearLayout) customView.findViewById(R.id.list_view_loading_ll_no_internet);
        llLoading = (LinearLayout) customView.findViewById(R.id.list_view_loading_ll_loading);
        tvLoading = (TextView) customView.findViewById(R.id.list_view_loading_tv_loading);
        llEmpty = (LinearLayout) customView.findViewById(R.id.list_view_loading_ll_no_data);
        llList = (LinearLayout) customView.findViewById(R.id.list_view_loading_ll_list);
        list = (SwipeListView) customView.findViewById(R.id.list_view_loading_lvl_list);
        list.setSwipeMode(enableSwipe ? SwipeListView.SWIPE_MODE_BOTH : SwipeListView.SWIPE_MODE_NONE);
        // The same padding is applied on all four sides.
        list.setPadding(padding, padding, padding, padding);
        addView(customView);
    }

    public void setOnListViewLoadingListener(OnListViewLoadingListener onListViewLoadingListener) {
        this.onListViewLoadingListener = onListViewLoadingListener;
    }

    public void showLoading() {
        llLoading.setVisibility(VISIBLE);
        llNoInternet.setVisibility(GONE);
        llEmpty.setVisibility(GONE);
        llList.setVisibility(GONE);
    }

    public void showNoInternet() {
        llLoading.setVisibility(GONE);
        llNoInternet.setVisibility(VISIBLE);
        llEmpty.setVisibility(GONE);
        llList.setVisibility(GONE);
    }

    public void showEmpty() {
        llLoading.setVisibility(GONE);
        llNoInternet.setVisibility(GONE);
        llEmpty.setVisibility(VISIBLE);
        llList.setVisibility(GONE);
    }

    public void showList() {
        llLoading.setVisibility(GONE);
        llNoInternet.setVisibility(GONE);
        llEmpty.setVisibility(GONE);
        llList.setVisibility(VISIBLE);
    }

    public SwipeListView getListView() {
        return list;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        list.setAdapter(adapter);
    }

    public void onStart() {
        // Shows the loading panel only when there is nothing to show yet; when items are present
        // the list stays visible during a reload.
        if (adapter == null || adapter.getCount() <= 0) {
            tvLoading.setText(R.string.loading);
            showLoading();
        }
    }

    /**
     * message is a string resource id, passed to TextView.setText(int).
     */
    public void onStart(int message) {
        if (adapter == null || adapter.getCount() <= 0) {
            tvLoading.setText(message);
            showLoading();
        }
    }

    public void onComplete() {
        if (adapter != null && adapter.getCount() > 0) {
            // Notifies the adapter so the list picks up the new data before it is shown.
            adapter.notifyDataSetChanged();
            showList();
        } else {
            showEmpty();
        }
    }

    /**
     * Works like onComplete, but when no items exist it shows the no-connection panel, whose retry
     * button calls onRetry, in place of the empty panel.
     */
    public void onCompleteError() {
        if (adapter != null && adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
            showList();
        } else {
            showNoInternet();
        }
    }
}
