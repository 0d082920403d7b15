package com.ralnevel.android.eventedge.schedule;

/**
 * A display label with its id, e.g. a category name and category id.
 */
public class LableValue {
	private String lable;
	private String value;

	public LableValue(String lable, String value) {
		this.lable = lable;
		this.value = value;
	}

	public String getLable() {
		return lable;
	}

	public String getValue() {
		return value;
	}
}
