/*
 * Replacement of the ViewPagerIndicator library's IconPagerAdapter, written from the app's caller
 * (OnboardingActivity's pager adapter): what IconPageIndicator asks of a pager's adapter.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {

    /** The drawable shown for the page at index. */
    int getIconResId(int index);

    int getCount();
}
