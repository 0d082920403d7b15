/*
 * Holds one content section. CMSDAO fills it from query columns, or the four-argument constructor
 * fills it with a local icon resource.
 */
package com.ralnevel.android.eventedge.cms;

public class CMSVO {

    /**
     * Leaves about_type_id at 0 and description null.
     */
    public CMSVO(int id, String title, int icon, String url) {
        about_section_id = id;
        about_title = title;
        icon_image = icon;
        image_url = url;
    }
    public CMSVO() {
    }

    /**
     * about_type_id picks the detail action in the fragment: -1 sponsors, 1 HTML text, 2 map, 3
     * in-app link, 4 external link. icon_image is a drawable id and is used only when
     * about_section_id is negative.
     */
    private int about_section_id, icon_image, about_type_id;
    /**
     * description holds JSON text that is parsed when the entry is opened. fk_section_id is the
     * parent id as text and is set only by getCMSVO.
     */
    private String about_title, image_url,description, fk_section_id;


    public String getFk_section_id() {
        return fk_section_id;
    }

    public void setFk_section_id(String fk_section_id) {
        this.fk_section_id = fk_section_id;
    }

    public int getAbout_type_id() {
        return about_type_id;
    }

    public void setAbout_type_id(int about_type_id) {
        this.about_type_id = about_type_id;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getAbout_section_id() {
        return about_section_id;
    }

    public void setAbout_section_id(int about_section_id) {
        this.about_section_id = about_section_id;
    }

    public String getAbout_title() {
        return about_title;
    }

    public void setAbout_title(String about_title) {
        this.about_title = about_title;
    }

    public int getIcon_image() {
        return icon_image;
    }

    public void setIcon_image(int icon_image) {
        this.icon_image = icon_image;
    }
}
