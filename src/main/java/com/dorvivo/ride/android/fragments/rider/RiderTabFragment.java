/*
 * Builds the rider tab from two child fragments, rides first and garage second, creating fresh
 * instances each time TabFragment asks for the list; its menu icon comes from a drawable resource.
 */
package com.dorvivo.ride.android.fragments.rider;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.fragments.TabChildFragment;
import com.dorvivo.ride.android.fragments.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class RiderTabFragment extends TabFragment {

    @Override
    protected List<TabChildFragment> getChildFragments() {
        return new ArrayList<TabChildFragment>() {
            {
                add(new RiderRidesFragment());
                add(new RiderGarageFragment());
            }
        };
    }

    @Override
    public int getDrawableResource() {
        return R.drawable.menu_title_rider;
    }
}
