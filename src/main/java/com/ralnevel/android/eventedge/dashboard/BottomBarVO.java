package com.ralnevel.android.eventedge.dashboard;

/**
 * One deep-link banner of the dashboard's bottom bar (event_deep_linking). feature_id and raw_id
 * name the record it opens; link is an outside URL instead.
 */
public class BottomBarVO {
    public int adbar_id;
    public int raw_id;
    public int feature_id;
    public String img;
    public String start_time;
    public String end_time;
    public String link;
    public int main_type;
    public String row_type;
}
