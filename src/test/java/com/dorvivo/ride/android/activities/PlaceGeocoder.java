package com.dorvivo.ride.android.activities;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * For tests: the platform geocoder under Robolectric, answering getFromLocationName from the places
 * a test puts in (Robolectric's ShadowGeocoder answers only the listener form, which the plain
 * form no longer goes through on SDK 35). A place matches when its address line or locality holds
 * the name, whatever the case.
 */
@Implements(Geocoder.class)
public class PlaceGeocoder {

    private static final List<Address> places = new ArrayList<>();

    public static void addPlace(String line, String locality, double latitude, double longitude) {
        Address place = new Address(Locale.getDefault());
        place.setAddressLine(0, line);
        place.setLocality(locality);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        places.add(place);
    }

    public static void reset() {
        places.clear();
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        String name = locationName.toLowerCase(Locale.ROOT);
        for (Address place : places) {
            if (found.size() < maxResults && (place.getAddressLine(0) + " " + place.getLocality()).toLowerCase(Locale.ROOT).contains(name)) {
                found.add(place);
            }
        }
        return found;
    }
}
