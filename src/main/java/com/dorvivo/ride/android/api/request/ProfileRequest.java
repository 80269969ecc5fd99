/*
 * Builds the body sent to create or change a rider's account, either empty for the caller to fill
 * or seeded from a ProfileResponse. Seeding copies the name, the username into the e-mail address,
 * the phone and the country, and turns each alarm contact list into new request objects. Platform,
 * metric, the two third-party fields and the password stay null after seeding, so the caller must
 * set any of them it needs. The rest of the class is plain accessors over these fields.
 */
package com.dorvivo.ride.android.api.request;

import com.dorvivo.ride.android.api.response.AlarmContactResponse;
import com.dorvivo.ride.android.api.response.ProfileResponse;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A new rider's account, or the changes to the rider's profile. Fields left null are not sent.
 */
public class ProfileRequest extends AbstractJSONRequest {

    private String name;
    private String emailAddress;
    private String password;
    private String phoneNumber;
    private String platform;
    private String country;
    private String thirdPartyId;
    private String thirdPartyToken;
    /**
     * Boxed, so null, meaning unset, differs from false.
     */
    private Boolean metric;
    /**
     * Both lists hold AlarmContactRequest objects, so seeded lists are new lists of new objects
     * and editing them leaves the ProfileResponse lists as they were.
     */
    private List<AlarmContactRequest> smsRecipients;
    private List<AlarmContactRequest> emailRecipients;

    /**
     * Leaves every field null; the caller sets only the fields it needs.
     */
    public ProfileRequest() {
    }

    /**
     * Starts from the stored profile, so that what the caller does not change is sent back as it
     * is. The password is never copied.
     */
    public ProfileRequest(ProfileResponse profile) {
        this.name = profile.getName();
        // The profile's username is what fills the e-mail address.
        this.emailAddress = profile.getUsername();
        this.phoneNumber = profile.getPhone();
        this.country = profile.getCountry();
        this.smsRecipients = toRequests(profile.getSmsRecipients());
        this.emailRecipients = toRequests(profile.getEmailRecipients());
    }

    /**
     * Makes one AlarmContactRequest per contact from its name and recipient, in the same order; an
     * empty list gives an empty list. The argument must not be null, since it is iterated
     * directly.
     */
    private static List<AlarmContactRequest> toRequests(List<AlarmContactResponse> contacts) {
        List<AlarmContactRequest> requests = new ArrayList<>();
        for (AlarmContactResponse contact : contacts) {
            requests.add(new AlarmContactRequest(contact.getName(), contact.getRecipient()));
        }
        return requests;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getThirdPartyToken() {
        return thirdPartyToken;
    }

    public void setThirdPartyToken(String thirdPartyToken) {
        this.thirdPartyToken = thirdPartyToken;
    }

    public Boolean getMetric() {
        return metric;
    }

    public void setMetric(Boolean metric) {
        this.metric = metric;
    }

    public List<AlarmContactRequest> getSmsRecipients() {
        return smsRecipients;
    }

    public void setSmsRecipients(List<AlarmContactRequest> smsRecipients) {
        this.smsRecipients = smsRecipients;
    }

    public List<AlarmContactRequest> getEmailRecipients() {
        return emailRecipients;
    }

    public void setEmailRecipients(List<AlarmContactRequest> emailRecipients) {
        this.emailRecipients = emailRecipients;
    }
}
