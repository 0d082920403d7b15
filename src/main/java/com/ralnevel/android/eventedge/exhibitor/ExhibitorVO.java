/*
 * Holds one exhibitor as fourteen constructor values, with only the favourite flag changeable
 * afterwards. The feature id, booth name, categories and locations are not constructor values;
 * they are set later through setters and stay 0 or null until then. Location is a separate value
 * for each map pin; its three int settings are likewise set only after construction.
 */
package com.ralnevel.android.eventedge.exhibitor;

import com.ralnevel.android.eventedge.schedule.LableValue;

import java.util.ArrayList;
import java.util.List;

/**
 * One exhibitor with its categories and the map pins (booths) that point to it.
 */
public class ExhibitorVO {

	/**
	 * A map pin of the exhibitor: boothID is the pin id and mapID the map that shows it.
	 */
	public static class Location {
		private String boothID;
		private String boothName;
		private String mapName;
		private String mapID;
		/**
		 * These three ints keep Java's default of 0 until their setters run, since the constructor
		 * does not touch them.
		 */
		private int featureId;
		private int showInExhibitor;
		private int featureIdForInteractiveMap;

		/**
		 * Sets only the four strings, so a pin built here reports 0 from getFeatureId,
		 * getShowInExhibitor and getFeatureIdForInteractiveMap until their setters are called.
		 */
		public Location(String boothID, String boothName, String mapName, String mapID) {
			this.boothID = boothID;
			this.boothName = boothName;
			this.mapName = mapName;
			this.mapID = mapID;
		}

		public String getBoothID() {
			return boothID;
		}

		public String getBoothName() {
			return boothName;
		}

		public String getMapName() {
			return mapName;
		}

		public String getMapID() {
			return mapID;
		}

		public int getFeatureId() {
			return featureId;
		}

		public void setFeatureId(int featureId) {
			this.featureId = featureId;
		}

		public int getShowInExhibitor() {
			return showInExhibitor;
		}

		public void setShowInExhibitor(int showInExhibitor) {
			this.showInExhibitor = showInExhibitor;
		}

		public int getFeatureIdForInteractiveMap() {
			return featureIdForInteractiveMap;
		}

		public void setFeatureIdForInteractiveMap(int featureIdForInteractiveMap) {
			this.featureIdForInteractiveMap = featureIdForInteractiveMap;
		}
	}

	private long id;
	private String title;
	private String category;
	private String locationName;
	private String phoneNo;
	private String email;
	private String website;
	private String description;
	private String imageURL;
	private String facebook_url;
	private String twitter_tag;
	private String linkedin_url;
	/**
	 * featured comes only from the constructor and has no setter, so it cannot change for this
	 * object.
	 */
	private boolean featured;
	private boolean favorited;
	/**
	 * Not set by the constructor: featureId stays 0 and the booth name and both lists stay null
	 * until set, so callers reading the lists must allow for null.
	 */
	private int featureId;
	private String locationBoothName;
	private ArrayList<LableValue> categories;
	private List<Location> locations;

	public ExhibitorVO(long id, String title, String category, String locationName, String phoneNo, String email,
					   String website, String description, String imageURL, String facebook_url, String twitter_tag,
					   String linkedin_url, boolean featured, boolean favorited) {
		this.id = id;
		this.title = title;
		this.category = category;
		this.locationName = locationName;
		this.phoneNo = phoneNo;
		this.email = email;
		this.website = website;
		this.description = description;
		this.imageURL = imageURL;
		this.facebook_url = facebook_url;
		this.twitter_tag = twitter_tag;
		this.linkedin_url = linkedin_url;
		this.featured = featured;
		this.favorited = favorited;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getEmail() {
		return email;
	}

	public String getWebsite() {
		return website;
	}

	public String getDescription() {
		return description;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getFacebook_url() {
		return facebook_url;
	}

	public String getTwitter_tag() {
		return twitter_tag;
	}

	public String getLinkedin_url() {
		return linkedin_url;
	}

	public boolean isFeatured() {
		return featured;
	}

	public boolean isFavorited() {
		return favorited;
	}

	/**
	 * The only setter for a value the constructor also takes, so the favourite state can change
	 * without building a new object.
	 */
	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public int getFeatureId() {
		return featureId;
	}

	public void setFeatureId(int featureId) {
		this.featureId = featureId;
	}

	public String getLocationBoothName() {
		return locationBoothName;
	}

	public void setLocationBoothName(String locationBoothName) {
		this.locationBoothName = locationBoothName;
	}

	public ArrayList<LableValue> getCategories() {
		return categories;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes by the caller show through
	 * getCategories.
	 */
	public void seCategories(ArrayList<LableValue> categories) {
		this.categories = categories;
	}

	public List<Location> getLocations() {
		return locations;
	}

	/**
	 * Keeps a reference to the caller's list, so changes made to it later are visible through
	 * getLocations.
	 */
	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}
}
