/*
 * A plain holder for one pin's details, filled through its setters.
 */
package com.ralnevel.android.eventedge.maps;

/**
 * One map pin from event_map_pins: featureId and rowId name the record it points to (-1 for none).
 */
public class MapPinDetailVO {
    private int mapPinId;
    private String title;
    private String description;
    private int featureId;
    private int rowId;
    private String icon;
    /**
     * The color is kept as the string it was set with; this class does not parse it.
     */
    private String outlineColor;

    public void setMapPinId(int mapPinId) {
        this.mapPinId = mapPinId;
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

    public int getFeatureId() {
        return featureId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
    }
}
