package com.ralnevel.android.eventedge.gamification.quiz;

/**
 * A quiz choice; the same row and fields as a survey answer.
 */
public class AnswersVO extends com.ralnevel.android.eventedge.survey.AnswersVO {
}
