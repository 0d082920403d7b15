package com.ralnevel.android.eventedge.maps;

/**
 * One interactive map from event_maps. Types 2 and 3 are shown on the map view, the others as an image.
 */
public class MapVO {
    private int mapId;
    private String title;
    private int type;
    private String img;
    private int featureId;

    public MapVO(int mapId, String title) {
        this.mapId = mapId;
        this.title = title;
    }

    public int getMapId() {
        return mapId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getFeatureId() {
        return featureId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }
}
