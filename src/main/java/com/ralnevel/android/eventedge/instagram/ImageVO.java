/*
 * Turns one post object from the feed's JSON into a flat, serializable value holding its id, image
 * links, counts, user, caption and location. The constructor reads the post with the opt* getters,
 * so a missing key gives an empty string, 0 or false instead of an exception. Fields fed from a
 * nested object (location, comments, likes, images, caption, user) keep their defaults when that
 * object is absent. InstagramActivity builds one per entry of a response's data array and passes
 * it to the detail screen as an Intent extra, which needs Serializable.
 */
package com.ralnevel.android.eventedge.instagram;

import java.io.Serializable;

import org.json.JSONObject;

public class ImageVO implements Serializable {
	
	public String id = null;
	public String image = null;
	public String imagethumb = null;
	/**
	 * Holds the tags value as the text optString returns, not as a parsed list.
	 */
	public String tags = null;
	
	public int comments;
	public int likes;
	/**
	 * Raw JSON text of the comments object's data entry; the comments field holds that object's
	 * count.
	 */
	public String commnetData;
	public String likeData;
	/**
	 * Creation time in milliseconds, scaled from the feed's seconds in the constructor.
	 */
	public long created;
	
	/**
	 * The constructor does not fill this, so it stays null unless setNextUrl is called.
	 */
	public String nextUrl = null;
	
	public String userFullName = null;
	public String userName = null;
	public String userProfilePicture = null;
	public String userWebsite = null;
	public String caption = null;
	public String locationName = null;
	public String locationLat = null;
	public String locationLong = null;
	/**
	 * Taken from user_has_liked; false when the key is absent.
	 */
	public boolean youLiked = false;

	
	/**
	 * Package-private, so only classes in this package build it; post must not be null, because
	 * its getters are called without a check.
	 */
	ImageVO(JSONObject post){
		JSONObject obj ;
		setId(post.optString("id"));	
		setTags(post.optString("tags"));
		
		obj = post.optJSONObject("location");
		setYouLiked(post.optBoolean("user_has_liked"));
		if(obj!=null){
			setLocationName(obj.optString("name"));
			setLocationLat(obj.optString("latitude"));
			setLocationLong(obj.optString("longitude"));
		}
		
		
		obj = post.optJSONObject("comments");
		if(obj!=null){
			setCommnetData(obj.optString("data"));
			setComments(obj.optInt("count"));
		}
		// created_time is read as seconds and multiplied by 1000, so 1500 becomes 1500000; a
		// missing key gives 0.
		setCreated((long)post.optLong("created_time") * (long)1000);
		
		obj = post.optJSONObject("likes");
		if(obj!=null){
			setLikeData(obj.optString("data"));
			setLikes(obj.optInt("count"));
		}
		
		// image gets the standard_resolution url and imagethumb the thumbnail url, which the grid
		// loads.
		obj = post.optJSONObject("images");
		if(obj!=null){
			setImagethumb(obj.optJSONObject("thumbnail").optString("url"));
			setImage(obj.optJSONObject("standard_resolution").optString("url"));
		}
		
		
		// Without a caption object, caption stays null rather than empty.
		obj = post.optJSONObject("caption");		
		if(obj!= null){
			setCaption(obj.optString("text"));
		}
		
		obj = post.optJSONObject("user");
		if(obj!=null){
			setUserFullName(obj.optString("full_name"));
			setUserName(obj.optString("username"));
			setUserProfilePicture(obj.optString("profile_picture"));
			setUserWebsite(obj.optString("website"));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImagethumb() {
		return imagethumb;
	}

	public void setImagethumb(String imagethumb) {
		this.imagethumb = imagethumb;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public String getCommnetData() {
		return commnetData;
	}

	public void setCommnetData(String commnetData) {
		this.commnetData = commnetData;
	}

	public String getLikeData() {
		return likeData;
	}

	public void setLikeData(String likeData) {
		this.likeData = likeData;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserProfilePicture() {
		return userProfilePicture;
	}

	public void setUserProfilePicture(String userProfilePicture) {
		this.userProfilePicture = userProfilePicture;
	}

	public String getUserWebsite() {
		return userWebsite;
	}

	public void setUserWebsite(String userWebsite) {
		this.userWebsite = userWebsite;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getLocationLat() {
		return locationLat;
	}

	public void setLocationLat(String locationLat) {
		this.locationLat = locationLat;
	}

	public String getLocationLong() {
		return locationLong;
	}

	public void setLocationLong(String locationLong) {
		this.locationLong = locationLong;
	}

	public boolean isYouLiked() {
		return youLiked;
	}

	public void setYouLiked(boolean youLiked) {
		this.youLiked = youLiked;
	}
	
}
