/*
 * Mutable request holder for a share action. A caller fills in the share type, text, share and
 * third-party identifiers and the target network through the setters. Each getter returns exactly
 * what was set, and every field is null until set.
 */
package com.dorvivo.ride.android.api.request;

import com.dorvivo.ride.android.api.response.SupportedNetwork;

import it.restrung.rest.marshalling.request.AbstractJSONRequest;

public class ShareRequest extends AbstractJSONRequest {

    /**
     * ShareType declares only RIDE, so any non-null value here is RIDE.
     */
    private ShareType shareType;
    private String text;
    private String shareId;
    private String thirdPartyId;
    private SupportedNetwork network;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public SupportedNetwork getNetwork() {
        return network;
    }

    public void setNetwork(SupportedNetwork network) {
        this.network = network;
    }
}
