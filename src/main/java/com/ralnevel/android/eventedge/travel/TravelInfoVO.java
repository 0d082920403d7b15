/*
 * A plain holder for one travel field, with a getter and setter per field and no checks, so each
 * of the four values is null until set.
 */
package com.ralnevel.android.eventedge.travel;

/**
 * One travel field of the user with its label, value and optional link.
 */
public class TravelInfoVO {
	private String fieldId;
	private String fieldName;
	private String value;
	private String link;

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
