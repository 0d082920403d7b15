/*
 * Carries one profile's columns as strings plus its contact rows as a list. ProfileActivity reads
 * the name parts, company, designation, searchable flag and picture to fill its form. Every
 * accessor stores or returns its value as given, without checks.
 */
package com.ralnevel.android.eventedge.social;

import java.util.ArrayList;

/**
 * One attendee profile row from acnt_profiles; contactsList is filled only by ProfileDAO.getProfile.
 */
public class ProfileVO {
    /**
     * profileId, birthDate and website have setters only here.
     */
    private String profileId;
    private String salutation;
    private String firstName;
    private String lastName;
    private String nickName;
    /**
     * A stored file name; ProfileActivity joins it to the base URL and image path to show it.
     */
    private String picture;
    private String birthDate;
    private String company;
    private String designation;
    private String website;
    /**
     * Text, not a boolean; ProfileActivity turns it into the checkbox state with
     * ProfileDAO.toBoolean.
     */
    private String searchable;
    /**
     * Null until set; the getter returns this same list object, so changes made to it show in this
     * profile.
     */
    private ArrayList<ProfileContactVO> contactsList;

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getSearchable() {
        return searchable;
    }

    public void setSearchable(String searchable) {
        this.searchable = searchable;
    }

    public ArrayList<ProfileContactVO> getContactsList() {
        return contactsList;
    }

    public void setContactsList(ArrayList<ProfileContactVO> contactsList) {
        this.contactsList = contactsList;
    }
}
