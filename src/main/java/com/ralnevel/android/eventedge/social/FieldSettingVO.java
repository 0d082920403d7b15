/*
 * Holds one field's settings in private fields filled through setters; the shown code reads none
 * of them back, and no setter checks or converts its value.
 */
package com.ralnevel.android.eventedge.social;

/**
 * Display settings of one profile field, from acnt_profile_fields_settings; Y/N columns arrive as booleans.
 */
public class FieldSettingVO {
    /**
     * The numbers default to 0 and the flags to false until set.
     */
    private int fieldId;
    private int fieldRefId;
    private String fieldLabel;
    private boolean required;
    /**
     * Kept as text while the other display flags are booleans, so whatever the column holds is
     * stored unchanged.
     */
    private String showOnDevice;
    private boolean allowAddMore;
    private int minAdd;
    private int sortOrder;
    private boolean showLabel;
    private boolean showValue;
    /**
     * The type id is text, while the field and reference ids are ints.
     */
    private String fieldTypeId;
    private boolean onlyForAdmin;

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public void setFieldRefId(int fieldRefId) {
        this.fieldRefId = fieldRefId;
    }

    public void setFieldLabel(String fieldLabel) {
        this.fieldLabel = fieldLabel;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setShowOnDevice(String showOnDevice) {
        this.showOnDevice = showOnDevice;
    }

    public void setAllowAddMore(boolean allowAddMore) {
        this.allowAddMore = allowAddMore;
    }

    public void setMinAdd(int minAdd) {
        this.minAdd = minAdd;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    public void setFieldTypeId(String fieldTypeId) {
        this.fieldTypeId = fieldTypeId;
    }

    public void setOnlyForAdmin(boolean onlyForAdmin) {
        this.onlyForAdmin = onlyForAdmin;
    }
}
