/*
 * Serializable value object for one place, filled either from a remote business record or from
 * local event data and passed whole between the list and detail screens as an intent extra. Its
 * isInYelp flag tells the screens which source the place came from, and its distance is computed
 * from the city guide's current location on each call rather than stored.
 */
package com.ralnevel.android.eventedge.cityguide;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;

class LocationVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name, address, snippetText, photoURL, largeRatingsURL, pageURL, citystate, tagline;
	private String phone;
	private double latitude, longitude, ratings;
	private ArrayList<String> categories;
	private boolean isInYelp;
	
	/**
	 * -1 marks an unset count; the list shows the review label only for values above 0.
	 */
	private int reviewCount = -1;
	
	String getTagline() {
		return tagline;
	}

	void setTagline(String tagline) {
		this.tagline = tagline;
	}

	String getCitystate() {
		return citystate;
	}

	void setCitystate(String citystate) {
		this.citystate = citystate;
	}

	boolean isInYelp() {
		return isInYelp;
	}
	
	void setInYelp(boolean isInYelp) {
		this.isInYelp = isInYelp;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		// Builds a tel: URI string on each call, e.g. 5551234 becomes tel:5551234.
		return "tel:"+ phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	String getPageURL() {
		return pageURL;
	}
	void setPageURL(String pageURL) {
		this.pageURL = pageURL;
	}
	
	String getSnippetText() {
		return snippetText;
	}
	void setSnippetText(String snippetText) {
		this.snippetText = snippetText;
	}
	String getPhotoURL() {
		return photoURL;
	}
	void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}
	String getLargeRatingsURL() {
		return largeRatingsURL;
	}
	void setLargeRatingsURL(String ratingsURL) {
		this.largeRatingsURL = ratingsURL;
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
	double getRatings() {
		return ratings;
	}
	void setRatings(double ratings) {
		this.ratings = ratings;
	}
	
	// Distance in miles from the current location, or -1 if it is unknown
	double getDistance() {
		
		// The Location exists only to call distanceTo, which returns meters; the factor converts
		// meters to miles, so 1000 m gives about 0.62. name only fills the Location's provider
		// string.
		final Location location = new Location(name);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		
		return CityGuideActivity.currentLocation != null ?
                CityGuideActivity.currentLocation.distanceTo(location) * 0.000621371192237334 : -1;
	}


    String getCategories() {
        // Joins the category names by trimming the brackets from ArrayList.toString, so [Pizza,
        // Bars] becomes Pizza, Bars; returns null when no categories were set.
        return categories == null ? null : categories.toString().replace("[", "").replace("]", "");
    }

    void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    int getReviewCount() {
        return reviewCount;
    }

    void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }
}
