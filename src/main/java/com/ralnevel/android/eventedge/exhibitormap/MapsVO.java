/*
 * A plain bean with one getter and one setter for each field and no other logic; every field
 * starts as null, 0 or false until it is set.
 */
package com.ralnevel.android.eventedge.exhibitormap;

/**
 * One exhibitor floor map; the local file path and the download flags are set by the map screen.
 */
public class MapsVO {
	private int id;
	private String name;
	private String image;
	private String localFilePath;
	/**
	 * Both flags start false, so a new map reads as neither queued for download nor failed.
	 */
	private boolean submittedForDownload;
	private boolean loadFail;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

	public boolean isLoadFail() {
		return loadFail;
	}

	public void setLoadFail(boolean loadFail) {
		this.loadFail = loadFail;
	}
}
