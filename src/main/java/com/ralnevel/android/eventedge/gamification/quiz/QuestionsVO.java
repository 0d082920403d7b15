/*
 * Holds one survey question as loaded from the database, together with the user's typed or
 * selected answer. It checks that answer against the question's required flag and limits, and
 * turns it into JSON for submission. QuizDAO fills the fields through the setters. The answer goes
 * into the public response field, which isResponseValid and getResponse both read.
 */
package com.ralnevel.android.eventedge.gamification.quiz;

import android.content.Context;

import com.ralnevel.android.eventedge.publicis_media2018.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsVO {
private String type_code;
	
	public String getType_code() {
	return type_code;
}

public void setType_code(String type_code) {
	this.type_code = type_code;
}

	private String survey_question_id;
	private String question;
	private String question_instructions;
	private String default_value;
	private int page;
	private int order;
	private int visible;
	/**
	 * 1 makes the question compulsory and 0 optional in isResponseValid. Any other value skips
	 * both blank-answer checks and goes straight to validateResponse.
	 */
	private int requiered;
	/**
	 * For text types this is a character count, and for multiple choice a selection count. A
	 * maximum of 0 means no upper limit.
	 */
	private int minimum_value;
	private int maximum_value;
	private String type_name;
	private String type_description;
	/**
	 * QuizDAO leaves this unset when a question has no active answer rows.
	 */
	private ArrayList<AnswersVO> answers;
	
	public String getSurvey_question_id() {
		return survey_question_id;
	}
	public void setSurvey_question_id(String survey_question_id) {
		this.survey_question_id = survey_question_id;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getQuestion_instructions() {
		return question_instructions;
	}
	public void setQuestion_instructions(String question_instructions) {
		this.question_instructions = question_instructions;
	}
	public String getDefault_value() {
		return default_value;
	}
	public void setDefault_value(String default_value) {
		this.default_value = default_value;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public int getVisible() {
		return visible;
	}
	public void setVisible(int visible) {
		this.visible = visible;
	}
	public int getRequiered() {
		return requiered;
	}
	public void setRequiered(int requiered) {
		this.requiered = requiered;
	}
	public int getMinimum_value() {
		return minimum_value;
	}
	public void setMinimum_value(int minimum_value) {
		this.minimum_value = minimum_value;
	}
	public int getMaximum_value() {
		return maximum_value;
	}
	public void setMaximum_value(int maximum_value) {
		this.maximum_value = maximum_value;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public String getType_description() {
		return type_description;
	}
	public void setType_description(String type_description) {
		this.type_description = type_description;
	}
	public ArrayList<AnswersVO> getAnswers() {
		return answers;
	}
	public void setAnswers(ArrayList<AnswersVO> answers) {
		this.answers = answers;
	}
	
	/**
	 * Return validation message if fail , null otherwise.
	 * 
	 * @param context
	 *            context
	 * @return validation message if fail , null otherwise.
	 */
	public String isResponseValid(Context context) {
		// Blank means empty after trimming, so "   " fails on a required question. An optional
		// blank answer returns null without any limit check.
		if (getRequiered() == 1
				&& response.trim().length() <= 0) {
			return context.getString(R.string.question_compulsory);
		} else if (getRequiered() == 0 && response.trim().length() == 0) {
			return null;
		} else {
			return validateResponse(context);
		}
	}

	/**
	 * Validates MIN and MAX character limit for text answers and MIN and MAX
	 * selection count for multiple choice answers.
	 * 
	 * @param context
	 *            used to load the validation messages.
	 * @return validation message if fail , null otherwise.
	 */
	private String validateResponse(Context context) {
		String errorMsg = null;
		// Text lengths use the untrimmed response, so surrounding spaces count toward both limits.
		// Types other than the two text types and multiple choice always pass with null.
		if (type_code.equals(QuizDAO.TYPE_MULTI_LINE)|| type_code.equals(QuizDAO.TYPE_SINGLE_LINE)) {
			if (response.length() >= minimum_value) {
				// Example: with minimum 2 and maximum 5, the response "abcdef" has length 6,
				// passes the minimum and gets the exceed-limit message.
				if (maximum_value != 0 && response.length() > maximum_value) {
					errorMsg = context.getString(R.string.question_res_exceed_limit,
							maximum_value);
				} else {
					errorMsg = null;
				}
			} else {
				errorMsg = context.getString(R.string.question_min_char_limit,
						minimum_value);
			}
		} else if (type_code.equals(QuizDAO.TYPE_MULTI_CHOICE)) {
			// Selections are stored comma-separated, so "3,5,7" counts as three.
			int selectedAns = response.split(",").length;
			if (selectedAns >= minimum_value) {

				if (maximum_value != 0 && selectedAns > maximum_value) {
					errorMsg = context.getString(R.string.question_select_max_limit,
							maximum_value);
				} else {
					errorMsg = null;
				}
			} else {
				errorMsg = context.getString(R.string.question_select_min_option,
						minimum_value);
			}

		}
		return errorMsg;
	}
	/**
	 * Starts as "" so the trim and length calls above have a value before anything is entered.
	 */
	public String response="";
	/**
	 * Builds {"question": survey_question_id, "value": response}. A JSONException is only printed,
	 * and the object is returned with whatever keys were already put.
	 */
	public JSONObject getResponse(){
		JSONObject json = new JSONObject();
		try {
			json.put("question", survey_question_id);
			json.put("value", response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
