/*
 * Replacement of the swipelistview library's BaseSwipeListViewListener, written from the app's
 * callers (RideLogFragment, RiderRidesFragment): the events SwipeListView reports. Each does
 * nothing until overridden.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    /** A row was tapped outside multi-choice; position counts header rows. */
    public void onClickFrontView(int position) {
    }

    /** The last row came into view. */
    public void onLastListItem() {
    }

    /** A long press started multi-choice. */
    public void onChoiceStarted() {
    }

    /** A row was selected or unselected while in multi-choice. */
    public void onChoiceChanged(int position, boolean selected) {
    }

    /** The last selected row was unselected, which leaves multi-choice. */
    public void onChoiceEnded() {
    }
}
