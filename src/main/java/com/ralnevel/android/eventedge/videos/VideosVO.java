/*
 * Plain data holder for one video: six string fields with getters and setters, no parsing,
 * validation or defaults. Every field stays null until set, and dates or flags are left for
 * callers to interpret.
 */
package com.ralnevel.android.eventedge.videos;

/**
 * One video from event_video_masters; featured holds the raw Y/N column.
 */
public class VideosVO {
    /**
     * The id is kept as a string, unlike the long row id the list passes on for playback.
     */
    private String id;
    private String title;
    private String description;
    private String screen;
    private String date;
    private String featured;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }
}
