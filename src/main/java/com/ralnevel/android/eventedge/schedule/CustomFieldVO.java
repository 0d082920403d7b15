/*
 * Holds one custom field definition as read by CustomFieldsFragment: show flags, the ids that key
 * its value in the small or large value maps, and its type id, which selects how the field is
 * drawn.
 */
package com.ralnevel.android.eventedge.schedule;

public class CustomFieldVO {

    /**
     * Shown as the row's label text.
     */
    private String field_name;

    /**
     * Show flags: the fragment treats a field part as visible only when the flag equals "Y", in
     * any letter case.
     */
    private String show_label;
    private String show_value;

    /**
     * Key into the map of small field values for a row; also the field id stored with ratings.
     */
    private String small_field_id;

    public String getSmall_field_id() {
        return small_field_id;
    }

    public void setSmall_field_id(String small_field_id) {
        this.small_field_id = small_field_id;
    }

    /**
     * Key into the map of large field values for a row.
     */
    private String large_field_id;

    public String getLarge_field_id() {
        return large_field_id;
    }

    public void setLarge_field_id(String large_field_id) {
        this.large_field_id = large_field_id;
    }

    /**
     * Type code as a string: the fragment draws "10" as an image, "21" to "24" as social buttons
     * and "28" as a rating bar.
     */
    private String fk_field_type_id;
    private String value;


    public String getShow_label() {
        return show_label;
    }

    public void setShow_label(String show_label) {
        this.show_label = show_label;
    }

    public String getShow_value() {
        return show_value;
    }

    public void setShow_value(String show_value) {
        this.show_value = show_value;
    }

    public String getField_name() {
        return field_name;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }


    public String getFk_field_type_id() {
        return fk_field_type_id;
    }

    public void setFk_field_type_id(String fk_field_type_id) {
        this.fk_field_type_id = fk_field_type_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
