/*
 * Holds one survey question's settings together with the user's current answer in `response`,
 * checks that answer, and turns it into JSON. isResponseValid applies the required check first:
 * for NPS the value "0" counts as unanswered, and for other types the text must not be blank. A
 * blank answer to an optional question passes at once. Otherwise isResponseValid hands off to
 * validateResponse, which checks length bounds for text types and the selection count for multiple
 * choice. getResponse pairs the question id with the raw answer text.
 */
package com.ralnevel.android.eventedge.survey;

import android.content.Context;

import com.ralnevel.android.eventedge.publicis_media2018.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsVO {

	/**
	 * Starts as an empty string, not null, because the checks below call equals, trim and length
	 * on it directly. Callers write the answer straight into this field.
	 */
	public String response = "";
	private String type_code;
	private String survey_question_id;
	private String question;
	private String question_instructions;
	private String default_value;
	private int page;
	private int order;
	private int visible;
	private int requiered;
	private int minimum_value;
	private int maximum_value;
	private String type_name;
	private String type_description;
	private ArrayList<AnswersVO> answers;

	public String getType_code() {
		return type_code;
	}

	public void setType_code(String type_code) {
		this.type_code = type_code;
	}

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
	 * Checks whether the response is valid.
	 * 
	 * @param context
	 * @return the error message, or null if the response is valid
	 */
	public String isResponseValid(Context context) {

		// A requiered value other than 1 or 0 takes neither branch and goes straight to the bound
		// checks, even when the answer is blank.
		if (getRequiered() == 1) {
			boolean isError = false;
			// type_code must be non-null here, since equals is called on it.
			if (type_code.equals("NPS")) {
				if (response.equals("0"))
					isError = true;
			} else {
				if (response.trim().length() == 0)
					isError = true;
			}

			if (isError)
				return context.getString(R.string.question_compulsory);
		} else if (getRequiered() == 0) {
			// An optional question left blank is accepted without checking its length or selection
			// bounds.
			if (response.trim().length() == 0)
				return null;
		}
		return validateResponse(context);
	}

	private String validateResponse(Context context) {
		String message = null;

		if (type_code.equals("multi_line_text") || type_code.equals("single_line_text")) {
			// A maximum_value of 0 means there is no upper bound. For example, with min 2 and max
			// 5, the answer "abcdef" (length 6) gets the limit-exceeded message with 5.
			if (response.length() >= minimum_value) {
				if (maximum_value != 0 && response.length() > maximum_value)
					message = context.getString(R.string.question_res_exceed_limit, maximum_value);
			} else {
				message = context.getString(R.string.question_min_char_limit, minimum_value);
			}
		} else if (type_code.equals("multiple_choice")) {
			// Selections are counted by splitting the answer on commas, so "a,b,c" counts as 3. An
			// empty answer still splits into one element and counts as 1.
			int arrayLength = response.split(",").length;

			if (arrayLength >= minimum_value) {
				if (maximum_value != 0 && arrayLength > maximum_value)
					message = context.getString(R.string.question_select_max_limit, maximum_value);
			} else {
				message = context.getString(R.string.question_select_min_option, minimum_value);
			}
		}
		// Types other than the three text and choice codes get no bound check and return null.
		return message;
	}

	public JSONObject getResponse() {
		JSONObject obj = new JSONObject();
		try {
			// A JSONException is only logged, so the caller may get an object that lacks one of
			// the two keys.
			obj.put("question", survey_question_id);
			obj.put("value", response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;

	}

}
