/*
 * Holds one sponsor row's fields plus the feature id of the sponsor module it was listed under,
 * with plain getters and setters. AboutSponsorsActivity fills it from the query columns in order,
 * and SponsorFragmentDialog reads it back after it travels through the dialog's arguments.
 */
package com.ralnevel.android.eventedge.about;

import java.io.Serializable;

/**
 * One sponsor from event_sponsors; serializable so a dialog can keep it in its arguments.
 */
public class SponsorVO implements Serializable {
    /**
     * Kept as the column's text rather than a number.
     */
    private String sponsorID;
    private String label;
    /**
     * A logo file name, joined to the base URL and sponsor image path when shown; empty or null
     * means no logo.
     */
    private String sponsorImage;
    private String sponsorWebsite;
    private String sponsorPhone;
    private String sponsorEmail;
    /**
     * 0 until setFeatureId is called; the sponsor screen sets it for every row it reads.
     */
    private int featureId;

    public String getSponsorID() {
        return sponsorID;
    }

    public void setSponsorID(String sponsorID) {
        this.sponsorID = sponsorID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSponsorImage() {
        return sponsorImage;
    }

    public void setSponsorImage(String sponsorImage) {
        this.sponsorImage = sponsorImage;
    }

    public String getSponsorWebsite() {
        return sponsorWebsite;
    }

    public void setSponsorWebsite(String sponsorWebsite) {
        this.sponsorWebsite = sponsorWebsite;
    }

    public String getSponsorPhone() {
        return sponsorPhone;
    }

    public void setSponsorPhone(String sponsorPhone) {
        this.sponsorPhone = sponsorPhone;
    }

    public String getSponsorEmail() {
        return sponsorEmail;
    }

    public void setSponsorEmail(String sponsorEmail) {
        this.sponsorEmail = sponsorEmail;
    }

    public int getFeatureId() {
        return featureId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }
}
