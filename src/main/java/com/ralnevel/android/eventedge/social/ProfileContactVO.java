/*
 * Holds one contact row as text fields named after their columns, set and read through accessors
 * with no checks.
 */
package com.ralnevel.android.eventedge.social;

/**
 * One acnt_profile_contacts row. fk_field_type_id 2 is an e-mail and 3 a phone; ispublic holds Y or N.
 */
public class ProfileContactVO {
    /**
     * contact_id and ispublic have setters but no getters here.
     */
    private String contact_id;
    /**
     * Kept as text, so a type compares as the string "2" or "3", not as a number.
     */
    private String fk_field_type_id;
    private String contact_type;
    private String value;
    private String ispublic;

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getFk_field_type_id() {
        return fk_field_type_id;
    }

    public void setFk_field_type_id(String fk_field_type_id) {
        this.fk_field_type_id = fk_field_type_id;
    }

    public String getContact_type() {
        return contact_type;
    }

    public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIspublic(String ispublic) {
        this.ispublic = ispublic;
    }
}
