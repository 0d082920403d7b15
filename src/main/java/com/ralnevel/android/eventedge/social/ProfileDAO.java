/*
 * Reads and writes attendee profile data in the app's local SQLite database: profile details and
 * contacts, display names, the PIN that doubles as a scannable code, connection and scan history,
 * permission rows, and per-event profile field settings with their admin option lists. Every
 * method gets the shared database from DatabaseUtil, runs one or two fixed SQL strings with bound
 * parameters, and closes its cursor or statement in a finally block through
 * DatabaseUtil.closeResource. Many methods read the current event and profile from the static
 * EventEdgeApplication.EVENT_ID and PROFILE_ID, so saveLoggedInProfileIdForEvent must have set
 * PROFILE_ID before they give meaningful results. Most methods catch failures, print them and
 * return a default (null, empty string, empty collection, false or 0) instead of throwing.
 */
package com.ralnevel.android.eventedge.social;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;
import com.ralnevel.android.ui.MultiSelectSpinner.LabelValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no state of its own; shared state lives only in the
 * database tables and the EventEdgeApplication statics.
 */
public class ProfileDAO {
	private static final String UPDATE_PROFILE_PICTURE = "UPDATE acnt_profiles SET picture = ? WHERE profile_id = ?";
	/**
	 * SQLite's || yields NULL when any operand is NULL, so a profile with a missing first or last
	 * name maps to a null name rather than a partial one.
	 */
	private static final String GET_PROFILE_HASHMAP = "SELECT profile_id,first_name || ' '|| last_name AS name  FROM acnt_profiles WHERE fk_event_id =? ";
	/**
	 * The second column, nick_name, is the fallback getName uses when the joined full name is null
	 * or blank.
	 */
	private static final String GET_NAME = "SELECT first_name || ' '|| last_name AS name, nick_name FROM acnt_profiles WHERE profile_id = ?";
	/**
	 * A code is accepted only if it equals an active profile's pin within the given event;
	 * isValidQRCode and getProflieInfoFORCode both run this query.
	 */
	private static final String VALID_SCANNED_CODE = "SELECT profile_id FROM acnt_profiles WHERE pin = ? AND fk_event_id = ? AND status = 'A'";

    /**
     * INSERT OR REPLACE swaps out any row that conflicts on the table's unique constraints instead
     * of failing, so writing the same scan again does not raise an error.
     */
    private static final String INSERT_QRINFO_HISTORY = "INSERT OR REPLACE into acnt_scanned_users (fk_profile_id,modified,status, fk_event_id) values(?,?,?, ?)";

    /**
     * Only active, searchable profiles of the event with a non-empty joined name are listed,
     * newest scan first; because NULL compares as unknown, a row with a null first or last name is
     * also excluded.
     */
    private static final String GET_QRINFO_HISTORY = "SELECT DISTINCT profile_id, first_name,last_name,nick_name,company, designation, salutation, picture FROM acnt_profiles ap JOIN acnt_scanned_users ON profile_id = fk_profile_id WHERE ap.fk_event_id=? AND first_name || last_name != '' AND ap.status = 'A' AND searchable = 'Y' ORDER BY acnt_scanned_users.modified DESC";

    /**
     * Unlike GET_PIN, this returns the pin only while the profile is active and belongs to the
     * given event.
     */
    private static final String GET_SCANNED_VALUE = "SELECT pin FROM acnt_profiles WHERE profile_id = ? AND status = 'A' AND fk_event_id = ? ";
	/**
	 * getBasicProfile and getProfile read columns 0 to 9 by position, so the column order here
	 * must match their setter calls.
	 */
	private static final String GET_PROFILE = "SELECT salutation,first_name,last_name,nick_name,picture,birth_date,company,designation,website,searchable FROM acnt_profiles WHERE profile_id = ?";
	/**
	 * The string ends inside an open WHERE clause with a trailing space so getProfile can append
	 * the public filter and the ORDER BY clause.
	 */
	private static final String GET_CONTACTS = "SELECT fk_field_type_id,contact_type,value,public, contact_id FROM acnt_profile_contacts WHERE fk_profile_id = ? AND status='A' ";
	private static final String GET_MY_PROFILE_STATUS = "SELECT status, lock_status FROM acnt_profiles WHERE profile_id = ?";
	/**
	 * The scalar subquery also binds the profile id, so callers pass the same id twice; SQLite
	 * returns the first row of the ordered subquery, which is the newest value with that field
	 * type, aliased as phone.
	 */
	private static final String GET_PROFILE_FOR_HELP = "SELECT first_name,last_name, (SELECT value FROM acnt_profile_contacts WHERE fk_profile_id = ? AND fk_field_type_id = 3 ORDER BY created DESC) AS phone FROM acnt_profiles WHERE profile_id = ?";
	// for profile basic section - firstname,lastname,salutation,nickname,company,title, searchable - update or insert
	private static final String UPDATE_BASIC_FEW = "INSERT OR REPLACE INTO acnt_profiles (profile_id,salutation,first_name,last_name,nick_name,company,designation,searchable) VALUES (?,?,?,?,?,?,?,?)";

	/**
	 * The column order differs from the argument order of updateProfilePermision, which binds the
	 * permission id first and the row's own id third.
	 */
	private static final String UPDATE_PROFILE_PERMISSION = "INSERT OR REPLACE INTO acnt_profile_permissions(fk_permission_id,from_profile_id,acnt_profile_permission_id,for_profile_id,status)VALUES (?,?,?,?,?) ";

	/**
	 * Status "C" marks a connected friend, as passed by parseQrConnectResponse.
	 */
	private static final String INSERT_NEW_CONECTION_MANUALLY = "INSERT OR REPLACE into acnt_my_connections (fk_friend_id, status) values(?,?)";

	private static final String GET_PIN = "SELECT pin FROM acnt_profiles WHERE profile_id = ?";
	private static final String GET_NICK_NAME = "SELECT first_name,last_name,nick_name FROM acnt_profiles WHERE profile_id = ?";
	/**
	 * getFieldSettings reads these twelve columns by position; note that show_value is index 8 and
	 * show_label index 9.
	 */
	public static final String GET_FIELDS_VISIBILITY = "SELECT field_id,field_ref_id,field_label,is_req,show_on_device,allow_add_more,min_values,sort_order,show_value,show_label,fk_field_type_id,only_for_admin FROM acnt_profile_fields_settings WHERE fk_event_id=? AND status = 'A' ORDER BY sort_order ";
    /**
     * The LEFT JOIN keeps data rows that have no matching field setting; for those, type, label,
     * show_value and show_label come back null.
     */
    private static final String GET_ADMIN_FIELDS_DATA_1 = "SELECT data_id, value, public,fk_field_type_id,field_label,show_value,show_label,fk_field_id FROM acnt_profile_admin_fields_data AS data LEFT JOIN acnt_profile_fields_settings ON field_id = fk_field_id  WHERE fk_profile_id=? AND fk_field_id=? ORDER BY data.sort_order";
    /**
     * No field, event or profile filter is applied, so this returns every active option row in the
     * table.
     */
    private static final String GET_ADMIN_OPTION_TEXT_ALL = "SELECT option_text from acnt_profile_admin_fields_options where status='A' ORDER BY sort_order ";
    /**
     * The id is column 0 and the text column 1; the getOptionText overloads build each LabelValue
     * as (text, id).
     */
    private static final String GET_ADMIN_OPTION_TEXT = "SELECT field_options_id,option_text FROM acnt_profile_admin_fields_options WHERE fk_admin_field_id= ? AND status='A' ORDER BY sort_order ";
    /**
     * Rows whose show_on_device is 'H' are left out, so the list holds only the fields shown on
     * the device.
     */
    public static final String GET_FIELDS_ORDER = "SELECT field_ref_id,field_id,fk_field_type_id,only_for_admin FROM acnt_profile_fields_settings WHERE fk_event_id=? AND status = 'A' AND show_on_device != 'H' ORDER BY sort_order ";
    /**
     * return the profile ID and profile name for the current event
     */
    public static HashMap<Integer, String> getProfileHashMap() {
        Cursor cursor = null;
        HashMap<Integer, String> hp = new HashMap<Integer, String>();
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_PROFILE_HASHMAP,
                    new String[] { EventEdgeApplication.EVENT_ID });

            if (cursor.moveToFirst()) {
                do {
                    // Each id is parsed as an int; a non-numeric id throws, the catch prints it
                    // and the map returned holds only the rows read before that one. A repeated id
                    // overwrites the earlier name.
                    hp.put(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return hp;
    }

    /**
     * Returns null when the current PROFILE_ID has no row or the query fails; contacts are not
     * loaded here, unlike getProfile.
     */
    public static ProfileVO getBasicProfile() {
		Cursor cur = null;
		ProfileVO vo = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cur = db.rawQuery(GET_PROFILE,
					new String[] { EventEdgeApplication.PROFILE_ID });
			if (cur.moveToFirst()) {
				vo = new ProfileVO();
				// The id comes from the static PROFILE_ID that was bound to the query, not from a
				// column of the row.
				vo.setProfileId(EventEdgeApplication.PROFILE_ID);
				vo.setSalutation(cur.getString(0));
				vo.setFirstName(cur.getString(1));
				vo.setLastName(cur.getString(2));
				vo.setNickName(cur.getString(3));
				vo.setPicture(cur.getString(4));
				vo.setBirthDate(cur.getString(5));
				vo.setCompany(cur.getString(6));
				vo.setDesignation(cur.getString(7));
				vo.setWebsite(cur.getString(8));
				vo.setSearchable(cur.getString(9));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return vo;
    }

    /**
     * Returns an empty JSONObject when no profile row exists or the query fails, never null.
     */
    public static JSONObject getProfileForHelp() {
        Cursor cur = null;
        JSONObject vo = new JSONObject();
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(GET_PROFILE_FOR_HELP, new String[] {
                    EventEdgeApplication.PROFILE_ID, EventEdgeApplication.PROFILE_ID });

            if (cur.moveToFirst()) {
                // Java string concatenation turns a null part into the text "null", so a missing
                // last name gives for example "Ann null".
                vo.put("name", cur.getString(0) + " " + cur.getString(1));
                // org.json removes the key when put is given a null value, so a profile without
                // that contact has no "phone" entry at all.
                vo.put("phone", cur.getString(2));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return vo;
    }

    /**
     * Runs two queries: the profile row first, then its active contacts only if the profile
     * exists. Returns null when the profile is missing or the first query fails.
     */
    public static ProfileVO getProfile(String profileID, boolean showPrivate) {

        Cursor cur = null;
        ProfileVO vo = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

            StringBuffer query = new StringBuffer(GET_PROFILE);

            cur = db.rawQuery(query.toString(), new String[] { profileID });
            if (cur.moveToFirst()) {
                vo = new ProfileVO();
                vo.setProfileId(profileID);
                vo.setSalutation(cur.getString(0));
                vo.setFirstName(cur.getString(1));
                vo.setLastName(cur.getString(2));
                vo.setNickName(cur.getString(3));
                vo.setPicture(cur.getString(4));
                vo.setBirthDate(cur.getString(5));
                vo.setCompany(cur.getString(6));
                vo.setDesignation(cur.getString(7));
                vo.setWebsite(cur.getString(8));
                vo.setSearchable(cur.getString(9));

                query = new StringBuffer(GET_CONTACTS);
                // With showPrivate false, only contacts marked public = 'Y' are read; with true,
                // every active contact is included.
                if (!showPrivate)
                    query.append(" AND public = 'Y'");
                query.append(" ORDER BY fk_field_type_id, sort_order");
                // The first cursor is closed before the variable is reassigned, because the
                // finally block only closes whichever cursor the variable holds at the end.
                DatabaseUtil.closeResource(null, cur);

                cur = db.rawQuery(query.toString(), new String[] { profileID });
                // Stays null, not empty, when the profile has no matching contacts, so callers
                // must check the contact list for null.
                ArrayList<ProfileContactVO> contactList = null;
                if (cur.moveToFirst()) {
                    contactList = new ArrayList<ProfileContactVO>();
                    do {
                        ProfileContactVO contactVO = new ProfileContactVO();
                        contactVO.setFk_field_type_id(cur.getString(0));
                        contactVO.setContact_type(cur.getString(1));
                        contactVO.setValue(cur.getString(2));
                        contactVO.setIspublic(cur.getString(3));
                        contactVO.setContact_id(cur.getString(4));
                        contactList.add(contactVO);
                    } while (cur.moveToNext());
                }
                vo.setContactsList(contactList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return vo;
    }

    /**
     * A null argument writes nothing. optString returns "" for a missing key, so absent fields are
     * stored as empty strings; since REPLACE deletes and reinserts a conflicting row, columns
     * outside this list take their default values on the new row.
     */
    public static void updateBasicFew(JSONObject basic) {

        SQLiteStatement stmt = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

            if (basic != null) {

                stmt = db.compileStatement(UPDATE_BASIC_FEW);
                stmt.bindString(1, basic.optString("profile_id"));
                stmt.bindString(2, basic.optString("salut"));
                stmt.bindString(3, basic.optString("fname"));
                stmt.bindString(4, basic.optString("lname"));
                stmt.bindString(5, basic.optString("nname"));
                stmt.bindString(6, basic.optString("company"));
                stmt.bindString(7, basic.optString("title"));
                stmt.bindString(8, basic.optString("search"));

                stmt.execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(stmt, null);
        }
    }

    /**
     * Does nothing while PROFILE_ID is null or empty, so no statement is compiled before a login
     * has set it.
     */
    public static void updateMyProfilePicture(String imageName) {
        SQLiteStatement stmt = null;
        if (!TextUtils.isEmpty(EventEdgeApplication.PROFILE_ID)) {
            try {
                stmt = DatabaseUtil.getDatabaseInstance().compileStatement(
                        UPDATE_PROFILE_PICTURE);
                stmt.bindString(1, imageName);
                stmt.bindString(2, EventEdgeApplication.PROFILE_ID);
                stmt.execute();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(stmt, null);
            }
        }

    }

    /**
     * Binds the arguments in the SQL column order: permission id, from profile, the row's own
     * permission id, for profile, then the block flag as status.
     */
    public static void updateProfilePermision(String acnt_profile_permission_id,
                                              String from_profile_id, String for_profile_id, int permissionID,
                                              int block) {
        SQLiteStatement stmt = null;
        try {

            stmt = DatabaseUtil.getDatabaseInstance().compileStatement(
                    UPDATE_PROFILE_PERMISSION);
            stmt.bindString(1, String.valueOf(permissionID));
            stmt.bindString(2, from_profile_id);
            stmt.bindString(3, acnt_profile_permission_id);
            stmt.bindString(4, for_profile_id);
            // The int is stored as text, so block 1 becomes "1".
            stmt.bindString(5, "" + block);

            stmt.execute();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(stmt, null);
        }
    }

    /**
     * Removes the event's field settings and admin option rows, then resets the last-modified
     * marker CommonsDAO keeps for each of the two tables and this event.
     */
    public static void clearProfileFieldSettings(final String eventId) {

        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

            db.delete("acnt_profile_fields_settings", "fk_event_id=?",
                    new String[] { eventId });

            db.delete("acnt_profile_admin_fields_options",
                    "fk_event_id=?", new String[] { eventId });

            db.delete("acnt_profile_admin_fields_options",
                    "fk_event_id=?", new String[] { eventId });

            CommonsDAO.resetLastModified("acnt_profile_fields_settings", eventId);

            CommonsDAO.resetLastModified("acnt_profile_admin_fields_options", eventId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every profile row of the event, including the logged-in user's own row.
     */
    public static void clearProfileData(final String eventId) {

        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

            db.delete("acnt_profiles", "fk_event_id=?",
                    new String[] { eventId });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty where clause with null arguments deletes every row of the table, regardless of
     * event.
     */
    public static void clearCompletedTask() {

        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

            db.delete("gmfn_completed_tasks", "", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getMyName() {
        return getName(EventEdgeApplication.PROFILE_ID);
    }

    /**
     * Returns "" when the profile has no row or the query fails. Otherwise returns the trimmed
     * full name, or the nick name when that is null or blank; for example first "Ann" with last
     * NULL gives a null full name, so the nick name is returned, which may itself be null.
     */
    public static String getName(String profileId) {
        String name = "";
        Cursor cur = null;
        try {

            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(GET_NAME, new String[] { profileId });
            if (cur.moveToFirst()) {
                name = cur.getString(0);
                if (name != null && !TextUtils.isEmpty(name.trim()))
                    name = name.trim();
                else
                    name = cur.getString(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return name;
    }

    /**
     * Returns true only when the row exists and its status is "D" or its lock_status is "L",
     * compared without case. A missing row or a failed query returns false; the finally block
     * still closes the cursor after the early returns.
     */
    public static boolean isMyProfileDeleted(String profileId) {
        boolean status = true;
        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(GET_MY_PROFILE_STATUS, new String[] { profileId });
            if (cur.moveToFirst()) {
                String dbStatus = cur.getString(0);
                String dbLockStatus = cur.getString(1);

                if (!TextUtils.isEmpty(dbStatus) && dbStatus.equalsIgnoreCase("D"))
                    return status;

                if (!TextUtils.isEmpty(dbLockStatus) && dbLockStatus.equalsIgnoreCase("L"))
                    return status;

                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return false;
    }

    /**
     * Returns first_name if it is non-blank, otherwise last_name, otherwise nick_name, untrimmed;
     * it returns "" when no row exists and may return null when all three are missing.
     */
    public static String getNickName(String profileId) {
        String name = "";
        Cursor cur = null;
        try {

            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(GET_NICK_NAME, new String[] { profileId });
            if (cur.moveToFirst()) {
                name = cur.getString(0);
                if (name == null || TextUtils.isEmpty(name.trim())) {
                    name = cur.getString(1);
                    if (name == null || TextUtils.isEmpty(name.trim())) {
                        name = cur.getString(2);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return name;
    }

    /**
     * Returns null when the current profile has no row or its pin column is NULL.
     */
    public static String getMyPin() {
        String pin = null;
        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

            cur = db.rawQuery(GET_PIN,
                    new String[] { EventEdgeApplication.PROFILE_ID });
            if (cur.moveToFirst()) {
                pin = cur.getString(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return pin;
    }

    /**
     * @param status
     *            connection status, C => connected
     * @param friendProfileId
     */
    public static void updateMyConnections(String status, String friendProfileId) {

        // The status check runs before the try block, so status must not be null or the call
        // throws to the caller.
        if (status.equals("C")) {
            // One "ConnectionNum" event is logged to Flurry and to AnalyticsUtil for each side of
            // the connection; the map is cleared and reused for the friend's id.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("profile_id", EventEdgeApplication.PROFILE_ID);

            FlurryAgent
                    .logEvent("ConnectionNum", map);
            AnalyticsUtil.logEvent("ConnectionNum", map);

            map.clear();
            map.put("profile_id", friendProfileId);

            FlurryAgent
                    .logEvent("ConnectionNum", map);
            AnalyticsUtil.logEvent("ConnectionNum", map);
        }
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

            // The row is written whatever the status, so a non-"C" status still updates the
            // connection row, only without analytics.
            db.execSQL(INSERT_NEW_CONECTION_MANUALLY, new String[] {
                    friendProfileId, status });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***************************** parser **********************************************************************/

    public static String parseQrConnectResponse(final JSONObject jsonObjectResult) {
        String friendId = null;

        // optString yields "" for a missing "method", so only an explicit "I" skips saving the
        // connection.
        if (!jsonObjectResult.optString("method").equals("I")) {
            // The null fallback makes a missing friend id return null to the caller instead of an
            // empty string.
            friendId = jsonObjectResult.optString("friend_profile_id", null);

            if (!TextUtils.isEmpty(friendId)) {
                updateMyConnections("C", String.valueOf(friendId));
                // Runs only after the connection has been saved as "C", passing the friend id and
                // "1" to NotificationDAO.
                NotificationDAO.changeNotificationVisibility(friendId, "1");
            }
        }
        return friendId;
    }

    /**
     * Sets the static PROFILE_ID that most methods here query with, then persists it under the
     * "profileid" key scoped to the event id.
     */
    public static void saveLoggedInProfileIdForEvent(String profileId,
                                                     String eventId) {

        EventEdgeApplication.PROFILE_ID = profileId;

        EventPreferenceUtil.savePreference("profileid", profileId,
                String.valueOf(eventId));
    }

    /**
     * True only when an active row exists and its searchable value is "Y" in any case; a NULL
     * searchable makes equalsIgnoreCase throw, which the catch turns into false.
     */
    public static boolean isProfileSearchable(String attendeeId) {
        boolean status = true;
        Cursor cur = null;
        try {

            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(IS_MY_PROFILE_SEARCHABLE, new String[] { attendeeId });
            if (cur.moveToFirst()) {
                if (cur.getString(0).equalsIgnoreCase("Y"))
                    return status;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return false;
    }

    private static final String IS_MY_PROFILE_SEARCHABLE = "SELECT searchable FROM acnt_profiles WHERE profile_id = ? AND status = 'A'";

    // ----------------------------------------- Profile field settings
    // ----------------------------------------
    public static boolean toBoolean(String strYesNo) {
        // Null, empty and any value other than "Y" (in any case) map to false.
        return !TextUtils.isEmpty(strYesNo) && strYesNo.equalsIgnoreCase("Y");
    }

    /**
     * Keyed by field_id, so a repeated id keeps the last row. SparseArray iterates in ascending
     * key order, not by sort_order; the order is kept in each value's sortOrder instead.
     */
    public static SparseArray<FieldSettingVO> getFieldSettings(String eventId) {
        SparseArray<FieldSettingVO> settings = new SparseArray<FieldSettingVO>();

        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(GET_FIELDS_VISIBILITY, new String[] { eventId });

            if (cur.moveToFirst()) {
                do {
                    FieldSettingVO vo = new FieldSettingVO();
                    vo.setFieldId(cur.getInt(0));
                    vo.setFieldRefId(cur.getInt(1));
                    vo.setFieldLabel(cur.getString(2));
                    vo.setRequired(toBoolean(cur.getString(3)));
                    vo.setShowOnDevice(cur.getString(4));
                    vo.setAllowAddMore(toBoolean(cur.getString(5)));
                    vo.setMinAdd(cur.getInt(6));
                    vo.setSortOrder(cur.getInt(7));
                    // Indices 9 and 8 follow the query's column order, show_value then show_label,
                    // so the setters read them crosswise.
                    vo.setShowLabel(toBoolean(cur.getString(9)));
                    vo.setShowValue(toBoolean(cur.getString(8)));
                    vo.setFieldTypeId(cur.getString(10));
                    vo.setOnlyForAdmin(toBoolean(cur.getString(11)));
                    settings.put(cur.getInt(0), vo);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return settings;
    }

    /**
     * Returns an empty list, never null, when there are no options or the query fails.
     */
    public static ArrayList<String> getAllOptionText() {
        Cursor cur = null;
        ArrayList<String> list = new ArrayList<String>();
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(GET_ADMIN_OPTION_TEXT_ALL, null);

            if (cur.moveToFirst()) {
                do {
                    list.add(cur.getString(0));
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return list;
    }

	/**
	 * Keeps the query's sort_order sequence in a list and fills only the id, reference id, type
	 * and admin flag; every other setting on these objects is left unset.
	 */
	public static ArrayList<FieldSettingVO> getFieldSettingsOrder(
			final String eventId) {
		Cursor cur = null;
		ArrayList<FieldSettingVO> list = new ArrayList<FieldSettingVO>();
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cur = db.rawQuery(GET_FIELDS_ORDER, new String[] { eventId });

			if (cur.moveToFirst()) {
				do {
					FieldSettingVO fieldSettingVO = new FieldSettingVO();
					// Column 1 is field_id and column 0 is field_ref_id, the reverse of
					// GET_FIELDS_ORDER's column order.
					fieldSettingVO.setFieldId(cur.getInt(1));
					fieldSettingVO.setFieldRefId(cur.getInt(0));
					fieldSettingVO.setFieldTypeId(cur.getString(2));
					fieldSettingVO.setOnlyForAdmin(toBoolean(cur.getString(3)));
					list.add(fieldSettingVO);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cur);
		}
		return list;
	}

    /**
     * Returns null when the field has no active options or the query fails. The array is sized
     * from the row count and the loop steps the cursor once per slot, so slot i holds row i.
     */
    public static LabelValue[] getOptionText(int fieldId) {
        Cursor cursor = null;
        LabelValue[] data = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_ADMIN_OPTION_TEXT, new String[] { String
                    .valueOf(fieldId) });
            if (cursor.moveToFirst()) {
                data = new LabelValue[cursor.getCount()];
                cursor.moveToFirst();
                for (int i = 0; i < data.length; i++) {
                    data[i] = new LabelValue(cursor.getString(1),
                            cursor.getString(0));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return data;
    }

    /**
     * Slot 0 always holds the default option with value "-1", so three options give an array of
     * length 4 with the options in slots 1 to 3.
     */
    public static LabelValue[] getOptionText(int fieldId, String defaultOption) {
        Cursor cursor = null;
        LabelValue[] data = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_ADMIN_OPTION_TEXT, new String[] { String
                    .valueOf(fieldId) });
            if (cursor.moveToFirst()) {
                data = new LabelValue[cursor.getCount() + 1];
                data[0] = new LabelValue(defaultOption, "-1");
                cursor.moveToFirst();
                for (int i = 1; i < data.length; i++) {
                    data[i] = new LabelValue(cursor.getString(1),
                            cursor.getString(0));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        // Guarantees a non-null result: with no options or a failed query the caller still gets
        // the single default entry.
        if (data == null) {
            data = new LabelValue[1];
            data[0] = new LabelValue(defaultOption, "-1");
        }
        return data;
    }

    /**
     * Each option becomes a map with a "label" key for the text and a "value" key for the id. The
     * result is empty when there are no options, and null only if obtaining the database or
     * running the query fails before the list is created.
     */
    public static List<? extends Map<String, ?>> getAdminFieldSpinnerOptions(
            String fieldId) {
        Cursor cursor = null;
        ArrayList<Map<String, String>> data = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_ADMIN_OPTION_TEXT,
                    new String[] { fieldId });
            data = new ArrayList<Map<String, String>>();
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("label", cursor.getString(1));
                    map.put("value", cursor.getString(0));
                    data.add(map);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return data;
    }

    /**
     * Returns null, not an empty list, when the profile has no data for that admin field or the
     * query fails.
     */
    public static ArrayList<AdminFieldsVO> getAdminFiledData(String profileId,
                                                             int adminFieldId) {
        Cursor cur = null;
        ArrayList<AdminFieldsVO> admiArrayList = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(GET_ADMIN_FIELDS_DATA_1, new String[] {
                    profileId, String.valueOf(adminFieldId) });
            if (cur.moveToFirst()) {
                admiArrayList = new ArrayList<AdminFieldsVO>(cur.getCount());
                cur.moveToFirst();
                do {
                    AdminFieldsVO adminFieldsVO = new AdminFieldsVO();
                    adminFieldsVO.setData_id(cur.getString(0));
                    adminFieldsVO.setValue(cur.getString(1));
                    adminFieldsVO.setIsPublic(toBoolean(cur.getString(2)));
                    adminFieldsVO.setFkFieldTypeId(cur.getString(3));
                    adminFieldsVO.setLabel(cur.getString(4));
                    adminFieldsVO.setShowValue(toBoolean(cur.getString(5)));
                    adminFieldsVO.setShowLabel(toBoolean(cur.getString(6)));
                    adminFieldsVO.setFkfieldId(cur.getInt(7));

                    admiArrayList.add(adminFieldsVO);

                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return admiArrayList;
    }

    /**
     * True as soon as at least one active profile in the current event has this pin; false on no
     * match or any error.
     */
    public static boolean isValidQRCode(String scannedCode) {

        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(VALID_SCANNED_CODE, new String[] {
                    scannedCode, EventEdgeApplication.EVENT_ID });
            if (cur.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return false;
    }

    /**
     * Returns the profile id of the first matching row, or 0 when nothing matches or the query
     * fails; a stored id of 0 is also reported as 0.
     */
    public static int getProflieInfoFORCode(String scannedCode) {

        int profileID = 0;
        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(VALID_SCANNED_CODE, new String[] {
                    scannedCode, EventEdgeApplication.EVENT_ID });
            if (cur.moveToFirst() && cur.getInt(0) != 0) {
                profileID = cur.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }

        return profileID;
    }

    /**
     * Returns "" when the profile is inactive, belongs to another event, has an empty pin or the
     * query fails.
     */
    public static String getMyQRCode(String profileId) {
        String code = "";
        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(
                    GET_SCANNED_VALUE,
                    new String[] { profileId, EventEdgeApplication.EVENT_ID });
            if (cur.moveToFirst() && !TextUtils.isEmpty(cur.getString(0))) {
                code = cur.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return code;
    }

    /**
     * Reads rows by count rather than by moveToNext's result; column 0, the profile id, is
     * selected but not copied into each ProfileVO.
     */
    public static ArrayList<ProfileVO> getQRHistory() {
        ArrayList<ProfileVO> list = new ArrayList<ProfileVO>();
        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(GET_QRINFO_HISTORY,
                    new String[] { EventEdgeApplication.EVENT_ID });

            ProfileVO vo;
            int count = cur.getCount();
            if (count > 0) {
                cur.moveToFirst();
                for (int i = 0; i < count; i++) {
                    vo = new ProfileVO();
                    vo.setFirstName(cur.getString(1));
                    vo.setLastName(cur.getString(2));
                    vo.setNickName(cur.getString(3));
                    vo.setCompany(cur.getString(4));
                    vo.setDesignation(cur.getString(5));
                    vo.setSalutation(cur.getString(6));
                    vo.setPicture(cur.getString(7));
                    list.add(vo);

                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return list;
    }

    /**
     * Null where clause and arguments delete the scan history of every event, not just the current
     * one.
     */
    public static void clearQRData() {
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            db.delete("acnt_scanned_users", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a scan of the given profile in the current event, stamped with ScheduleDAO's server
     * time and status "A". Only DbException is caught here; other exceptions reach the caller.
     */
    public static final void saveMyQRHistoryQuick(String profileID) {
        SQLiteStatement stmt = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            stmt = db.compileStatement(INSERT_QRINFO_HISTORY);
            stmt.bindString(1, profileID);
            stmt.bindString(2, ScheduleDAO.getServerCurrentTime());
            stmt.bindString(3, "A");
            stmt.bindString(4, EventEdgeApplication.EVENT_ID);

            stmt.execute();

        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(stmt, null);
        }
    }

    /**
     * One compiled statement is reused for every element; entries that are not JSON objects are
     * skipped, and each row's profile, time, status and event come from the element itself.
     */
    public static final void saveMyQRHistory(final JSONArray array,
                                             String profileId, String eventId) {
        JSONObject obj;
        SQLiteStatement stmt = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            stmt = db.compileStatement(INSERT_QRINFO_HISTORY);

            for (int i = 0; i < array.length(); i++) {

                obj = array.optJSONObject(i);

                if (obj != null) {

                    stmt.bindString(1, obj.optString("fk_profile_id"));
                    stmt.bindString(2, obj.optString("modified"));
                    stmt.bindString(3, obj.optString("status"));
                    stmt.bindString(4, obj.optString("fk_event_id"));

                    stmt.execute();
                    // Clearing the bindings after each execute readies the compiled statement for
                    // the next element.
                    stmt.clearBindings();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(stmt, null);
        }
    }

    private static final String GET_FEATURE_ID_OF_ATTENDEE = "SELECT fk_feature_id FROM acnt_profiles WHERE profile_id = ? ";

    /**
     * Returns 26 when the profile has no row or the query fails, and also when the stored feature
     * id is 0.
     */
    public static int getAttendeeFeatureId(String profileId) {
        int featureId = 26; // default feature id
        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(GET_FEATURE_ID_OF_ATTENDEE,
                    new String[] { profileId });

            if (cur.moveToFirst()) {
                featureId = cur.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return (featureId == 0) ? 26 : featureId;
    }

}
