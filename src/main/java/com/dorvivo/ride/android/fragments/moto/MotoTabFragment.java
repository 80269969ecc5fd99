/*
 * Moto tab with two pages, dashboard first and alerts second. Each call builds new page instances,
 * which TabFragment uses both for its page count and for its pager adapter.
 */
package com.dorvivo.ride.android.fragments.moto;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.fragments.TabChildFragment;
import com.dorvivo.ride.android.fragments.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class MotoTabFragment extends TabFragment {

    @Override
    protected List<TabChildFragment> getChildFragments() {
        // Double-brace initialization creates an anonymous ArrayList subclass that also keeps a
        // reference to this fragment.
        return new ArrayList<TabChildFragment>() {
            {
                add(new MotoDashboardFragment());
                add(new MotoAlertsFragment());
            }
        };
    }

    @Override
    public int getDrawableResource() {
        return R.drawable.menu_title_moto;
    }
}
