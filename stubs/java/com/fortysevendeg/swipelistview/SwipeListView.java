/*
 * Replacement of the swipelistview library's SwipeListView, written from the app's callers
 * (LogAdapter, ListViewLoading, RideLogFragment, RiderRidesFragment). A ListView that reports row
 * taps, reaching the last row and a multi-choice selection to its BaseSwipeListViewListener, and
 * in swipe mode lets a horizontal drag slide a row's front view aside to show its back view.
 *
 * A row that slides is a ViewGroup whose first child is its back view and whose last child is its
 * front view, drawn over it; a closed row keeps its back view invisible. Header and footer rows
 * never slide nor join the selection. Selected rows are marked activated. Row state is kept by
 * adapter position, the one the adapter passes to recycle.
 *
 * The app's own OnItemClickListener, OnItemLongClickListener and OnScrollListener keep working:
 * a tap reaches onClickFrontView and then the item click listener, a long press goes to the app's
 * listener first and starts multi-choice only when that does not consume it, and scroll events are
 * passed on.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class SwipeListView extends ListView {

    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;

    private int mSwipeMode = SWIPE_MODE_BOTH;
    private BaseSwipeListViewListener mListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnScrollListener mOnScrollListener;

    private final TreeSet<Integer> mSelected = new TreeSet<>();
    private boolean mChoosing;

    /** Front-view offsets of the open rows, by adapter position. */
    private final Map<Integer, Float> mOpened = new HashMap<>();

    private boolean mAtLastItem;
    private int mCountAtLastItem;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private int mTouchPosition = INVALID_POSITION;
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemLongClickListener != null && mOnItemLongClickListener.onItemLongClick(parent, view, position, id)) {
                    return true;
                }
                if (mListener == null || !isRow(position)) {
                    return false;
                }
                if (!mChoosing) {
                    mChoosing = true;
                    mListener.onChoiceStarted();
                }
                toggle(view, position);
                return true;
            }
        });
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reported once each time the last row comes into view, and again when rows were
                // added while it stays in view.
                boolean atLastItem = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (atLastItem && (!mAtLastItem || totalItemCount != mCountAtLastItem) && mListener != null) {
                    mListener.onLastListItem();
                }
                mAtLastItem = atLastItem;
                mCountAtLastItem = totalItemCount;
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mListener = listener;
    }

    /** SWIPE_MODE_NONE keeps every row closed; SWIPE_MODE_BOTH slides rows either way. */
    public void setSwipeMode(int swipeMode) {
        mSwipeMode = swipeMode;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** A tap toggles the row while choosing; otherwise it is a front-view click, then an item click. */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (mChoosing) {
            if (isRow(position)) {
                toggle(view, position);
            }
            return true;
        }
        if (mListener != null) {
            mListener.onClickFrontView(position);
        }
        return super.performItemClick(view, position, id);
    }

    /** Called by the adapter for each row it binds: gives the row its position's open and selected state. */
    public void recycle(View row, int position) {
        row.setActivated(mSelected.contains(position));
        Float offset = mOpened.get(position);
        slide(row, offset == null ? 0 : offset);
    }

    public int getCountSelected() {
        return mSelected.size();
    }

    /** Adapter positions of the selected rows, in order. */
    public List<Integer> getPositionsSelected() {
        return new ArrayList<>(mSelected);
    }

    /** Clears the selection and leaves multi-choice; the caller ends its own choice state. */
    public void unselectedChoiceStates() {
        mSelected.clear();
        mChoosing = false;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setActivated(false);
        }
    }

    public void closeOpenedItems() {
        mOpened.clear();
        for (int i = 0; i < getChildCount(); i++) {
            if (isRow(getFirstVisiblePosition() + i)) {
                slide(getChildAt(i), 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipe(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipe(event) || super.onTouchEvent(event);
    }

    /** Follows a horizontal drag on a row; true while it slides that row. */
    private boolean swipe(MotionEvent event) {
        if (mSwipeMode == SWIPE_MODE_NONE || mChoosing) {
            return false;
        }
        View row = getChildAt(mTouchPosition - getFirstVisiblePosition());
        float dx = event.getX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                Float offset = mOpened.get(mTouchPosition - getHeaderViewsCount());
                mDownOffset = offset == null ? 0 : offset;
                mSwiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)
                        && isRow(mTouchPosition) && slides(row)) {
                    mSwiping = true;
                    // The list's own tap and long press on this row are called off.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    requestDisallowInterceptTouchEvent(true);
                }
                if (mSwiping) {
                    slide(row, mDownOffset + dx);
                }
                return mSwiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping) {
                    return false;
                }
                mSwiping = false;
                // Past half its width the row opens, leaving a quarter of the front view in sight.
                float moved = mDownOffset + dx;
                float target = row != null && Math.abs(moved) > row.getWidth() / 2f
                        ? Math.signum(moved) * row.getWidth() * 3 / 4 : 0;
                if (target == 0) {
                    mOpened.remove(mTouchPosition - getHeaderViewsCount());
                } else {
                    mOpened.put(mTouchPosition - getHeaderViewsCount(), target);
                }
                slide(row, target);
                return true;
            default:
                return mSwiping;
        }
    }

    private void toggle(View row, int position) {
        int adapterPosition = position - getHeaderViewsCount();
        boolean selected = !mSelected.remove(adapterPosition);
        if (selected) {
            mSelected.add(adapterPosition);
        }
        row.setActivated(selected);
        mListener.onChoiceChanged(adapterPosition, selected);
        if (mSelected.isEmpty()) {
            mChoosing = false;
            mListener.onChoiceEnded();
        }
    }

    private boolean isRow(int position) {
        return position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
    }

    private static boolean slides(View row) {
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1;
    }

    /** Moves the front view by offset; the back view shows only while the row is not closed. */
    private static void slide(View row, float offset) {
        if (slides(row)) {
            ViewGroup group = (ViewGroup) row;
            group.getChildAt(0).setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
            group.getChildAt(group.getChildCount() - 1).setTranslationX(offset);
        }
    }
}
