package com.ralnevel.android.eventedge.social;

/**
 * Display settings of one profile field, from acnt_profile_fields_settings; Y/N columns arrive as booleans.
 */
public class FieldSettingVO {
    private int fieldId;
    private int fieldRefId;
    private String fieldLabel;
    private boolean required;
    private String showOnDevice;
    private boolean allowAddMore;
    private int minAdd;
    private int sortOrder;
    private boolean showLabel;
    private boolean showValue;
    private String fieldTypeId;
    private boolean onlyForAdmin;

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getFieldRefId() {
        return fieldRefId;
    }

    public void setFieldRefId(int fieldRefId) {
        this.fieldRefId = fieldRefId;
    }

    public String getFieldLabel() {
        return fieldLabel;
    }

    public void setFieldLabel(String fieldLabel) {
        this.fieldLabel = fieldLabel;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getShowOnDevice() {
        return showOnDevice;
    }

    public void setShowOnDevice(String showOnDevice) {
        this.showOnDevice = showOnDevice;
    }

    public boolean isAllowAddMore() {
        return allowAddMore;
    }

    public void setAllowAddMore(boolean allowAddMore) {
        this.allowAddMore = allowAddMore;
    }

    public int getMinAdd() {
        return minAdd;
    }

    public void setMinAdd(int minAdd) {
        this.minAdd = minAdd;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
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

    public String getFieldTypeId() {
        return fieldTypeId;
    }

    public void setFieldTypeId(String fieldTypeId) {
        this.fieldTypeId = fieldTypeId;
    }

    public boolean isOnlyForAdmin() {
        return onlyForAdmin;
    }

    public void setOnlyForAdmin(boolean onlyForAdmin) {
        this.onlyForAdmin = onlyForAdmin;
    }
}
