/*
 * Reads and writes survey data in the app's local SQLite database: survey details, active
 * questions with their answer options, survey lists tied to an agenda, speaker or exhibitor
 * record, and completed responses. Queries are kept as SQL string constants, and several of them
 * are built by concatenating shared JOIN fragments. The placeholders are filled in the order in
 * which the fragments appear. Most list queries keep a survey only when both start_time and
 * end_time are null or the current event time lies between them. A locally completed survey is
 * inserted as a response row and then queued for posting through QueueDAO, while responses already
 * completed are bulk-inserted from a JSON array. List screens receive SQLiteCursorLoader
 * instances, and the other methods catch exceptions, print them and return null, -1, false or an
 * empty list.
 */
package com.ralnevel.android.eventedge.survey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dispatcher.QueueDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.schedule.ScheduleDateUtil;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and keeps no state of its own; every method fetches the shared
 * database through DatabaseUtil.
 */
public class SurveyDAO {

    /**
     * getAllSurveys uses these sort codes. SORT_BY_ON_MY_SCHEDULE and SORT_BY_TITLE share the
     * value 0, so a caller passing either one gets the title GROUP BY and ordering branch.
     */
    public static final int SORT_BY_ON_MY_SCHEDULE = 0;
    public static final int SORT_BY_DATE = 1;
    public static final int SORT_BY_CATEGORY = 2;

    public static final int SORT_BY_TITLE = 0;

    /**
     * Put in place of a null group_by by GET_ORDER_BY_CATEGORY, so that every survey without a
     * category falls into a single sort group instead of a null one.
     */
    public static final String EMPTY_CATEGORY = "ZZ!@";
    public static final String EMPTY_CATEGORY_LABLE = "Other";

        
    /**
     * The feature id is concatenated between this string and GET_SURVEY_CONNECTED_2, not bound, so
     * this text ends right after "fk_feature_id = ". created shows the completion time only when
     * exactly one response exists for the survey under this module type, counted over the rows of
     * the joined response's module. With two or more responses it falls back to the survey's
     * creation time.
     */
    private static String GET_SURVEY_CONNECTED_1 = "SELECT DISTINCT survey_title,  " +
            "CASE WHEN (select COUNT(esr3.survey_response_id) FROM event_survey_responses esr3 WHERE  esr3.moduleType = ? AND esr3.fk_survey_id=survey_id AND esr3.fk_module_id = event_survey_responses.fk_module_id) =1 THEN event_survey_responses.completed_on  ELSE created END AS created,  " +
            "CASE WHEN  event_survey_responses.fk_module_id=? AND moduleType = ? THEN 1 ELSE 0 END AS is_attended, survey_id, event_survey_responses.completed_on as modified FROM event_survey_masters " +
    		"LEFT JOIN event_survey_connection on  event_survey_connection.fk_feature_id = ";
    /**
     * Carries on from the inlined feature id. Its placeholders are bound, in order, to the
     * response moduleType, the connection row_id and the current event time. Because the response
     * join matches on the connection and the module type, a survey with no response still shows
     * up, with null response columns.
     */
    private static String GET_SURVEY_CONNECTED_2 = " AND survey_id = event_survey_connection.fk_survey_id  " +
            "LEFT JOIN event_survey_responses ON (connection_id = event_survey_responses.fk_module_survey_id  AND moduleType = ?) "+
            "WHERE event_survey_connection.row_id = ? AND event_survey_masters.status<>'I' AND ((datetime(start_time) IS NULL AND datetime(end_time) IS NULL)  OR datetime(?) BETWEEN datetime(start_time) AND datetime(end_time)) ORDER BY survey_title,event_survey_masters.created";

    /**
     * The placeholders are the connection row_id, the feature id and the current event time. The
     * query counts connections to surveys that are not inactive and fall inside their time window.
     */
    private static String GET_SURVEY_COUNT_FOR_SESSION = "SELECT COUNT(connection_id) FROM event_survey_connection eps,event_survey_masters esm " +
            "WHERE eps.row_id = ? AND eps.fk_feature_id = ? AND eps.fk_survey_id = esm.survey_id AND esm.status <> 'I' AND ((datetime(start_time) IS NULL AND datetime(end_time) IS NULL) OR datetime(?) BETWEEN datetime(start_time) AND datetime(end_time))";
    
    /**
     * Returns only questions whose status is 'A', in sort_order. The LEFT JOIN keeps a question
     * that has no matching type row, and its type columns are then null.
     */
    private static final String GET_QUESTIONS_LIST = "SELECT survey_question_id, question, question_instructions, page," +
            "sort_order, visible, required, default_value, minimum_value, maximum_value, type_name, type_description, type_code FROM event_survey_questions LEFT JOIN question_type_masters " +
    		"ON fk_question_type_id = question_type_id WHERE (event_survey_questions.status = 'A' ) AND fk_survey_id =? ORDER BY sort_order";
    
    /**
     * Uses SELECT *, so getQuestionList looks up the answer columns by name and does not depend on
     * their position.
     */
    private static final String GET_ANSWERS = "SELECT * FROM event_survey_answers WHERE fk_survey_question_id = ? AND status = 'A' ORDER BY sort_order";
    
    

    /**
     * Counts only responses whose moduleType is 0. As an aggregate with no GROUP BY, it yields one
     * row even when no survey matches, with null columns and a noofque of 0.
     */
    private static final String GET_SURVEY_DETAIL = "SELECT survey_id ,count(survey_question_id) as noofque, survey_title, survey_description, special_instructions," +
            "survey_response_id IS NOT NULL AS is_attended, completed_on, event_survey_masters.fk_feature_id, start_time, end_time, event_survey_masters.created  " +
    		"FROM event_survey_masters LEFT JOIN event_survey_questions Q ON survey_id = Q.fk_survey_id LEFT JOIN event_survey_responses ESR ON survey_id = ESR.fk_survey_id " +
            "AND ESR.moduleType = 0 WHERE survey_id = ?";


    /**
     * The placeholders are the feature id, the row id and the survey id. A response counts only
     * when it belongs to the connection of that feature and row, which ties is_attended and
     * completed_on to one module.
     */
    private static final String GET_CONNECTED_SURVEY_DETAIL = "SELECT survey_id ,count(survey_question_id) as noofque, survey_title, survey_description, special_instructions," +
            "survey_response_id IS NOT NULL AS is_attended, completed_on,event_survey_masters.fk_feature_id, start_time, end_time, event_survey_masters.created  , " +
            "start_time, end_time FROM event_survey_masters LEFT JOIN " +
    		"event_survey_questions Q ON survey_id = Q.fk_survey_id LEFT JOIN event_survey_connection C ON C.fk_survey_id = survey_id AND C.fk_feature_id=? AND row_id=? LEFT JOIN event_survey_responses ESR ON fk_module_survey_id = connection_id WHERE survey_id=?";


    /**
     * Orders rows by category name without regard to case, with a null category replaced by
     * EMPTY_CATEGORY, and then by survey title within each category.
     */
    private static final String GET_ORDER_BY_CATEGORY = "ORDER BY CASE WHEN group_by IS NULL THEN '"+EMPTY_CATEGORY+"' ELSE group_by END COLLATE nocase, survey_title COLLATE nocase";
    /**
     * Links a survey to its active "other" categories through its survey_id and feature.
     * getAllSurveys appends it only when sorting by category, because only that sort's group_by
     * expression reads other_category_id and category_name.
     */
    private static final String JOIN_OTHER_CATEGORY = " LEFT JOIN event_other_category_connection AS EOC ON EOC.row_id = survey_id AND EOC.fk_feature_id=event_survey_masters.fk_feature_id AND EOC.status = 'A' LEFT JOIN event_other_categories  ON (fk_other_category_id = other_category_id AND event_other_categories.status = 'A') ";


    // query for people
    private static final String JOIN_PRIVATE_RECORD = "LEFT JOIN app_user ON app_user.record_id = _id AND app_user.status = 'A' AND feature_id = moduleid ";
    // query for module
    private static final String JOIN_PRIVATE_MODULE = "LEFT JOIN app_user ON app_user.record_id = -1 AND app_user.status = 'A' AND feature_id = moduleid ";
    /**
     * An inner join, so a record appears only when its module has a home page entry with status
     * 'A' or 'H' for the event. Its placeholder is the first argument bound, the event id.
     */
    private static final String JOIN_HOME_PAGE = "JOIN event_home_page hp ON hp.fk_feature_id = moduleid AND hp.status IN ('A', 'H') AND hp.fk_event_id=? ";

    /**
     * Matches each listed record's _id and moduleId to an active connection, so a record with no
     * connection to a survey drops out.
     */
    private static final String JOIN_SURVEY_CONNECTION_2 = "JOIN event_survey_connection esc ON  esc.row_id = _id AND esc.fk_feature_id = moduleid AND esc.status = 'A' ";
    /**
     * Its placeholder is the second argument bound, the survey id. Only records connected to that
     * active survey stay in the result.
     */
    private static final String JOIN_SURVEY_MASTER = "JOIN event_survey_masters esm ON survey_id = esc.fk_survey_id AND esm.status = 'A' AND survey_id = ? ";
    /**
     * A left join, so is_attended is 1 when the record's connection has an active response and 0
     * otherwise.
     */
    private static final String JOIN_SURVEY_RESPONSE = "LEFT JOIN event_survey_responses AS esr ON fk_module_survey_id = esc.connection_id AND esr.status = 'A' ";

    
    
    public static final String TYPE_SINGLE_LINE = "single_line_text";
	public static final String TYPE_MULTI_LINE = "multi_line_text";
	public static final String TYPE_SINGLE_CHOICE = "single_choice";
	public static final String TYPE_MULTI_CHOICE = "multiple_choice";
	public static final String TYPE_DROPDOWN_LIST = "drop_down_list";
	public static final String TYPE_NPS = "NPS";
	
   
	/**
	 * Lists agenda sessions connected to one survey, with moduleId and main_feature_id fixed at 1.
	 * A private session shows only when a matching app_user row exists. The three placeholders are
	 * the event id, the survey id and the search pattern, in that order.
	 */
	private static final String GET_SURVEY_FOR_AGENDA = "SELECT DISTINCT agenda_id AS _id, agenda_title AS title," +
            " event_agendas.start_time AS sub_title, event_agendas.end_time AS sub_title_2, listing_menu_title AS header, 1 AS moduleId, 1 AS main_feature_id, " +
            "survey_response_id IS NOT NULL AS is_attended FROM event_agendas " +
		
			JOIN_HOME_PAGE +
					
			JOIN_PRIVATE_RECORD +
			
			JOIN_SURVEY_CONNECTION_2 +
			
			JOIN_SURVEY_MASTER +
			
			JOIN_SURVEY_RESPONSE +

			" WHERE title LIKE ? AND event_agendas.status='A' AND (app_user.connection_id IS NOT NULL OR event_agendas.is_private = 0) " +
			"ORDER BY sub_title, title COLLATE NOCASE";
				
	/**
	 * Lists people connected to the survey. Privacy is decided by the home page's is_private flag
	 * together with a module-level app_user row whose record_id is -1, not by a per-person row.
	 * Results are sorted by last name, then first name.
	 */
	private static final String GET_SURVEY_FOR_SPEAKER = "SELECT DISTINCT person_id AS _id, TRIM(first_name || ' ' || last_name) AS title, " +
			"job_title AS sub_title, company_name AS sub_title_2, listing_menu_title AS header, event_people.fk_feature_id AS moduleId, " +
			"4 AS main_feature_id, survey_response_id IS NOT NULL AS is_attended FROM event_people " +
			
			 JOIN_PRIVATE_MODULE +
			 			
			JOIN_HOME_PAGE +
			
			JOIN_SURVEY_CONNECTION_2 +
	
			JOIN_SURVEY_MASTER +

			JOIN_SURVEY_RESPONSE +
							
			"WHERE title LIKE ? AND event_people.status='A' AND (app_user.connection_id IS NOT NULL OR hp.is_private = 0)" +
			"ORDER BY last_name, first_name COLLATE NOCASE";


	/**
	 * Lists exhibitors connected to the survey, using only the lowest coordinate_id for booth and
	 * map. In SQLite, || with a null operand gives null, so an exhibitor with no venue gets a null
	 * sub_title instead of " - location".
	 */
	private static final String GET_SURVEY_FOR_EXHIBITOR = "SELECT DISTINCT exhibitor_id AS _id, exhibitor_name AS title, venue_name ||' - '|| exhibitor_location AS sub_title," +
            " em.map_name ||' - '||emc.booth_name AS sub_title_2, listing_menu_title AS header, " +
			" event_exhibitors.fk_feature_id AS moduleId, 8 AS main_feature_id, survey_response_id IS NOT NULL AS is_attended " +
			"FROM event_exhibitors LEFT JOIN event_venues ON (event_exhibitors.fk_venue_id=venue_id AND event_venues.status = 'A')" +
			"LEFT JOIN event_exhibitor_mapping_coordinates emc ON coordinate_id = (SELECT MIN(coordinate_id) FROM event_exhibitor_mapping_coordinates WHERE fk_exhibitor_id = event_exhibitors.exhibitor_id  AND emc.status = 'A') "+
			"LEFT JOIN event_exhibitor_maps em ON exhibitor_map_id = fk_exhibitor_map_id AND em.status = 'A' AND em.fk_feature_id = moduleId " +
			
			JOIN_PRIVATE_MODULE +
			
			JOIN_HOME_PAGE +
			
			JOIN_SURVEY_CONNECTION_2 +
			
			JOIN_SURVEY_MASTER +
			
			JOIN_SURVEY_RESPONSE +
			
			"WHERE title LIKE ? AND  event_exhibitors.status='A' AND (app_user.connection_id IS NOT NULL OR hp.is_private = 0) ORDER BY title COLLATE NOCASE";
	
	
    
    /**
     * Passes 0 for both the feature and the row, which selects the unconnected GET_SURVEY_DETAIL
     * query.
     */
    public static SurveyVO getSurveyDetail(long surveyId) {
        return getSurveyDetail(surveyId, 0, 0) ;
    }
    
    
    /**
     * The connected query is used only when both featureId and rowId are positive. For example,
     * featureId 4 with rowId 0 still falls back to GET_SURVEY_DETAIL, whose responses are limited
     * to moduleType 0. Only the first row is read. The result is null when the cursor is empty or
     * any step throws, and the cursor is closed in finally in either case.
     */
    public static SurveyVO getSurveyDetail(long surveyId, int featureId, long rowId) {
    	
    	SurveyVO surveyVO = null;
    	Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            
            if(featureId > 0 && rowId > 0){
            	cursor = db.rawQuery(GET_CONNECTED_SURVEY_DETAIL, new String[]{String.valueOf(featureId), String.valueOf(rowId), String.valueOf(surveyId)});
            }else{
            	cursor = db.rawQuery(GET_SURVEY_DETAIL, new String[]{String.valueOf(surveyId)});
            }
            
            if(cursor.moveToFirst()){
                
            	surveyVO = new SurveyVO();
            	surveyVO.setSurvey_title(cursor.getString(cursor.getColumnIndex("survey_title")));
            	surveyVO.setStart_time(cursor.getString(cursor.getColumnIndex("start_time"))); 
            	surveyVO.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
            	surveyVO.setCreated(cursor.getString(cursor.getColumnIndex("created"))); 
            	surveyVO.setSurvey_description(cursor.getString(cursor.getColumnIndex("survey_description")));
            	surveyVO.setSpecial_instructions(cursor.getString(cursor.getColumnIndex("special_instructions")));
            	surveyVO.setNoofque(cursor.getString(cursor.getColumnIndex("noofque")));
            	surveyVO.setCompletedOn(cursor.getString(cursor.getColumnIndex("completed_on")));
            	surveyVO.setAttended(CommonUtil.toBoolean(cursor.getString(cursor.getColumnIndex("is_attended"))));  
            	surveyVO.setFeaturedId(cursor.getInt(cursor.getColumnIndex("fk_feature_id")));
            }
            

        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	DatabaseUtil.closeResource(null, cursor);
        }
        
        
    	return surveyVO;
    
    	
    }
    
    
    /**
     * Returns an empty list, never null, when there are no questions or a query fails, because the
     * list is created before the try block. For each question a second query fetches its active
     * answers. The column indexes are looked up once, before the loop.
     */
    static ArrayList<QuestionsVO> getQuestionList(long surveyId) {
    	
    
    	ArrayList<QuestionsVO> questionsList = new ArrayList<QuestionsVO>();
    	Cursor cursor = null;
        try {
        	 SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
        	 cursor = db.rawQuery(GET_QUESTIONS_LIST, new String[]{String.valueOf(surveyId)});
           
        	final int count =  cursor.getCount();
            if(count>0){
            	questionsList = new ArrayList<QuestionsVO>();
        
            	cursor.moveToFirst();
        
            	final int default_value = cursor.getColumnIndex("default_value");
            	final int maximum_value = cursor.getColumnIndex("maximum_value");
            	final int minimum_value = cursor.getColumnIndex("minimum_value");
            	final int sort_order = cursor.getColumnIndex("sort_order");
            	final int page = cursor.getColumnIndex("page");
            	final int question = cursor.getColumnIndex("question");
            	final int question_instructions = cursor.getColumnIndex("question_instructions");
            	final int required = cursor.getColumnIndex("required");
            	final int survey_question_id = cursor.getColumnIndex("survey_question_id");
            	final int type_description = cursor.getColumnIndex("type_description");
            	final int type_code = cursor.getColumnIndex("type_code");
            	final int type_name = cursor.getColumnIndex("type_name");
            	
            	final int visible = cursor.getColumnIndex("visible");
           
            	// The loop is bounded by the row count and moves the cursor itself at the end of
            	// each pass, so moveToNext must stay the last step.
            	for (int i = 0; i < count; i++) {
            		QuestionsVO questionsVO = new QuestionsVO();
            		questionsVO.setDefault_value(cursor.getString(default_value));
            		questionsVO.setMaximum_value(cursor.getInt(maximum_value));
            		questionsVO.setMinimum_value(cursor.getInt(minimum_value));
            		questionsVO.setOrder(cursor.getInt(sort_order));
            		questionsVO.setPage(cursor.getInt(page));
            		questionsVO.setQuestion(cursor.getString(question));
            		questionsVO.setQuestion_instructions(cursor.getString(question_instructions));
            		questionsVO.setRequiered(cursor.getInt(required));
            		questionsVO.setSurvey_question_id(cursor.getString(survey_question_id));
            		questionsVO.setType_description(cursor.getString(type_description));
            		questionsVO.setType_code(cursor.getString(type_code));
            		questionsVO.setType_name(cursor.getString(type_name));
            		questionsVO.setVisible(cursor.getInt(visible));
            	
            		// Runs one answer query per question, bound to that question's id. setAnswers
            		// is called only when at least one active answer exists, so a free-text
            		// question keeps whatever default the VO holds.
            		Cursor cursor1 = db.rawQuery(GET_ANSWERS, new String[]{cursor.getString(survey_question_id)});
            		int cnt = cursor1.getCount();
            		if(cnt>0){
            			cursor1.moveToFirst();
            			ArrayList<AnswersVO> ansList = new ArrayList<AnswersVO>();
                	
            			final int survey_answers_id = cursor1.getColumnIndex("survey_answers_id");
            			final int label = cursor1.getColumnIndex("label");
            			final int sort_order_ans = cursor1.getColumnIndex("sort_order");
            			final int parameter_1 = cursor1.getColumnIndex("parameter_1");
            			final int parameter_2 = cursor1.getColumnIndex("parameter_2");
            			final int value = cursor1.getColumnIndex("value");
                
            			for (int j = 0; j < cnt; j++) {
            				AnswersVO answersVO = new AnswersVO();
					
            				answersVO.setSurvey_answer_id(cursor1.getString(survey_answers_id));
            				answersVO.setLabel(cursor1.getString(label));
            				answersVO.setOrder(cursor1.getString(sort_order_ans));
            				answersVO.setParameter_1(cursor1.getString(parameter_1));
            				answersVO.setParameter_2(cursor1.getString(parameter_2));
            				answersVO.setValue(cursor1.getString(value));
            				ansList.add(answersVO);
					
            				cursor1.moveToNext();		
							
            			}
            			questionsVO.setAnswers(ansList);
            			
            		}
                	
                	// Closes each answer cursor before the next question opens a new one, so only
                	// one inner cursor is open at a time.
                	DatabaseUtil.closeResource(null,cursor1);
                		
                	
                	questionsList.add(questionsVO);
                	
                	cursor.moveToNext();
                
            	}
            }
        
            		
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	DatabaseUtil.closeResource(null, cursor);
        }
         
    	return questionsList;

    }
    
        
    /**
     * Resolves the connection row using moduleType as the feature id, which means a missing
     * connection stores "-1" as fk_module_survey_id. The completion time is written to both
     * modified and completed_on. The method returns the id of the new row, or -1 when the insert
     * or the lookup throws, since SQLiteDatabase.insert also returns -1 on failure.
     */
    private static long saveSurveyResponse(String id, long moduleId, int moduleType, String completedOn) {
        long responseId = -1;
        try {
        	String connectinId = getConnectionSurveyID(id, String.valueOf(moduleId), String.valueOf(moduleType));
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            ContentValues values = new ContentValues();
			values.put("fk_survey_id", id);
			values.put("fk_module_id", moduleId);
			values.put("fk_module_survey_id", connectinId);
			values.put("moduleType", moduleType);
            values.put("modified", completedOn);
			values.put("completed_on", completedOn);			
			values.put("fk_event_id", EventEdgeApplication.EVENT_ID);
			values.put("status", "A");
            responseId = db.insert("event_survey_responses", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
                
        return responseId;
    }
    
    /**
     * The arguments are bound as row_id = moduleId, fk_survey_id = id and fk_feature_id =
     * moduleType. The first match's connection_id is returned as text, and "-1" is returned when
     * nothing matches or the query throws.
     */
    private static String getConnectionSurveyID(String id, String moduleId, String moduleType) {
    	
    	Cursor cursor = null;
    	try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			
			String query = "SELECT connection_id FROM event_survey_connection WHERE row_id = ? AND fk_survey_id = ? AND event_survey_connection.fk_feature_id = ?";
			
			
			cursor = db.rawQuery(query, new String[]{moduleId, id, moduleType});
			
			int count = cursor.getCount();
			if(count>0){
				cursor.moveToFirst();
				int connection_id = cursor.getColumnIndex("connection_id");
				String connectionID = cursor.getString(connection_id);
				return connectionID;
			}
            

        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	DatabaseUtil.closeResource(null, cursor);
        }
    	return "-1";
    }
    
    
    


    /**
     * Reads "survey" and "completedOn" with optString, so a missing key becomes an empty string
     * rather than an error. The local insert result is ignored, and the same JSON is queued for
     * "postSurvey" even when that insert fails.
     */
    static void saveResponse(Context context, JSONObject responseObj, long moduleId, int moduleType) {

        try {       	
        	String id = responseObj.optString("survey");
        	saveSurveyResponse(id, moduleId, moduleType, responseObj.optString("completedOn"));        	
        	
        	QueueDAO.addToQueue(context, responseObj, "event_survey_responses", "postSurvey");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null, not an empty list, when no survey matches or the query throws. The columns are
     * read by position: 0 is the title, 1 created, 2 is_attended, 3 survey_id and 4 modified. A
     * date that fails to parse leaves created unset, but the survey is still added.
     */
    public static List<SurveyVO> getSurveyListForModule(Context context, long moduleId, int feature_id) {
        List<SurveyVO> voList = null;
        Cursor cursor = null;
        try {
        	StringBuffer query = new StringBuffer(GET_SURVEY_CONNECTED_1);
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            // feature_id is an int, so only digits are spliced into the SQL between the two query
            // halves.
            query.append(feature_id);
            query.append(GET_SURVEY_CONNECTED_2);
            // The six arguments fill, in order, the count subquery's moduleType, the module id and
            // module type in is_attended, the response join's moduleType, the connection row_id
            // and the current time. For feature 4 and module 17 they are 4, 17, 4, 4, 17, now.
            cursor = db.rawQuery(query.toString(), new String[]{feature_id + "", moduleId + "", feature_id + "", feature_id + "", moduleId + "", ScheduleDAO.getEventCurrentTime()});
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                voList = new ArrayList<SurveyVO>(count);
                cursor.moveToFirst();
                do {
                    SurveyVO vo = new SurveyVO();
                    String datestr = cursor.getString(1);
                    boolean attended = cursor.getInt(2) != 0;
                    vo.setAttended(attended);
                    
                    try {
                    	if(!TextUtils.isEmpty(datestr)){
                    		Date date = ScheduleDateUtil.getDBDate(datestr);
                    		datestr = ScheduleDateUtil.getSurveyDisplayDate(date);
                            // Chooses the "completed on" or "added on" string resource from the
                            // attended flag and inserts the formatted date into it.
                            vo.setCreated(context.getString(attended?R.string.completedon:R.string.addedon, datestr));
                    	}
                	} catch (Exception e) {
                	    e.printStackTrace();
                	}
                    
                    vo.setSurvey_title(cursor.getString(0));
                    vo.setSurvey_id(cursor.getString(3));  
                    vo.setModified(cursor.getString(4));
                    voList.add(vo);
                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return voList;
    }

    /**
     * Returns true only when at least one active, in-window survey is connected to the record. It
     * returns false when there is none or the query throws.
     */
    public static boolean isSurveyAvailableForModule(long moduleId, int feature_id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();            
            String query = GET_SURVEY_COUNT_FOR_SESSION;
            cursor = db.rawQuery(query, new String[]{moduleId+"", feature_id + "", ScheduleDAO.getEventCurrentTime()});
            if (cursor.moveToFirst()) {
                return  cursor.getInt(0)>0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return false;
    }
    
    
    
    
    /**
     * Inserts one response row per JSON object and resolves each connection from its "survey",
     * "row" and "feature" values. No transaction is used, so an element that is not an object
     * causes a NullPointerException that stops the loop, while rows already inserted stay. Unlike
     * saveSurveyResponse, this method does not set fk_event_id.
     */
    public static void insertCompletedSurvey(JSONArray array) {
    		
    	try {
    		SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
    		JSONObject responseObj = null;
    		for(int i=0;i<array.length();i++){ 
				responseObj = array.optJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("fk_survey_id", responseObj.optString("survey"));
				values.put("fk_module_id", responseObj.optString("row"));
				values.put("fk_module_survey_id", getConnectionSurveyID(responseObj.optString("survey"), responseObj.optString("row"), responseObj.optString("feature")));
				values.put("moduleType", responseObj.optString("feature"));
				values.put("completed_on", responseObj.optString("completedOn"));
				values.put("modified", responseObj.optString("modified"));
				values.put("status", "A");				
				db.insert("event_survey_responses", null, values);				
    			
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


    /**
     * Builds the survey list query from the extras: the search text is wrapped in % wildcards, the
     * sort flag defaults to title and the feature defaults to 12. A survey with active connections
     * is kept only when connection_count is positive. For example, a survey linked only to a
     * person whose status is not 'A' has has_connection 1 and connection_count 0, so it is hidden,
     * while a survey with no connection passes. The arguments are the event id, the feature id,
     * the search pattern and the current time.
     */
    static SQLiteCursorLoader getAllSurveys(Context context, Bundle extras) {
        String searchText = null;
        int sortBy = SORT_BY_TITLE;
        // surveys feature
        int featureID = 12;
        if(extras != null){
            if(extras.containsKey("searchText")){
                searchText = extras.getString("searchText");
                searchText = "%"+searchText+"%";
            }
            if(extras.containsKey("sortFlag")){
            	sortBy = extras.getInt("sortFlag");
            }

            if(extras.containsKey("extra_feature_id")){
                featureID = extras.getInt("extra_feature_id");
            }
        }
        try {
            StringBuffer queryBuffer = new StringBuffer();


            String groupBy="survey_title";
            // group_by becomes the survey title for sort codes 0 and 1, and the category id and
            // name only for SORT_BY_CATEGORY.
            if(sortBy == SORT_BY_ON_MY_SCHEDULE){
                groupBy="survey_title";
            } else if(sortBy == SORT_BY_CATEGORY){
                groupBy="other_category_id, category_name";
            }
            
            // completed_count counts responses for the survey across all modules. connection_count
            // adds active people in feature 4 or 4001–5000, active exhibitors in feature 8 or
            // 8001–9000, and agenda sessions visible to the user in feature 1.
            queryBuffer.append("SELECT survey_id as _id,survey_title, start_time, end_time, created AS subtitle, survey_response_id IS NOT NULL AS is_attended, " +
                    "event_survey_responses.completed_on AS complete_on, esc.connection_id IS NOT NULL AS has_connection, " +
                    "(SELECT count(survey_response_id) " +
                    "FROM event_survey_responses AS esr2 " +
                    "WHERE esr2.fk_survey_id = survey_id) AS completed_count," +
                    
                    "(SELECT count(connection_id) FROM event_survey_connection as esc JOIN event_people EP ON EP.person_id = esc.row_id AND EP.status = 'A' "+
                    "WHERE esc.fk_survey_id = survey_id AND (esc.fk_feature_id = 4 OR  esc.fk_feature_id BETWEEN 4001 AND 5000)) + "+

                    "(SELECT count(connection_id) FROM event_survey_connection as esc JOIN event_exhibitors EE ON EE.exhibitor_id = esc.row_id AND EE.status = 'A' "+
                    "WHERE esc.fk_survey_id = survey_id AND (esc.fk_feature_id = 8 OR  esc.fk_feature_id BETWEEN 8001 AND 9000)) + "+

                    "(SELECT count(agenda_id) FROM event_agendas AS ea "+
                    "LEFT JOIN app_user ON app_user.record_id = agenda_id AND app_user.status = 'A' AND feature_id = 1 " +
                    "JOIN event_survey_connection esc ON  esc.row_id = ea.agenda_id AND esc.fk_feature_id = 1 AND  esc.fk_survey_id = survey_id AND esc.status = 'A' " +
                    "WHERE ea.status='A' AND (app_user.connection_id IS NOT NULL OR ea.is_private = 0)) AS connection_count, " +

            groupBy + " AS group_by " +
            "FROM event_survey_masters LEFT JOIN event_survey_responses ON survey_id = event_survey_responses.fk_survey_id " +
            " LEFT JOIN event_survey_connection esc ON  esc.fk_survey_id = survey_id AND esc.status = 'A'");

            if(sortBy == SORT_BY_CATEGORY){
                queryBuffer.append(JOIN_OTHER_CATEGORY);
            }

            queryBuffer.append(" WHERE event_survey_masters.fk_event_id=? AND event_survey_masters.fk_feature_id = ? AND event_survey_masters.status = 'A' " +
                    " AND survey_title LIKE ? "+
					"AND show_in_section = 'Y' AND ((datetime(start_time) IS NULL AND datetime(end_time) IS NULL) " +
					" OR datetime(?) BETWEEN datetime(start_time) AND datetime(end_time)) AND (has_connection = 1 AND connection_count > 0 OR has_connection = 0) ");

            // A sort code other than 0, 1 or 2 appends no GROUP BY or ORDER BY, so a survey can
            // repeat once for each joined response or connection row.
            if(sortBy == SORT_BY_TITLE){
                queryBuffer.append(" GROUP BY _id ORDER BY survey_title COLLATE nocase ASC");
            } else if(sortBy == SORT_BY_CATEGORY){
                // Grouping by category as well as survey lets a survey in two categories appear
                // once under each of them.
                queryBuffer.append(" GROUP BY _id, other_category_id "+GET_ORDER_BY_CATEGORY);
            } else if(sortBy == SurveyDAO.SORT_BY_DATE){
                queryBuffer.append(" GROUP BY _id ORDER BY  created DESC");
            }

            SQLiteCursorLoader sqLiteCursorLoader = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(), queryBuffer.toString(),
                    new String[]{EventEdgeApplication.EVENT_ID,
                            String.valueOf(featureID),
                            searchText,
                            ScheduleDAO.getEventCurrentTime()});
            return sqLiteCursorLoader;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Adds one query for each of the agenda (1), speaker (4) and exhibitor (8) features that
     * CommonsDAO reports, each with the same event id, survey id and search pattern. The survey id
     * defaults to an empty string when the extra is missing. When none of the features is present,
     * empty lists are passed, and the method returns null if building the loader throws.
     */
    static SQLiteCursorLoader getSubSurveys(Context context, Bundle extras) {
		SQLiteCursorLoader sqLiteCursorLoader = null;
		String searchText = null;
		String survey_id ="";
		try {
			if(extras != null){
				if (extras.containsKey("searchText")) {
					searchText = extras.getString("searchText");
		            searchText = "%"+ searchText + "%";
                }
				
				if (extras.containsKey("extra_id")) {
					survey_id = extras.getString("extra_id");					
                }
				
			}
			 			    			
			ArrayList<String[]> arglist = new ArrayList<String[]>();
            ArrayList<String> queryList = new ArrayList<String>();
            
            String event_id = EventEdgeApplication.EVENT_ID;
            
			if (CommonsDAO.hasFeatureOrExtra(1)) { // agenda
	            
                queryList.add(GET_SURVEY_FOR_AGENDA);
                arglist.add(new String[] { event_id,survey_id, searchText });
	        }
		       
			if (CommonsDAO.hasFeatureOrExtra(4)) { // speakers
				
                queryList.add(GET_SURVEY_FOR_SPEAKER);
                arglist.add(new String[] { event_id,survey_id, searchText });
	        }
			if (CommonsDAO.hasFeatureOrExtra(8)) { // exhibitors
	           
                queryList.add(GET_SURVEY_FOR_EXHIBITOR);
                arglist.add(new String[] { event_id, survey_id, searchText });
	        }
			sqLiteCursorLoader = new SQLiteCursorLoader(context,
					DatabaseUtil.getmOpenHelper(), queryList, arglist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sqLiteCursorLoader;
	}
}
