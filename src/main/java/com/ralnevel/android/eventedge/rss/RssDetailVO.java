/*
 * Plain holder of five strings with a getter and setter each and no logic. RssListActivity fills
 * one instance with element names before parsing, and the parsed items come back as the same type,
 * so each field means either a tag name or that tag's text.
 */
package com.ralnevel.android.eventedge.rss;

/**
 * One feed entry. The same type also carries the element names to read (RssParserHandler's tags).
 */
public class RssDetailVO {
    private String title;
    private String description;
    /**
     * The item's link; the list treats null the same as empty and then opens the description
     * instead.
     */
    private String web_link;
    private String added_date;
    private String img;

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

    public String getWeb_link() {
        return web_link;
    }

    public void setWeb_link(String web_link) {
        this.web_link = web_link;
    }

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
