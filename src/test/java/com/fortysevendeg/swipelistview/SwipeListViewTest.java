/*
 * Drives a SwipeListView on a Robolectric activity with synthetic touch events, on rows from a
 * plain BaseAdapter. The listener set in show appends each callback to mEvents as a short string,
 * and tests compare the whole sequence. show must run first, because it sets mList, which every
 * other helper reads. Helpers then send down, move and up events to a row found by adapter
 * position and let the main looper run, so delayed work such as the long-press check can happen
 * between events.
 */
package com.fortysevendeg.swipelistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeListViewTest {

    /**
     * JUnit makes a new instance per test, so the list starts empty in each test; tests that do
     * not expect the "last" from show's first layout clear it.
     */
    private final List<String> mEvents = new ArrayList<>();
    private SwipeListView mList;

    /** A list of rows as LogAdapter binds them: a back view under a front view, recycled by the list. */
    private void show(final int rows) {
        // setup() takes the activity through create, start and resume, so the list is attached and
        // laid out once content is set.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new SwipeListView(activity, null);
        mList.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                mEvents.add("click " + position);
            }

            @Override
            public void onLastListItem() {
                mEvents.add("last");
            }

            @Override
            public void onChoiceStarted() {
                mEvents.add("started");
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {
                mEvents.add(position + (selected ? " on" : " off"));
            }

            @Override
            public void onChoiceEnded() {
                mEvents.add("ended");
            }
        });
        mList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // A row is built only when the list has none to recycle. Child 0 is the back view
                // and child 1 is the front view, the order that back() and front() read. The
                // 50-pixel height lets three rows fit on screen, so the last one is visible at
                // once.
                if (row == null) {
                    row = new FrameLayout(activity);
                    row.setMinimumHeight(50);
                    ((FrameLayout) row).addView(new View(activity));
                    ((FrameLayout) row).addView(new View(activity));
                }
                ((SwipeListView) parent).recycle(row, position);
                return row;
            }
        });
        activity.setContentView(mList);
        idle();
    }

    private void idle() {
        // Advances the main looper's clock by one second, running layout passes and delayed
        // messages that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void touch(int action, int position, float x) {
        // The child index is the adapter position minus the first visible position, so this helper
        // still works after scrolling. The position must be on screen, or getChildAt gives null.
        View row = mList.getChildAt(position - mList.getFirstVisiblePosition());
        // Down time 0, no meta state; y is the row's top plus 25, halfway down a 50-pixel row.
        mList.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, row.getTop() + 25, 0));
    }

    private void tap(int position) {
        // Down and up both happen at x = 10, with no time passing between them, so the list sees a
        // click and not a swipe or a long press.
        touch(MotionEvent.ACTION_DOWN, position, 10);
        touch(MotionEvent.ACTION_UP, position, 10);
        idle();
    }

    private void longPress(int position) {
        touch(MotionEvent.ACTION_DOWN, position, 10);
        // The idle between down and up lets a second pass while the finger is held, long enough
        // for the long press to fire before the up event.
        idle();
        touch(MotionEvent.ACTION_UP, position, 10);
        idle();
    }

    private void drag(int position, float toX) {
        touch(MotionEvent.ACTION_DOWN, position, 10);
        // The move jumps straight from x = 10 to toX in one event; for example, toX 60 is a
        // 50-pixel drag.
        touch(MotionEvent.ACTION_MOVE, position, toX);
        touch(MotionEvent.ACTION_UP, position, toX);
        idle();
    }

    private View back(int position) {
        // Takes a child index, which equals the adapter position only while the first visible
        // position is 0, as with three rows.
        return ((ViewGroup) mList.getChildAt(position)).getChildAt(0);
    }

    private View front(int position) {
        return ((ViewGroup) mList.getChildAt(position)).getChildAt(1);
    }

    @Test
    public void tapIsFrontViewClickThenTheAppsItemClick() {
        show(3);
        final List<Integer> itemClicks = new ArrayList<>();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClicks.add(position);
            }
        });

        // The same tap reaches both the swipe listener's front-view click and the app's item click
        // listener, once each.
        tap(1);

        assertEquals(Arrays.asList("last", "click 1"), mEvents);
        assertEquals(Arrays.asList(1), itemClicks);
    }

    @Test
    public void lastRowIsReportedOnceEachTimeItComesIntoView() {
        // With 50 rows the last row starts off screen, so nothing is reported until the list
        // scrolls.
        show(50);
        final List<Integer> scrolls = new ArrayList<>();
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                scrolls.add(first);
            }
        });
        assertTrue(mEvents.isEmpty());

        // The jump to the end is laid out once, then a forced relayout runs while the last row is
        // still visible; the single "last" shows it is reported once per arrival, not once per
        // layout.
        mList.setSelection(49);
        idle();
        mList.requestLayout();
        idle();

        assertEquals(Arrays.asList("last"), mEvents);
        // The app's own scroll listener still sees the new first visible position.
        assertTrue(scrolls.contains(mList.getFirstVisiblePosition()));
    }

    @Test
    public void longPressStartsChoiceAndTapsToggleUntilNoneIsLeft() {
        show(3);
        mEvents.clear();

        // The long press on row 0 starts choice mode and selects that row. From then on, taps
        // toggle selection instead of clicking, until no row is left selected.
        longPress(0);
        tap(2);
        assertEquals(2, mList.getCountSelected());
        // Positions come back in ascending order, and a chosen row's view is marked activated.
        assertEquals(Arrays.asList(0, 2), mList.getPositionsSelected());
        assertTrue(mList.getChildAt(2).isActivated());
        tap(0);
        tap(2);
        tap(1);

        // Deselecting row 2 leaves none selected, which ends choice mode. The later tap on row 1
        // is a plain front click again.
        assertEquals(Arrays.asList("started", "0 on", "2 on", "0 off", "2 off", "ended", "click 1"), mEvents);
        assertEquals(0, mList.getCountSelected());
    }

    @Test
    public void unselectedChoiceStatesClearsTheSelectionAndLeavesChoice() {
        show(3);
        longPress(1);

        // Clearing the selection this way gives no "off" or "ended" events, yet the next tap is a
        // plain click.
        mList.unselectedChoiceStates();
        tap(1);

        assertEquals(Arrays.asList("last", "started", "1 on", "click 1"), mEvents);
        assertEquals(0, mList.getCountSelected());
    }

    @Test
    public void longPressTheAppConsumesStartsNoChoice() {
        show(3);
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mEvents.add("app long " + position);
                // Returning true consumes the long press, so the list starts no choice mode.
                return true;
            }
        });

        longPress(1);

        assertEquals(Arrays.asList("last", "app long 1"), mEvents);
        assertEquals(0, mList.getCountSelected());
    }

    @Test
    public void swipeRevealsTheBackViewUntilClosed() {
        show(3);
        mEvents.clear();

        // A 50-pixel drag leaves the back view hidden. A drag to 300 opens the row: the back view
        // shows and the front view slides right. None of this reaches the recorded listener
        // callbacks.
        drag(1, 60);
        assertEquals(View.INVISIBLE, back(1).getVisibility());
        drag(1, 300);
        assertEquals(View.VISIBLE, back(1).getVisibility());
        assertTrue(front(1).getTranslationX() > 0);
        mList.closeOpenedItems();
        assertEquals(View.INVISIBLE, back(1).getVisibility());
        assertEquals(0f, front(1).getTranslationX(), 0);
        assertTrue(mEvents.isEmpty());

        // With swipe mode set to none, the same drag that opened the row before leaves it closed.
        mList.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
        drag(1, 300);
        assertEquals(View.INVISIBLE, back(1).getVisibility());
    }
}
