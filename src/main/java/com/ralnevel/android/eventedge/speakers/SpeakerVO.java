/*
 * A plain holder for one speaker, with a getter and setter per field and no checks or logic. A
 * field that was never set reads as null, 0 or false.
 */
package com.ralnevel.android.eventedge.speakers;

/**
 * One speaker from event_people. featureId is text, as the detail screen passes it on in bundles.
 */
public class SpeakerVO {
    /**
     * The speaker's id; it is 0 until set and is the value the detail screens and the list pass
     * along.
     */
    private long id;
    private String firstname;
    private String lastname;
    private String jobtitle;
    private String companyname;
    private String imageName;
    private String featureId;
    /**
     * Both flags read false until set.
     */
    private boolean featured;
    private boolean favorited;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public void setJobtitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }
}
