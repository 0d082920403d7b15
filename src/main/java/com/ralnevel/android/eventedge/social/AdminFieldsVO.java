/*
 * Serializable value object for one admin-defined profile field: its ids, label, sort order,
 * entered value and display flags. It only holds values through plain getters and setters, with no
 * checks.
 */
package com.ralnevel.android.eventedge.social;

import java.io.Serializable;

public class AdminFieldsVO implements Serializable {

	/**
	 * Stored and exposed under the underscore name data_id, unlike the camel-case fields.
	 */
	private String data_id;
	private String fkFieldTypeId;
	private String label;
	private String sortOrder;
	/**
	 * Written by both setReq and setIsReq, and read by getIsReq.
	 */
	private boolean isReq;
	private boolean isPublic;
	private String value;
	/**
	 * fkfieldId is an int, while the other ids are strings.
	 */
	private int fkfieldId;
	/**
	 * Kept as a string rather than a boolean, exactly as set.
	 */
	private String editable;
	private boolean onlyAdminField;
	private boolean showLabel;
	private boolean showValue;

	public boolean isOnlyAdminField() {
		return onlyAdminField;
	}

	public void setOnlyAdminField(boolean onlyAdminField) {
    }

	public String getEditable() {
		return editable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	public String getData_id() {
		return data_id;
	}

	public void setData_id(String data_id) {
		this.data_id = data_id;
	}

	public int getFkfieldId() {
		return fkfieldId;
	}

	public void setFkfieldId(int fkfieldId) {
		this.fkfieldId = fkfieldId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The getter is named getIsPublic, not isPublic.
	 */
	public boolean getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	/**
	 * @param isReq the isReq to set
	 */
	public void setReq(boolean isReq) {
		this.isReq = isReq;
	}

	public String getFkFieldTypeId() {
		return fkFieldTypeId;
	}

	public void setFkFieldTypeId(String fkFieldTypeId) {
		this.fkFieldTypeId = fkFieldTypeId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * @return the isReq
	 */
	public boolean getIsReq() {
		return isReq;
	}

	/**
	 * @param isReq the isReq to set
	 */
	public void setIsReq(boolean isReq) {
		this.isReq = isReq;
	}

	public boolean isShowLabel() {
		return showLabel;
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public boolean isShowValue() {
		return showValue;
	}

	public void setShowValue(boolean showValue) {
		this.showValue = showValue;
	}

}
