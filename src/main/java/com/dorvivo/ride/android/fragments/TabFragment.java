/*
 * Hosts a fixed set of TabChildFragment pages in a pager that cannot be swiped, and tracks which
 * page is selected. Title, edit, cancel, back and activity-result calls are forwarded to the
 * selected page. The child list is taken lazily from the subclass. The inner adapter builds pages
 * from fresh getChildFragments calls and maps each position to the instance it created, and
 * getChildAt reads that map. Page changes made through goToChild or moveToChild update the index
 * and notify the host activity, which must implement FragmentChangedListener. The delegating
 * getters go through the adapter, so they need onCreateView to have run.
 */
package com.dorvivo.ride.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.components.FragmentViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TabFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private TabFragmentPagerAdapter mAdapter;
    private FragmentViewPager mFragmentPager;
    private FragmentChangedListener mListener;
    /**
     * Cached result of getChildFragments, used only for the page count; notifyChildrenChanged
     * clears it so the subclass is asked again.
     */
    private List<TabChildFragment> mChildren;
    /**
     * Reset to 0 in onCreate and not saved, so a recreated tab starts on its first page.
     */
    private int mSelectedChildIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        final View v = inflater.inflate(R.layout.tab_fragment, container, false);
        mAdapter = new TabFragmentPagerAdapter(getChildFragmentManager());

        mFragmentPager = (FragmentViewPager) v.findViewById(R.id.tab_fragment_pager);
        // A limit equal to the page count keeps every page alive, so the adapter map holds them
        // all and getChildAt finds any page after the first layout.
        mFragmentPager.setOffscreenPageLimit(getChildCount());
        mFragmentPager.setSwipeEnabled(false);
        mFragmentPager.setAdapter(mAdapter);
        // The page listener is set only after this call, so the initial page raises no
        // onPageSelected; onAttachFragment announces it instead.
        mFragmentPager.setCurrentItem(getSelectedChildIndex());
        mFragmentPager.setOnPageChangeListener(this);

        return v;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mSelectedChildIndex = 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (FragmentChangedListener) activity;
        } catch (ClassCastException e) {
            // A host without the interface fails here at attach time, with its name in the
            // message, rather than later in onPageSelected.
            throw new ClassCastException(activity.toString() + " must implement FragmentChangedListener");
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        // The pager announces no first page, so the selected child of the shown tab is announced
        // once it is attached. Children restored with the tab attach before its pager exists.
        if (mAdapter != null && getUserVisibleHint() && childFragment == getSelectedChild()) {
            mListener.onFragmentChanged(getSelectedChild());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selected page is null until the adapter has instantiated it.
        if (getSelectedChild() != null) {
            getSelectedChild().onActivityResult(requestCode, resultCode, data);
        }
    }

    public List<TabChildFragment> getChildren() {
        if (mChildren == null) {
            mChildren = getChildFragments();
        }
        return mChildren;
    }

    public TabChildFragment getSelectedChild() {
        return getChildAt(getSelectedChildIndex());
    }

    /**
     * Gives back only pages the adapter has instantiated and not yet destroyed; any other position
     * yields null from the map.
     */
    public TabChildFragment getChildAt(int position) {
        return mAdapter.getFragment(position);
    }

    private String getFragmentTag(int position) {
        return mFragmentPager != null ? "android:switcher:" + mFragmentPager.getId() + ":" + position : null;
    }

    public int getSelectedChildIndex() {
        return mSelectedChildIndex;
    }

    public int getTitleResource() {
        return getSelectedChild().getTitleResource();
    }

    public int getCancelTitleResource() {
        return getSelectedChild().getCancelTitleResource();
    }

    public int getEditTitleResource() {
        return getSelectedChild().getEditTitleResource();
    }

    public boolean onBackPressed() {
        return getSelectedChild().onBackPressed();
    }

    public void onCancelClicked() {
        getSelectedChild().onCancelClicked();
    }

    public void onEditClicked() {
        getSelectedChild().onEditClicked();
    }

    public void goToChild(int index) {
        if (mFragmentPager != null) {
            mFragmentPager.setCurrentItem(index, true);
            onPageSelected(index);
        }
    }

    /**
     * The index wraps once at either end. With 2 pages, moving +1 from index 1 gives 2, which
     * wraps to 0, and moving -1 from 0 gives 1. A step of +5 from 0 also lands on 0, because any
     * overshoot is reset rather than reduced modulo the count.
     */
    public void moveToChild(int direction) {
        int currentIndex = getSelectedChildIndex();
        currentIndex += direction;
        if (currentIndex >= getChildCount()) {
            currentIndex = 0;
        } else if (currentIndex < 0) {
            currentIndex = getChildCount()-1;
        }
        if (mFragmentPager != null) {
            // onPageSelected is called directly so the index and the host listener follow this
            // move.
            mFragmentPager.setCurrentItem(currentIndex, true);
            onPageSelected(currentIndex);
        }
    }

    public int getChildCount() {
        return getChildren().size();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The tab-level hint is passed down so the selected page's selected and deselected hooks
        // follow whether the whole tab is shown.
        if (isAdded() && getSelectedChild() != null) {
            getSelectedChild().onVisibilityChanged(isVisibleToUser);
        }
    }

    protected void notifyChildrenChanged() {
        mChildren = null;
        // Captured before the adapter refresh so that a page replaced at the same index can be
        // detected afterwards.
        TabChildFragment selected = getSelectedChild();
        mFragmentPager.getAdapter().notifyDataSetChanged();
        if (getUserVisibleHint()) {
            // Re-announces the current page to the host after the page set changed.
            onPageSelected(getSelectedChildIndex());
            // A page swapped in got its visible hint before it was added, so it is selected now.
            if (getSelectedChild() != selected) {
                getSelectedChild().onVisibilityChanged(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mSelectedChildIndex = position;
        // The host hears only about pages already added; a page still attaching is announced from
        // onAttachFragment.
        if (getSelectedChild() != null && getSelectedChild().isAdded()) {
            mListener.onFragmentChanged(getSelectedChild());
        }
    }

    protected abstract List<TabChildFragment> getChildFragments();

    public abstract int getDrawableResource();

    /**
     * FragmentStatePagerAdapter that also records the live page at each position, so TabFragment
     * can reach the actual page objects.
     */
    private class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private Map<Integer, TabChildFragment> mFragmentMap;

        public TabFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            mFragmentMap = new HashMap<Integer, TabChildFragment>();
        }

        @Override
        public int getItemPosition(Object fragment) {
            // A page is kept if its class matches any class in a fresh child list; otherwise
            // POSITION_NONE makes the pager rebuild it via getItem. For example, going from
            // [Dashboard, Alerts] to [Dashboard, X] rebuilds only the Alerts page. Matching is by
            // class alone, not by position.
            int pos = POSITION_NONE;
            Fragment frag  = (Fragment) fragment;
            for (TabChildFragment child : getChildFragments()) {
                if (child.getClass().equals(frag.getClass())) {
                    pos = POSITION_UNCHANGED;
                    break;
                }
            }
            return pos;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            // The map is keyed by position and is filled for restored and newly created pages
            // alike, since super returns either kind.
            mFragmentMap.put(position, (TabChildFragment)obj);
            return obj;
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh list is requested on every call; in MotoTabFragment that means new
            // instances, which are not the objects held in mChildren.
            return getChildFragments().get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry makes getChildAt return null for a destroyed page.
            mFragmentMap.remove(position);
        }

        public TabChildFragment getFragment(int position) {
            return mFragmentMap.get(position);
        }

        @Override
        public int getCount() {
            return getChildCount();
        }
    }

    /**
     * Implemented by the host activity; onAttach enforces this.
     */
    public interface FragmentChangedListener {
        public void onFragmentChanged(TabChildFragment fragment);
    }
}
