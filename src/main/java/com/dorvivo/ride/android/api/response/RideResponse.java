/*
 * Holds one ride as read from a JSON response through the restrung AbstractJSONResponse base
 * class, with plain getters and setters and one computed value. calculatedElapsedTime reads three
 * fields together: the stored elapsed total, the time that total was taken, and the ride state.
 * The total and its timestamp should be set as a pair, and the timestamp must be present whenever
 * the state is IN_PROGRESS. The list setters store the given list reference unchanged.
 */
package com.dorvivo.ride.android.api.response;

import com.dorvivo.ride.android.api.request.RideRequest;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RideResponse extends AbstractJSONResponse {
    private String                  mapImageUrl;
    private Double                  totalDistance;
    private Double                  avgSpeed;
    private Date                    startDate;
    private Date                    endDate;
    private String                  link;
    private String                  linkLong;
    private String                  id;
    /**
     * Boxed counts stay null when the response gives no value, so callers must tell "absent" apart
     * from zero.
     */
    private Long                    photoCount;
    private Long                    noteCount;
    /**
     * Decides whether calculatedElapsedTime adds live running time; a null state is treated like
     * any state other than IN_PROGRESS.
     */
    private RideRequest.RideState   currentState;
    private String                  title;
    private String                  description;
    private Boolean                 shareProgressToFacebook;
    private Boolean                 shareProgressToTwitter;
    private Date                    stateLastChanged;
    /**
     * Primitive, so it reads false when the response never sets it, unlike the boxed flags above,
     * which stay null.
     */
    private boolean                 systemGenerated;
    /**
     * Elapsed total up to lastElapsedTimeCalculatedDate; calculatedElapsedTime adds a millisecond
     * difference to it, so it is treated as milliseconds.
     */
    private long                    lastElapsedTimeCalculated;
    /**
     * Start point for the live part of calculatedElapsedTime; if it is null while the state is
     * IN_PROGRESS, that method throws NullPointerException.
     */
    private Date                    lastElapsedTimeCalculatedDate;

    /**
     * These lists are null when absent and are held by reference, so changes made through a
     * getter's result change this object too.
     */
    private List<NoteResponse>          notes;
    private List<PhotoResponse>         photos;
    private List<RideSegmentResponse>   segments;
    private Double                      topSpeed;

    public long getLastElapsedTimeCalculated() {
        return lastElapsedTimeCalculated;
    }

    public void setLastElapsedTimeCalculated(long lastElapsedTimeCalculated) {
        this.lastElapsedTimeCalculated = lastElapsedTimeCalculated;
    }

    public Date getLastElapsedTimeCalculatedDate() {
        return lastElapsedTimeCalculatedDate;
    }

    public void setLastElapsedTimeCalculatedDate(Date lastElapsedTimeCalculatedDate) {
        this.lastElapsedTimeCalculatedDate = lastElapsedTimeCalculatedDate;
    }

    public boolean isSystemGenerated() {
        return systemGenerated;
    }

    public void setSystemGenerated(boolean systemGenerated) {
        this.systemGenerated = systemGenerated;
    }

    public Long getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(Long photoCount) {
        this.photoCount = photoCount;
    }

    public Long getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(Long noteCount) {
        this.noteCount = noteCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getShareProgressToFacebook() {
        return shareProgressToFacebook;
    }

    public void setShareProgressToFacebook(Boolean shareProgressToFacebook) {
        this.shareProgressToFacebook = shareProgressToFacebook;
    }

    public Boolean getShareProgressToTwitter() {
        return shareProgressToTwitter;
    }

    public void setShareProgressToTwitter(Boolean shareProgressToTwitter) {
        this.shareProgressToTwitter = shareProgressToTwitter;
    }

    public RideRequest.RideState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(RideRequest.RideState currentState) {
        this.currentState = currentState;
    }

    public Date getStartDate() { return startDate; }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<PhotoResponse> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoResponse> photos) {
        this.photos = photos;
    }

    public List<NoteResponse> getNotes() {
        return notes;
    }

    public void setNotes(List<NoteResponse> notes) {
        this.notes = notes;
    }

    public Double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(Double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public Double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(Double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getMapImageUrl() {
        return mapImageUrl;
    }

    public void setMapImageUrl(String mapImageUrl) {
        this.mapImageUrl = mapImageUrl;
    }

    public Date getStateLastChanged() {
        return stateLastChanged;
    }

    public void setStateLastChanged(Date stateLastChanged) {
        this.stateLastChanged = stateLastChanged;
    }

    public List<RideSegmentResponse> getSegments() {
        return segments;
    }

    public void setSegments(List<RideSegmentResponse> segments) {
        this.segments = segments;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkLong() {
        return linkLong;
    }

    public void setLinkLong(String linkLong) {
        this.linkLong = linkLong;
    }

    /**
     * Returns the stored total unchanged unless the ride is IN_PROGRESS, in which case it adds the
     * time since the total was taken. Example: stored 60000 with a timestamp 10000 ms in the past
     * while IN_PROGRESS gives 70000; the same values in any other state give 60000.
     */
    public long calculatedElapsedTime() {
        long elapsedTime = lastElapsedTimeCalculated;
        // Calling equals on the constant means a null currentState simply fails the test instead
        // of throwing.
        if(RideRequest.RideState.IN_PROGRESS.equals(this.currentState)) {
            // Uses the device's current clock; if that clock is earlier than the stored timestamp,
            // the difference is negative and the result drops below the stored total.
            elapsedTime += (Calendar.getInstance().getTimeInMillis() - this.getLastElapsedTimeCalculatedDate().getTime());
        }
        return elapsedTime;
    }

    public Double getTopSpeed() {
        return topSpeed;
    }

    public void setTopSpeed(Double topSpeed) {
        this.topSpeed = topSpeed;
    }
}
