package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in rider as the server sends it, and as the app keeps it. The active vehicle is the
 * first of the vehicles. The lists are never null. authentication carries the API token when the
 * rider has just signed up or in.
 */
public class ProfileResponse extends AbstractJSONResponse {

    private String username;
    private String name;
    private String phone;
    private String country;
    private long rideCount;
    private PhotoResponse photo;
    private List<VehicleResponse> vehicles = new ArrayList<>();
    private List<ThirdPartyProfileResponse> thirdPartyAccounts = new ArrayList<>();
    private List<AlarmContactResponse> smsRecipients = new ArrayList<>();
    private List<AlarmContactResponse> emailRecipients = new ArrayList<>();
    private AuthenticationResponse authentication;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getRideCount() {
        return rideCount;
    }

    public void setRideCount(long rideCount) {
        this.rideCount = rideCount;
    }

    public PhotoResponse getPhoto() {
        return photo;
    }

    public void setPhoto(PhotoResponse photo) {
        this.photo = photo;
    }

    public List<VehicleResponse> getVehicles() {
        return vehicles;
    }

    public void setVehicles(List<VehicleResponse> vehicles) {
        this.vehicles = vehicles;
    }

    public List<ThirdPartyProfileResponse> getThirdPartyAccounts() {
        return thirdPartyAccounts;
    }

    public void setThirdPartyAccounts(List<ThirdPartyProfileResponse> thirdPartyAccounts) {
        this.thirdPartyAccounts = thirdPartyAccounts;
    }

    public List<AlarmContactResponse> getSmsRecipients() {
        return smsRecipients;
    }

    public void setSmsRecipients(List<AlarmContactResponse> smsRecipients) {
        this.smsRecipients = smsRecipients;
    }

    public List<AlarmContactResponse> getEmailRecipients() {
        return emailRecipients;
    }

    public void setEmailRecipients(List<AlarmContactResponse> emailRecipients) {
        this.emailRecipients = emailRecipients;
    }

    public AuthenticationResponse getAuthentication() {
        return authentication;
    }

    public void setAuthentication(AuthenticationResponse authentication) {
        this.authentication = authentication;
    }

    /**
     * The first word of the name, or null without a name.
     */
    public String getFirstName() {
        return name == null ? null : name.trim().split(" ")[0];
    }

    /**
     * The first vehicle, or null when the rider has none.
     */
    public VehicleResponse getActiveVehicle() {
        return vehicles.isEmpty() ? null : vehicles.get(0);
    }

    public boolean hasActiveVehicle() {
        return getActiveVehicle() != null;
    }

    /**
     * A vehicle has a device once one is registered on it, and the server then sends its status.
     */
    public boolean hasActiveDevice() {
        return hasActiveVehicle() && getActiveVehicle().getDeviceStatus() != null;
    }

    public boolean hasValidDeviceSubscription() {
        return hasActiveDevice() && Boolean.TRUE.equals(getActiveVehicle().getDeviceStatus().getActiveSubscription());
    }

    /**
     * Puts the vehicle in the active one's place, or adds it when there is none.
     */
    public void replaceActiveVehicle(VehicleResponse vehicle) {
        if (vehicles.isEmpty()) {
            vehicles.add(vehicle);
        } else {
            vehicles.set(0, vehicle);
        }
    }

    /**
     * Replaces the vehicle with the same id, or appends the vehicle when there is none.
     */
    public void addVehicle(VehicleResponse vehicle) {
        int index = vehicles.indexOf(vehicle);
        if (index >= 0) {
            vehicles.set(index, vehicle);
        } else {
            vehicles.add(vehicle);
        }
    }

}
