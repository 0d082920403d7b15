/*
 * Keeps the local event_master table in step with the server and answers the app's per-event
 * lookups. fetchAndSaveEvents pulls the event list through AccountsAPI, writes the rows with
 * insertEvents, then sets the has_access flags and stores login texts and error codes. getEvents
 * builds a cursor loader over the stored rows for the list screen, split into upcoming and past
 * around a reference date. The single-column getters return null when no row matches or an
 * exception is caught. Shared state is read from EventEdgeApplication.EVENT_ID and
 * EventEdgeApplication.appLoginType.
 */
package com.ralnevel.android.eventedge.events;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.schedule.ScheduleDateUtil;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the data access object class for the method related to the event
 */
public abstract class EventDAO {

    /**
     * The CASE gives running_now 0 when the event ended before the reference date, 1 when the date
     * falls between start and end, and 2 otherwise, which is an event starting later. Both
     * placeholders take the same date. Only active rows show, and a private row shows only once
     * has_access is 1.
     */
    private static final String GET_EVENT_LIST = "SELECT event_id AS _id, event_name, icon, location," +
            "start_date,end_date, CASE WHEN date(end_date) < ? THEN 0 WHEN ? BETWEEN date(start_date)" +
            " AND date(end_date) THEN 1 ELSE 2 END AS running_now, login_type  FROM event_master " +
            "WHERE status = 'A' AND (is_public = 1 OR (is_public = 0 AND has_access = 1))";

    /**
     * Because it compares end_date with the date, an event still running is counted as upcoming.
     * An event ending on the reference date itself also stays in this list.
     */
    private static final String WHERE_EVENT_UPCOMING = " AND date(end_date) >= ? ORDER BY start_date"; // Get the event that are either running or upcoming
    private static final String WHERE_EVENT_PAST = " AND date(end_date) < ? ORDER BY start_date DESC"; // Get the event that are in past.

    /**
     * The seventeen placeholders follow this column order, which insertEvents binds by position.
     * has_access is not listed, so a row that conflicts and is replaced gets the column default
     * rather than its old flag. That is why access flags are set after inserting.
     */
    private static final String INSERT_EVENT = "INSERT OR REPLACE into event_master (event_id,event_name,start_date,end_date,location,event_logo,analytics_key,modified,status,login_type,icon, snow_shoe, searchable_for_profile,is_public,login_text,pin_text,supported_langs) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String GET_EVENT_NAME = "SELECT event_name FROM event_master WHERE event_id=?";
    private static final String GET_EVENT_LOGO = "SELECT event_logo FROM event_master WHERE event_id=?";
    private static final String GET_EVENT_ICON = "SELECT icon FROM event_master WHERE event_id=?";
    private static final String GET_ANALYTIC_KEY = "SELECT analytics_key FROM event_master WHERE event_id=?";
    private static final String GET_EVENT_LOGIN_TYPE = "SELECT login_type FROM event_master WHERE event_id=?";
    private static final String GET_EMAIL_ADDRESS = "SELECT pref_value FROM event_preferences WHERE pref_name = ? LIMIT 1";
    private static final String GET_EVENT_FEATURE = "SELECT * FROM event_master WHERE event_id = ?";
    /**
     * The parenthesised list of placeholders is appended at run time by updateHasAccessOfEvents.
     */
    private static final String UPDATE_EVENT_HAS_ACCESS = "UPDATE event_master SET has_access = 1 WHERE event_id IN ";
    private static final String SET_EVET_HAS_ACCESS = "UPDATE event_master SET has_access = 1";
    private static final String RESET_EVET_HAS_ACCESS = "UPDATE event_master SET has_access = 0";
    private static final String GET_EVENT_LOGIN_TEXT = "SELECT login_text FROM event_master WHERE event_id=?";
    private static final String GET_EVENT_LOGIN_PIN_TEXT = "SELECT pin_text FROM event_master WHERE event_id=?";

    /**
     * This method returns the cursor loader for the events which are running and upcoming, or in past.
     * @param context         For the cursor loader.
     * @param args            Holds the event time under EventListFragment.ARG_EVENT_TIME
     * @return                SQLite CursorLoader for Eventlist
     */
    static SQLiteCursorLoader getEvents (Context context, Bundle args){
        // Any value other than Upcoming, null included, selects the past filter below.
        EventListFragment.EventTime time = (EventListFragment.EventTime)args.getSerializable(EventListFragment.ARG_EVENT_TIME);
        StringBuilder query = new StringBuilder(GET_EVENT_LIST);
        String dateString = null;
        try {
            // When an event is selected, the reference date is that event's current date from
            // ScheduleDAO; otherwise it is the device's date. On a ParseException dateString stays
            // null.
            if(!TextUtils.isEmpty(EventEdgeApplication.EVENT_ID)) {
                dateString = ScheduleDateUtil.getSimpleDate(ScheduleDAO.getEventCurrentDate());
            } else {
                dateString = ScheduleDateUtil.getSimpleDate(new Date());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(time==EventListFragment.EventTime.Upcoming){
            query.append(WHERE_EVENT_UPCOMING);
        } else {
            query.append(WHERE_EVENT_PAST);
        }
        // Three copies of the date: two for the CASE placeholders and one for the placeholder in
        // the appended WHERE suffix.
        return new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(),query.toString(),
                new String[]{dateString, dateString, dateString});
    }

    /**
     * This method is to insert the event list into the event table
     *
     * @param array Events JSON Array
     */
    public static void insertEvents(JSONArray array){
        SQLiteDatabase db =null;
        SQLiteStatement stmt = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();


            // A null or empty array does nothing at all, and the last-modified marker is not
            // touched either.
            if(array!=null && array.length()>0){
                stmt = db.compileStatement(INSERT_EVENT);

                for ( int i = 0; i < array.length(); i++) {
                    // optString returns an empty string for a missing key, so absent fields are
                    // stored as empty text, not NULL.
                    JSONObject json = array.optJSONObject(i);

                    // The bind index is the column's place in INSERT_EVENT, counting from 1.
                    stmt.bindString(1, json.optString("event_id"));
                    stmt.bindString(2, json.optString("event_name"));
                    stmt.bindString(3, json.optString("start_date"));
                    stmt.bindString(4, json.optString("end_date"));
                    stmt.bindString(5, json.optString("location"));
                    stmt.bindString(6, json.optString("event_logo"));
                    stmt.bindString(7, json.optString("analytics_key"));
                    stmt.bindString(8, json.optString("modified"));
                    stmt.bindString(9, json.optString("status"));
                    stmt.bindString(10, json.optString("login_type"));
                    stmt.bindString(11, json.optString("icon"));
                    stmt.bindString(12, json.optString("snow_shoe"));
                    stmt.bindString(13, json.optString("searchable_for_profile"));
                    stmt.bindString(14, json.optString("is_public"));
                    stmt.bindString(15, json.optString("login_text"));
                    stmt.bindString(16, json.optString("pin_text"));
                    // Removes the JSON array brackets so the column holds only the items. For
                    // example, ["en","fr"] is stored as "en","fr", with the quotes kept.
                    String string = json.optString("supported_langs").replaceAll("\\[","");
                    string  = string.replaceAll("\\]","");
                    stmt.bindString(17, string);
                    // One compiled statement is reused for every element; each execute runs with
                    // the values just bound.
                    stmt.execute();
                }
                // Runs once after the loop and only when at least one element was processed.
                CommonsDAO.updateLastModified("event_master", "-1");
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(stmt, null);
        }
    }

    /**
     * Sets every event's flag to 0 first, so an event left out of eventIds loses access. Then the
     * comma list is split, trimmed, unquoted and stripped of empty items. For example, "'12',
     * \"15\",," gives ids 12 and 15 and the statement ends in IN (?,?). An empty or null eventIds
     * leaves all events at 0. Exceptions are printed and swallowed.
     */
    private static void updateHasAccessOfEvents(String eventIds){
        SQLiteDatabase db =null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            db.execSQL(RESET_EVET_HAS_ACCESS);
            if(!TextUtils.isEmpty(eventIds)){
                List<String> ids = new ArrayList<String>();
                for (String id : eventIds.split(",")) {
                    String value = unquote(id.trim());
                    if (!TextUtils.isEmpty(value)) {
                        ids.add(value);
                    }
                }
                // Guards against building "IN ()" when every item was blank or only quotes.
                if (!ids.isEmpty()) {
                    StringBuilder query = new StringBuilder(UPDATE_EVENT_HAS_ACCESS);
                    query.append("(");
                    for (int i = 0; i < ids.size(); i++) {
                        query.append(i == 0 ? "?" : ",?");
                    }
                    query.append(")");
                    db.execSQL(query.toString(), ids.toArray());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Strips one matching pair of single or double quotes and trims the inside. For example, "15"
     * in double quotes becomes 15, while 'x" or a one-character value is returned unchanged.
     */
    private static String unquote(String value) {
        if (value.length() >= 2) {
            char first = value.charAt(0);
            char last = value.charAt(value.length() - 1);
            if ((first == '\'' || first == '"') && first == last) {
                return value.substring(1, value.length() - 1).trim();
            }
        }
        return value;
    }

    /**
     * Grants access to every stored row regardless of is_public. fetchAndSaveEvents uses it for
     * the Post login type.
     */
    private static void updateHasAccessOfAllEvents(){
        SQLiteDatabase db =null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            db.execSQL(SET_EVET_HAS_ACCESS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This method is to check if event is exist in database or not
     * @param eventId Event ID
     * @return True if event exist then return true else false
     */
    public static boolean isEventExist(String eventId){
        // Counts only active rows for the id. COUNT always yields one row, so the result rests on
        // the count. Any exception is printed and gives false.
        boolean isExist = false;
        SQLiteDatabase db =null;
        Cursor cursor = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            final String ISEXISTS = "SELECT COUNT(event_id) FROM event_master WHERE event_id=? AND status='A'";
            cursor = db.rawQuery(ISEXISTS, new String[]{eventId});
            if(!cursor.moveToFirst()){
                isExist = false;
            }else {
                isExist = cursor.getInt(0)>0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            isExist = false;
        } finally {
            DatabaseUtil.closeResource(null ,cursor);
        }
        return isExist;
    }

    /**
     * Falls back to the application name resource when the stored name is null or empty, so
     * callers always get a displayable title.
     */
    public static String getEventName(Context context, String eventId) {
        String eventName = getEventName(eventId);
        if(TextUtils.isEmpty(eventName)) {
            eventName = context.getString(R.string.application_name);
        }
        return eventName;
    }
    /**
     * This is to get the event name
     * @param eventId Event ID
     */
    public static String getEventName(String eventId){

        // Stays null when no row matches or the query throws.
        String eventName = null;
        SQLiteDatabase db =null;
        Cursor cursor = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_EVENT_NAME, new String[]{eventId});
            if(!cursor.moveToFirst()){
                eventName = null;
            }else {
                eventName = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null ,cursor);
        }

        return eventName;
    }

    /**
     * This method is to get event logo
     * @param eventId Event ID
     */
    public static String getEventLogo(String eventId){
        String eventLogo = null;
        // A null or empty id skips the query entirely and returns null.
        if(!TextUtils.isEmpty(eventId)) {
            SQLiteDatabase db =null;
            Cursor cursor = null;
            try {
                db = DatabaseUtil.getDatabaseInstance();
                cursor = db.rawQuery(GET_EVENT_LOGO, new String[]{eventId});
                if(cursor.moveToFirst()){
                    eventLogo = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(null ,cursor);
            }
        }
        return eventLogo;
    }

    public static String getEventIcon(String eventId) {
        String eventLogo = null;
        // Same pattern as getEventLogo, reading the icon column instead.
        if(!TextUtils.isEmpty(eventId)) {
            SQLiteDatabase db =null;
            Cursor cursor = null;
            try {
                db = DatabaseUtil.getDatabaseInstance();
                cursor = db.rawQuery(GET_EVENT_ICON, new String[]{eventId});
                if(cursor.moveToFirst()){
                    eventLogo = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(null ,cursor);
            }
        }
        return eventLogo;
    }

    public static String getSupportedLanguage(String eventId) {
        String eventLogo = null;
        // Returns the text exactly as insertEvents stored it, with brackets already stripped and
        // item quotes kept.
        if(!TextUtils.isEmpty(eventId)) {
            SQLiteDatabase db =null;
            Cursor cursor = null;
            try {
                db = DatabaseUtil.getDatabaseInstance();
                cursor = db.rawQuery("SELECT supported_langs FROM event_master WHERE event_id=?", new String[]{eventId});
                if(cursor.moveToFirst()){
                    eventLogo = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(null ,cursor);
            }
        }
        return eventLogo;
    }

    /**
     * This method is to get the analytics key of the event
     * @param eventID Event ID
     */
    public static String getAnalyticsKey(String eventID) {
        // Null when no row matches or an exception is caught.
        String analyticsKey = null;
        SQLiteDatabase db =null;
        Cursor cursor = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_ANALYTIC_KEY, new String[]{eventID});
            if(!cursor.moveToFirst()){
                analyticsKey = null;
            }else {
                analyticsKey = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null ,cursor);
        }
        return analyticsKey;
    }

    public static Constants.EventLoginType getEventLoginType(String eventID) {
        Constants.EventLoginType loginType = null;
        SQLiteDatabase db =null;
        Cursor cursor = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_EVENT_LOGIN_TYPE, new String[]{eventID});
            if(!cursor.moveToFirst()){
                loginType = null;
            }else {
                // The stored integer is used as an ordinal into EventLoginType. For example, 1
                // gives the second constant. A value outside the enum's range throws, which is
                // caught here and leaves the result null.
                loginType = Constants.EventLoginType.values()[cursor.getInt(0)];
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null ,cursor);
        }
        return loginType;
    }

    /**
     * This method is used to get user email Address in local database
     */
    static String getEmailAddress() {
        String emailID = null;
        SQLiteDatabase db =null;
        Cursor cursor = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            // Reads the event_preferences row named user_email; LIMIT 1 takes only one row if
            // several share that name.
            cursor = db.rawQuery(GET_EMAIL_ADDRESS, new String[]{"user_email"});
            if(!cursor.moveToFirst()){
                emailID = null;
            }else {
                emailID = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null ,cursor);
        }
        return emailID;
    }

    /**
     * This method is check if feature is Available or not for selected event.
     * @param column Feature Column Name
     */
    public static boolean isFeatureAvailable(String column) {
        SQLiteDatabase db =null;
        Cursor cursor = null;
        boolean isFeatureAvailable = false;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            // Looks up the currently selected event from EventEdgeApplication.EVENT_ID, not a
            // passed id, and reads all columns so any feature column can be checked by name.
            cursor = db.rawQuery(GET_EVENT_FEATURE, new String[]{EventEdgeApplication.EVENT_ID});
            if(!cursor.moveToFirst()){
                isFeatureAvailable = false ;
            }else {
                // Only a stored 1 counts as available. An unknown column name gives index -1, and
                // any exception from reading it is caught, leaving false.
                isFeatureAvailable = cursor.getInt(cursor.getColumnIndex(column))==1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null ,cursor);
        }
        return isFeatureAvailable;
    }

    /**
     * This is give us the event login text.
     */
    public static String getEventLoginText(String eventId) {
        // Null when no row matches or an exception is caught.
        String eventLoginText = null;
        SQLiteDatabase db =null;
        Cursor cursor = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_EVENT_LOGIN_TEXT, new String[]{eventId});
            if(!cursor.moveToFirst()){
                eventLoginText = null;
            }else {
                eventLoginText = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null ,cursor);
        }

        return eventLoginText;
    }

    /**
     * This is give us the event login's pin login text.
     */
    public static String getEventLoginPinText(String eventId) {
        // Null when no row matches or an exception is caught.
        String eventLoginPinText = null;
        SQLiteDatabase db =null;
        Cursor cursor = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_EVENT_LOGIN_PIN_TEXT, new String[]{eventId});
            if(!cursor.moveToFirst()){
                eventLoginPinText = null;
            }else {
                eventLoginPinText = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null ,cursor);
        }

        return eventLoginPinText;
    }

    /**
     * This method is used to fetch the event list and its data from the server and then it saves
     * the data into local database
     * @param langId Language ID
     * @return True if the server answered with code 200
     */
    public static boolean fetchAndSaveEvents(String langId) {
        // Success means the server said 200. It stays true even if later local writes fail,
        // because insertEvents and the access updates swallow their own errors.
        boolean isSuccess = false;
        try {
            JSONObject jsonObject = AccountsAPI.getEvents(langId);
            // optInt yields 0 when code is missing, so such a reply counts as failure.
            int code = jsonObject.optInt("code");
            int length = jsonObject.length();
            if(code==200 && length>0){
                isSuccess = true;
                JSONArray eventArray = jsonObject.optJSONArray("event_master");
                // Events are written before the access flags, because a replaced row comes back
                // with the default has_access and would otherwise undo the flags.
                if(eventArray!=null && eventArray.length()>0){
                    insertEvents(eventArray);
                }
                // For the Post login type every stored event is opened. Otherwise the login texts
                // and app logo are saved as preferences and access follows the server's id list.
                if(EventEdgeApplication.appLoginType== Constants.AppLoginType.Post ){
                    updateHasAccessOfAllEvents();
                } else {
                    EventPreferenceUtil.savePreference("login_text", jsonObject.optString("login_text"), "-1");
                    EventPreferenceUtil.savePreference("pin_text", jsonObject.optString("pin_text"), "-1");
                    EventPreferenceUtil.savePreference("app_logo", jsonObject.optString("app_logo"), "-1");
                    // When access_event_ids is absent, the flags are left as they are, including
                    // defaults on rows just replaced.
                    if(jsonObject.has("access_event_ids")){
                        updateHasAccessOfEvents(jsonObject.optString("access_event_ids"));
                    }
                }

                // Insert the error codes into database
                eventArray = jsonObject.optJSONArray("event_error_messages");
                // Error messages are stored only when the array is present and non-empty.
                if(eventArray!=null && eventArray.length()>0){
                    CommonsDAO.insertErrorCode(eventArray);
                }
            }

        } catch (JSONRPCException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

}
