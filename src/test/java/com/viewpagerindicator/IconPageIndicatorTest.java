/*
 * Checks that IconPageIndicator, once bound to a ViewPager, holds one ImageView per page with that
 * page's icon, and that it marks only the current page as selected. The marks are read back as a
 * string, one character per child, before and after the pager moves.
 */
package com.viewpagerindicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IconPageIndicatorTest {

    /**
     * Three framework drawables, one per page; the adapter and the checks both index into this
     * array.
     */
    private static final int[] ICONS = {android.R.drawable.star_on, android.R.drawable.star_off, android.R.drawable.ic_media_play};

    /**
     * getCount and getIconResId come from the same array, so the page count and the icons always
     * match.
     */
    private static class IconAdapter extends PagerAdapter implements IconPagerAdapter {
        @Override
        public int getIconResId(int index) {
            return ICONS[index];
        }

        @Override
        public int getCount() {
            return ICONS.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private static String selected(IconPageIndicator indicator) {
        String marks = "";
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Builds one character per child, "x" for selected and "-" otherwise; for example,
            // page 0 of three gives "x--".
            marks += indicator.getChildAt(i).isSelected() ? "x" : "-";
        }
        return marks;
    }

    @Test
    public void showsAnIconPerPageAndMarksTheCurrentOneAsThePagerMoves() {
        Context context = RuntimeEnvironment.getApplication();
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new IconAdapter());
        IconPageIndicator indicator = new IconPageIndicator(context, null);

        indicator.setViewPager(pager);
        assertEquals(ICONS.length, indicator.getChildCount());
        for (int i = 0; i < ICONS.length; i++) {
            // The shadow drawable records the resource it was loaded from, which must be the icon
            // at the same index.
            assertEquals(ICONS[i], shadowOf(((ImageView) indicator.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        assertEquals("x--", selected(indicator));

        // The indicator follows at once, with no layout pass or looper idle between moving the
        // pager and checking.
        pager.setCurrentItem(2);
        assertEquals("--x", selected(indicator));
    }
}
