/*
 * Reads survey and quiz data from the app's SQLite database and shapes it for the quiz screens.
 * getEventSurvey hands a query to a cursor loader. getQuestionList and isMinimunCheckInPerformed
 * query the database directly and turn rows into QuestionsVO and AnswersVO objects or a flag. All
 * three methods catch exceptions, print them and return a fallback instead of throwing. The type
 * codes are what QuestionsVO compares against, and the other SQL strings are fragments with ?
 * placeholders.
 */
package com.ralnevel.android.eventedge.gamification.quiz;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;

public class QuizDAO {
	
	/**
	 * Lists active surveys flagged for this section that are not linked to feature 12 through
	 * event_survey_connection. is_attended is 1 when a response row joins to the survey.
	 */
	private static final String GET_EVENT_SURVEY = 
		  "SELECT survey_id as _id,survey_title,survey_description,start_time,end_time,created, event_survey_responses.modified, survey_response_id IS NOT NULL AS is_attended " +
		  " FROM event_survey_masters LEFT JOIN event_survey_responses ON survey_id = fk_survey_id " +
		  "WHERE (event_survey_masters.status = 'A') " +
		  "AND _id NOT IN (SELECT fk_survey_id " +
						    "FROM event_survey_connection WHERE fk_feature_id = 12) " +
		  "AND show_in_section = 'Y'";
	/**
	 * Selects only active questions of type 'T' for one survey, in sort_order. The type columns
	 * are null when no question_type_masters row matches, because of the left join.
	 */
	private static final String GET_QUESTIONS_LIST = 
									"SELECT survey_question_id, question, question_instructions, page,sort_order, visible, required, default_value, minimum_value, maximum_value, type_name, type_description, type_code " +
									"FROM event_survey_questions " +
									"LEFT JOIN question_type_masters ON fk_question_type_id = question_type_id " +
									"WHERE (event_survey_questions.status = 'A' ) AND fk_survey_id =? AND type='T' ORDER BY sort_order";
	/**
	 * The count makes this one row per survey, with noofque as its number of question rows.
	 */
	private static final String GET_SURVEY_DETAIL="SELECT survey_id ,count(survey_question_id) as noofque, survey_title, survey_description, special_instructions "+
	 											   	"FROM event_survey_masters "+
	 											   	"LEFT JOIN event_survey_questions ON survey_id = fk_survey_id "+
													"WHERE survey_id = ?";
	private static final String GET_ANSWERS= "SELECT * " +
										    "FROM event_survey_answers " + 
										    "WHERE fk_survey_question_id = ? " + 
										    "AND (status = 'A') " +
										    "ORDER BY sort_order";
	/**
	 * Yields 1 when the number of active check-ins is at least the task's aux1; for example, 3
	 * check-ins against aux1 = 2 gives 1. An unknown task id returns no row.
	 */
	private static final String IS_MINIMUM_CHECKIN_DONE = "SELECT (SELECT COUNT(agenda_checkIn_id) FROM event_check_in WHERE status = 'A') >= aux1 AS allowed FROM gmfn_task_master WHERE gmfn_task_id = ?";


	/**
	 * Returns cursor loader to fetch event survey. If no data found then empty
	 * cursor is return.
	 */
	public static SQLiteCursorLoader getEventSurvey(Context context, Bundle args) {
		// Stays null if constructing the loader throws.
		SQLiteCursorLoader cursor = null;
		try{	
		cursor = new SQLiteCursorLoader(context,DatabaseUtil.getmOpenHelper(),GET_EVENT_SURVEY, null);
		}catch (Exception e) {
			e.printStackTrace();
		} 
			return cursor;
	}
	
	/**
	 * Returns an empty list when nothing matches. If a query fails, it returns the questions
	 * already added.
	 */
	public static ArrayList<QuestionsVO> getQuestionList(String survey_id) {
		Cursor cursor = null;
		ArrayList<QuestionsVO> questionList = new ArrayList<>();
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_QUESTIONS_LIST, new String[] { survey_id });
			int count = cursor.getCount();
			if (count > 0) {
				questionList = new ArrayList<>();
				cursor.moveToFirst();
				// Each question row runs its own GET_ANSWERS query, so n questions cost n + 1
				// queries.
				for (int i = 0; i < count; i++) {
						QuestionsVO questionsVO = new QuestionsVO();
						questionsVO.setDefault_value(cursor.getString(cursor
								.getColumnIndex("default_value")));
						questionsVO.setMaximum_value(cursor.getInt(cursor
								.getColumnIndex("maximum_value")));
						questionsVO.setMinimum_value(cursor.getInt(cursor
								.getColumnIndex("minimum_value")));
						questionsVO.setOrder(cursor.getInt(cursor
								.getColumnIndex("sort_order")));
						questionsVO.setPage(cursor.getInt(cursor
								.getColumnIndex("page")));
						questionsVO.setQuestion(cursor.getString(cursor
								.getColumnIndex("question")));
						questionsVO.setQuestion_instructions(cursor
								.getString(cursor
										.getColumnIndex("question_instructions")));
						questionsVO.setRequiered(cursor.getInt(cursor
								.getColumnIndex("required")));
						questionsVO
								.setSurvey_question_id(cursor.getString(cursor
										.getColumnIndex("survey_question_id")));
						questionsVO.setType_description(cursor.getString(cursor
								.getColumnIndex("type_description")));
						
						questionsVO.setType_code(cursor.getString(cursor
								.getColumnIndex("type_code")));
						questionsVO.setType_name(cursor.getString(cursor
								.getColumnIndex("type_name")));
						questionsVO.setVisible(cursor.getInt(cursor
								.getColumnIndex("visible")));

						/* fetching answers options for each question */
						Cursor ansCursor = db
								.rawQuery(
										GET_ANSWERS,
										new String[] { 
												cursor.getString(cursor
														.getColumnIndex("survey_question_id")) });
						int ansCnt = ansCursor.getCount();
						if (ansCnt > 0) {
							ansCursor.moveToFirst();
							ArrayList<AnswersVO> answers = new ArrayList<AnswersVO>();
							for (int j = 0; j < ansCnt; j++) {

								AnswersVO answersVO = new AnswersVO();
								answersVO
										.setSurvey_answer_id(ansCursor
												.getString(ansCursor
														.getColumnIndex("survey_answers_id")));
								answersVO.setLabel(ansCursor.getString(ansCursor
										.getColumnIndex("label")));
								answersVO
										.setOrder(ansCursor.getString(ansCursor
												.getColumnIndex("sort_order")));
								answersVO.setParameter_1(ansCursor
										.getString(ansCursor
												.getColumnIndex("parameter_1")));
								answersVO.setParameter_2(ansCursor
										.getString(ansCursor
												.getColumnIndex("parameter_2")));
								answersVO.setValue(ansCursor.getString(ansCursor
										.getColumnIndex("value")));
								answers.add(answersVO);

								ansCursor.moveToNext();
							}
							questionsVO.setAnswers(answers);
						}
						// Closed on each iteration, because the finally block releases only the
						// outer cursor.
						ansCursor.close();
						questionList.add(questionsVO);
						cursor.moveToNext();
 				}
			}
		} catch (Exception ey) {
			ey.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return questionList;
	}
	
	/* If user reached minimum check in count */
	public static boolean isMinimunCheckInPerformed(String taskId) {
		// Returns false when the task row is missing, the query fails or the check-in count is
		// below aux1.
		boolean isMinimumCheckInDone = false;		
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(IS_MINIMUM_CHECKIN_DONE, new String[] { taskId });
			if (cursor.moveToFirst()) {
				isMinimumCheckInDone = cursor.getInt(0) > 0;
			}
		} catch (Exception ey) {
			ey.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return isMinimumCheckInDone;
	}
	/**
	 * QuestionsVO checks character limits for the two text codes and selection counts for multiple
	 * choice. It applies no limit check to the other codes.
	 */
	public static final String TYPE_SINGLE_LINE = "single_line_text";
	public static final String TYPE_MULTI_LINE = "multi_line_text";
	public static final String TYPE_DROPDOWN_LIST = "drop_down_list";
	public static final String TYPE_MULTI_CHOICE = "multiple_choice";
	public static final String TYPE_SINGLE_CHOICE = "single_choice";

	/**
	 * Ends with "fk_feature_id = ", so a feature id has to be concatenated before
	 * GET_SURVEY_CONNECTED_2. Its three placeholders bind module type, module id and module type,
	 * in that order.
	 */
	private static String GET_SURVEY_CONNECTED_1 = "SELECT DISTINCT survey_title, "
			+ " CASE WHEN (select COUNT(survey_response_id) FROM event_survey_responses WHERE "
			+ " moduleType = ?" + "AND event_survey_responses.fk_survey_id=survey_id) =1 THEN "
			+ "event_survey_responses.modified ELSE created END AS created, "
			+ " CASE WHEN  event_survey_responses.fk_module_id=? AND moduleType = ? THEN 1 ELSE 0 END AS is_attended,"
			+ " survey_id, event_survey_responses.modified" + " FROM event_survey_masters"
			+ " LEFT JOIN event_survey_connection" + " on  fk_feature_id = ";
	/**
	 * Adds two placeholders after the first part's three: the module type for the response join,
	 * then the connection row_id.
	 */
	private static String GET_SURVEY_CONNECTED_2 = " AND survey_id = event_survey_connection.fk_survey_id "
			+ " LEFT JOIN event_survey_responses"
			+ " ON "
			+ "(connection_id = event_survey_responses.fk_module_survey_id  AND moduleType = ?)"
			+ " WHERE event_survey_connection.row_id = ? AND " + "event_survey_masters.status"
			+ "<>'I' ORDER BY event_survey_masters.created";
	
	
 
	public static final int SORT_BY_ON_MY_SCHEDULE = 0;
	public static final int SORT_BY_CATEGORY = 1;

	/**
	 * Both orderings sort by group_by, then by survey_title. COLLATE nocase applies only to the
	 * title term.
	 */
	private static final String ORDER_BY_SURVEY = " ORDER BY group_by,survey_title " + " COLLATE nocase";
	private static final String ORDER_BY_CATEGORY = " ORDER BY group_by,survey_title"
			+ " COLLATE nocase";

	/**
	 * FOR_CATEGORY writes this into group_by when a survey has no active category link.
	 * EMPTY_CATEGORY_LABLE is the display text paired with it.
	 */
	public static final String EMPTY_CATEGORY = "ZZ!@";
	public static final String EMPTY_CATEGORY_LABLE = "Other";

	private static final String FOR_AGENDA = " , 0 AS group_by  ";
	/**
	 * Counts active feature-12 category links for the survey. With at least one link it groups by
	 * category_name, otherwise by EMPTY_CATEGORY.
	 */
	private static final String FOR_CATEGORY = " , CASE WHEN (SELECT COUNT(*) FROM " +
			"  event_other_categories a, event_other_category_connection AS b "
			+ "WHERE a.fk_feature_id = 12 AND survey_id = b.row_id "
			+ "AND a.other_category_id = b.fk_other_category_id AND a.status IS NOT 'I') > 0 "
			+ " THEN category_name ELSE '"+ EMPTY_CATEGORY + "' END "
			+ "AS group_by";
	/**
	 * The two placeholders are the row id and the feature id. Surveys with status 'I' are not
	 * counted.
	 */
	private static String GET_SURVEY_COUNT_FOR_SESSION = "SELECT COUNT(connection_id) "
			+ "FROM event_survey_connection eps,event_survey_masters esm "
			+ "WHERE eps.row_id = ? AND eps.fk_feature_id = ? AND eps.fk_survey_id "
			+ "= esm.survey_id AND esm.status <> '" + "I" + "'";

	/**
	 * Fills agenda_id and agenda_title with empty strings and fixes is_attended at 0. group_by,
	 * which GET_MY_SURVEY_LINE3 filters on, is not selected here.
	 */
	private static final String GET_MY_SURVEY = 
			"\tSELECT survey_id as _id, '' as agenda_id, survey_title, '' as agenda_title,   0 AS is_attended ";
	private static final String GET_MY_SURVEY_LINE2 = " FROM event_survey_masters ";
	private static final String GET_MY_SURVEY_LINE2_CATEGORY = " LEFT JOIN event_other_category_connection ON "
			+ "event_other_category_connection.fk_feature_id = 12 AND "
			+ "event_other_category_connection.row_id = survey_id "
			+ " LEFT JOIN event_other_categories ON "
			+ "(fk_other_category_id = other_category_id AND "
			+ "event_other_categories.status = 'A') ";
	private static final String GET_MY_SURVEY_LINE3 = "WHERE(event_survey_masters.status = 'A') AND group_by IS NOT NULL";
	/**
	 * Has one LIKE placeholder for agenda_title and one for survey_title. SQLite's LIKE ignores
	 * ASCII case by default.
	 */
	private static final String GET_MY_SURVEY_LINE4 = " AND  (agenda_title LIKE ? OR survey_title LIKE ?) AND show_in_section = 'Y' ";
	
 
	

}
