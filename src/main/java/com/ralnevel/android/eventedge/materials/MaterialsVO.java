/*
 * Plain holder of one document's columns, filled through setters; material_id, title and file can
 * be read back through getters, and fk_feature_id has no accessors.
 */
package com.ralnevel.android.eventedge.materials;

/**
 * One document from event_materials; downloadStatus is non-zero once the file has been downloaded.
 */
public class MaterialsVO {
    /**
     * Without accessors and package-visible, it can be read or set only from this package.
     */
    long fk_feature_id;
    private long material_id;
    private String title;
    private String description;
    private String file;
    private String type;
    private String modified;
    /**
     * Set from the download_status column, which the list reads as 1 for a downloaded file.
     */
    private int downloadStatus;

    public long getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(long material_id) {
        this.material_id = material_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
