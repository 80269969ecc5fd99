/*
 * Base for the pages hosted by a TabFragment. It turns the visibility hint into selected and
 * deselected hooks. It also supplies the default title, back, edit and cancel behaviour that the
 * parent tab delegates to its selected page.
 */
package com.dorvivo.ride.android.fragments;

import android.support.v4.app.Fragment;

import com.dorvivo.ride.android.R;

public abstract class TabChildFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onVisibilityChanged(isVisibleToUser);
    }

    public void onVisibilityChanged(boolean isVisibleToUser) {
        // Hooks fire only once the fragment is added, so a hint set before attachment is dropped.
        // TabFragment.notifyChildrenChanged re-sends it for that reason.
        if (isAdded()) {
            if (isVisibleToUser) {
                onFragmentSelected();
            } else {
                onFragmentDeselected();
            }
        }
    }

    protected void onFragmentDeselected() {

    }

    protected void onFragmentSelected() {

    }

    public abstract int getTitleResource();

    public boolean onBackPressed() {
        // The default is false, meaning the page does not handle back; TabFragment.onBackPressed
        // returns this value to its caller.
        return false;
    }

    public int getCancelTitleResource() {
        return R.string.cancel;
    }

    public int getEditTitleResource() {
        return R.string.edit;
    }

    public boolean isEditEnabled() {
        return false;
    }

    public void onEditClicked() {

    }

    public void onCancelClicked() {

    }
}
