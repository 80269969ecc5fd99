/*
 * Fills the rider summary shown above both rider lists: the profile photo, the distance logged by
 * the active vehicle with a miles or kilometres title, the ride count and the number of vehicles.
 * Every value comes from the profile that APIService.get().getProfile returns directly, without a
 * callback. The header therefore shows what that call holds when the view is created and does not
 * refresh by itself.
 */
package com.dorvivo.ride.android.fragments.rider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.PhotoResponse;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.utils.FormatUtils;
import com.dorvivo.ride.android.utils.Utils;

public class RiderHeaderFragment extends Fragment {

    private ImageView imgProfile;
    private TextView lblMilesRidden;
    private TextView lblBikes;
    private TextView lblRidesLogged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rider_header_fragment, container, false);

        imgProfile = (ImageView) view.findViewById(R.id.rider_rides_profile_image);
        final ProfileResponse profile = APIService.get().getProfile(getActivity());
        updatePhotoProfile(profile.getPhoto());

        lblMilesRidden = (TextView) view.findViewById(R.id.rider_rides_lblMilesRidden);
        // The logged distance is truncated to a long before FormatUtils formats it.
        lblMilesRidden.setText(FormatUtils.formatDistance(getActivity(), profile.getActiveVehicle().getDistanceLogged().longValue()));
        TextView lblUnitsRidden = (TextView) view.findViewById(R.id.rider_rides_lblMilesRiddenTitle);
        // FormatUtils chooses the title between the miles and kilometres string resources.
        lblUnitsRidden.setText(FormatUtils.getDistanceUnit(getActivity(), R.string.milesRiddenUpper, R.string.kmsRiddenUpper));

        lblRidesLogged = (TextView) view.findViewById(R.id.rider_rides_lblRidesLogged);
        lblRidesLogged.setText(String.valueOf(profile.getRideCount()));

        lblBikes = (TextView) view.findViewById(R.id.rider_rides_lblBikes);
        lblBikes.setText(String.valueOf(profile.getVehicles().size()));

        return view;
    }

    private void updatePhotoProfile(PhotoResponse photoResponse) {
        Utils.loadImageProfile(photoResponse, getActivity(), imgProfile, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the loaded photo bitmap from the image view when the fragment goes away.
        imgProfile.setImageBitmap(null);
    }
}
