/*
 * A plain holder for one survey, with a getter and setter per field and no logic; every value is
 * stored exactly as given and never checked. Times, the question count and dates are all kept as
 * strings, so callers parse them themselves. attended, featuredId and position are primitives that
 * read false or 0 until set.
 */
package com.ralnevel.android.eventedge.survey;

/**
 * One survey as SurveyDAO reads it; created may hold a display text ("added on ...") instead of a date.
 */
public class SurveyVO {
    private String survey_id;
    private String survey_title;
    private String survey_description;
    private String special_instructions;
    private String start_time;
    private String end_time;
    private String created;
    private String modified;
    /**
     * The number of questions, as text; it is null until set.
     */
    private String noofque;
    /**
     * The completion time, as text; it is null while not set.
     */
    private String completedOn;
    private boolean attended;
    /**
     * The module id as an int, whereas SpeakerVO keeps its module id as a string.
     */
    private int featuredId;
    /**
     * An index set by the caller; nothing here keeps it in line with any list.
     */
    private int position;

    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    public String getSurvey_title() {
        return survey_title;
    }

    public void setSurvey_title(String survey_title) {
        this.survey_title = survey_title;
    }

    public String getSurvey_description() {
        return survey_description;
    }

    public void setSurvey_description(String survey_description) {
        this.survey_description = survey_description;
    }

    public String getSpecial_instructions() {
        return special_instructions;
    }

    public void setSpecial_instructions(String special_instructions) {
        this.special_instructions = special_instructions;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getNoofque() {
        return noofque;
    }

    public void setNoofque(String noofque) {
        this.noofque = noofque;
    }

    public String getCompletedOn() {
        return completedOn;
    }

    public void setCompletedOn(String completedOn) {
        this.completedOn = completedOn;
    }

    public boolean isAttended() {
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    public int getFeaturedId() {
        return featuredId;
    }

    public void setFeaturedId(int featuredId) {
        this.featuredId = featuredId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
