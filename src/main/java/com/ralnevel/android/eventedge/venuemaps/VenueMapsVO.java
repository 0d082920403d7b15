/*
 * Holds one venue row (id, name, description and map upload value) together with the download
 * state of that venue's map: a local file path and three flags for submitted, loaded and failed.
 * The constructor sets the four row fields together, while the state fields keep their defaults
 * until a caller changes them through the setters.
 */
package com.ralnevel.android.eventedge.venuemaps;

/**
 * Venue map data vo
 *
 *
 */
public class VenueMapsVO {
    private String venueId = "";
    private String venueName = "";
    private String venueDescription = "";
    private String venueMapUpLoad = "";
    /**
     * Stays null until a caller records where the map file was stored, so null means no local copy
     * has been recorded yet.
     */
    private String localFilePath=null;
    /**
     * The three state flags are independent: nothing here keeps them consistent, so loaded and
     * failed can both be true.
     */
    private boolean submittedForDownload=false;
    private boolean mapLoaded=false;
    private boolean loadFail=false;


    /**
     * Arguments are stored as given, so a null argument replaces the empty-string default of that
     * field.
     */
    public VenueMapsVO(String venueId, String venueName, String venueDescription, String venueMapUpLoad) {
        this.venueId = venueId;
        this.venueName = venueName;
        this.venueDescription = venueDescription;
        this.venueMapUpLoad = venueMapUpLoad;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getVenueDescription() {
        return venueDescription;
    }

    public void setVenueDescription(String venueDescription) {
        this.venueDescription = venueDescription;
    }

    public String getVenueMapUpLoad() {
        return venueMapUpLoad;
    }

    public void setVenueMapUpLoad(String venueMapUpLoad) {
        this.venueMapUpLoad = venueMapUpLoad;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public boolean isSubmittedForDownload() {
        return submittedForDownload;
    }

    public void setSubmittedForDownload(boolean submittedForDownload) {
        this.submittedForDownload = submittedForDownload;
    }
    public boolean isMapLoaded() {
        return mapLoaded;
    }

    public void setMapLoaded(boolean mapLoaded) {
        this.mapLoaded = mapLoaded;
    }
    public boolean isLoadFail() {
        return loadFail;
    }

    public void setLoadFail(boolean loadFail) {
        this.loadFail = loadFail;
    }

}
