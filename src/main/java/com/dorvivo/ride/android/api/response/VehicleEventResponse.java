/*
 * Holds one vehicle event: its id, acknowledgement data, time, position, speed, heading and a raw
 * event-type string, and is Serializable so it can be passed as a whole. getEventTypeEnum turns
 * the string into a VehicleEventType through VehicleEventType.isValidType. Equality and hashing
 * use only the id, so copies of one event with different acknowledgement or position still match
 * in sets and maps.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.io.Serializable;
import java.util.Date;

public class VehicleEventResponse extends AbstractJSONResponse implements Serializable {
    private String              id;
    private String              ackId;
    private Date                eventTime;
    private boolean             acknowledged;
    /**
     * Primitive coordinates read 0.0 when unset, so a missing value cannot be told apart from a
     * real zero; kph is boxed and can be null.
     */
    private double              latitude;
    private double              longitude;
    private double              altitude;
    private Double              kph;
    private LocationHeading     heading;
    /**
     * Kept as the raw string so type names this client has no constant for are still stored;
     * getEventTypeEnum returns null for those.
     */
    private String              eventType;
    private String              vehicleId;

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public LocationHeading getHeading() {
        return heading;
    }

    public void setHeading(LocationHeading heading) {
        this.heading = heading;
    }

    public Double getKph() {
        return kph;
    }

    public void setKph(Double kph) {
        this.kph = kph;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Returns null for a null or unknown type string, otherwise the constant whose name matches
     * exactly. For example, "Shock_Alarm" gives Shock_Alarm, while "shock_alarm" gives null
     * because the match is case-sensitive.
     */
    public VehicleEventType getEventTypeEnum() {
        VehicleEventType vetReturn = null;
        if (this.eventType != null) {
            // The check comes first because Enum.valueOf throws IllegalArgumentException for names
            // with no matching constant.
            if (VehicleEventType.isValidType(this.eventType)) {
                vetReturn = Enum.valueOf(VehicleEventType.class, this.eventType);
            }
        }
        return vetReturn;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAckId() {
        return ackId;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    /**
     * Compares by id only; two events whose ids are both null are equal. instanceof lets subclass
     * instances match as well.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VehicleEventResponse)) return false;

        VehicleEventResponse that = (VehicleEventResponse) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
