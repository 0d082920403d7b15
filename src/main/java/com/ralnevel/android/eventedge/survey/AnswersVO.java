package com.ralnevel.android.eventedge.survey;

/**
 * One choice of a survey question, from event_survey_answers. For NPS questions the first two rows give the
 * minimum and maximum as label and value.
 */
public class AnswersVO {
    private String survey_answer_id;
    private String label;
    private String value;
    private String order;
    private String parameter_1;
    private String parameter_2;

    public String getSurvey_answer_id() {
        return survey_answer_id;
    }

    public void setSurvey_answer_id(String survey_answer_id) {
        this.survey_answer_id = survey_answer_id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setParameter_1(String parameter_1) {
        this.parameter_1 = parameter_1;
    }

    public void setParameter_2(String parameter_2) {
        this.parameter_2 = parameter_2;
    }
}
