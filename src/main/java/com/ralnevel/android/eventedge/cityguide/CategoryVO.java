/*
 * Plain holder for one city-guide category row, filled field by field by
 * CityGuideDAO.getCategoryList.
 */
package com.ralnevel.android.eventedge.cityguide;

/**
 * One city-guide category. Type "Y" is a business-search category whose value is the search term; other
 * types list the event's own locations.
 */
public class CategoryVO {
    /**
     * The category_id column; places are filtered by this value.
     */
    private int id;
    private String categoryName;
    /**
     * For type "Y" this is the search term sent to the business search.
     */
    private String categoryValue;
    /**
     * Never null when filled by CityGuideDAO, which turns a null type into "".
     */
    private String categoryType;
    /**
     * Raw icon name from the icon column, stored as read.
     */
    private String categoryIconName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryValue() {
        return categoryValue;
    }

    public void setCategoryValue(String categoryValue) {
        this.categoryValue = categoryValue;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryIconName() {
        return categoryIconName;
    }

    public void setCategoryIconName(String categoryIconName) {
        this.categoryIconName = categoryIconName;
    }
}
