/*
 * Carries one session's values between the database layer and the screens as plain getter and
 * setter pairs with no logic of their own; each setter stores what it is given, and nothing here
 * keeps the text and millisecond forms of a time in step, so code that changes one has to change
 * the other itself.
 */
package com.ralnevel.android.eventedge.schedule;

import java.util.ArrayList;

/**
 * One agenda session as ScheduleDAO.getSession reads it; times are kept both as db text and in ms.
 */
public class SessionVO {
	private long id;
	private String title;
	private String description;
	private String date;
	private String startTimeStr;
	private String endTimeStr;
	/**
	 * Millisecond forms of the two times, set and read apart from startTimeStr and endTimeStr;
	 * both stay 0 until set.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Both flags start false until the reader sets them.
	 */
	private boolean checkedIn;
	private boolean feature;
	private LableValue location;
	/**
	 * The getter and setter hand over this same list object, so a change made through either is
	 * seen by every holder of the session; it stays null until set.
	 */
	private ArrayList<LableValue> categories;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartTimeStr() {
		return startTimeStr;
	}

	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
	}

	public String getEndTimeStr() {
		return endTimeStr;
	}

	public void setEndTimeStr(String endTimeStr) {
		this.endTimeStr = endTimeStr;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public boolean isCheckedIn() {
		return checkedIn;
	}

	public void setCheckedIn(boolean checkedIn) {
		this.checkedIn = checkedIn;
	}

	public boolean isFeature() {
		return feature;
	}

	public void setFeature(boolean feature) {
		this.feature = feature;
	}

	public LableValue getLocation() {
		return location;
	}

	public void setLocation(LableValue location) {
		this.location = location;
	}

	public ArrayList<LableValue> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<LableValue> categories) {
		this.categories = categories;
	}
}
