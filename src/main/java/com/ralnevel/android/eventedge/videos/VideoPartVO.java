/*
 * Holds one video part's display name and URL; VideoPartsFragmentDialog copies both into parallel
 * arrays for its picker.
 */
package com.ralnevel.android.eventedge.videos;

/**
 * One playable part of a video, from event_video_parts.
 */
public class VideoPartVO {
    private String partName;
    private String videoURL;

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }
}
