/*
 * Holds one dashboard module row as DashBoardDAO reads it from event_home_page. It is a plain bean
 * with getters and setters, so any field that is never set stays null, or 0 for fk_feature_id.
 * DashBoardDAO never sets sort_order, because ordering is done in SQL instead.
 */
package com.ralnevel.android.eventedge.dashboard;

public class ModuleVO {

	private String menu_name;
	private String listing_menu_title;
	private String menu_id;
	private String icon;
	/**
	 * This value is read with Cursor.getInt, so a NULL in the column becomes 0.
	 */
	private int fk_feature_id;
	/**
	 * This field backs getEmptyText and setEmptyText, and DashBoardDAO fills it from the
	 * empty_text column.
	 */
	private String emptyString;
	private String sort_order;

	public String getEmptyText() {
		return emptyString;
	}

	public void setEmptyText(String emptyString) {
		this.emptyString = emptyString;
	}

	public String getMenu_id() {
		return menu_id;
	}

	public void setMenu_id(String menu_id) {
		this.menu_id = menu_id;
	}

	public int getFk_feature_id() {
		return fk_feature_id;
	}

	public void setFk_feature_id(int fk_feature_id) {
		this.fk_feature_id = fk_feature_id;
	}

	public String getMenu_name() {
		return menu_name;
	}

	public void setMenu_name(String menu_name) {
		this.menu_name = menu_name;
	}

	public String getListing_menu_title() {
		return listing_menu_title;
	}

	public void setListing_menu_title(String listing_menu_title) {
		this.listing_menu_title = listing_menu_title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSort_order() {
		return sort_order;
	}

	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}
}
