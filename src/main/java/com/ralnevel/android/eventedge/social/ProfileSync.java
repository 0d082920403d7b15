/*
 * Pulls profile-related sync payloads from the server through AccountsAPI and writes them into
 * local SQLite tables, mostly with INSERT OR REPLACE statements. Each fetch method makes one API
 * call and hands the resulting JSONObject to saveProfile. saveProfile looks for known keys and
 * routes each section to an insert, delete or DAO helper, then records a last-modified marker for
 * the table it touched. Instance helpers use the shared db field opened in the constructor, while
 * the static helpers open or receive a database themselves. Admin permissions aimed at the
 * signed-in profile are also copied into shared preferences as block flags.
 */
package com.ralnevel.android.eventedge.social;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.messageboard.MsgBoardDAO;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.OneSignalUtil;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to one event, and optionally to one profile, for its whole life; every
 * helper that writes an event or profile id falls back to these fields.
 */
public class ProfileSync {

    /**
     * profileId stays null when the one-argument constructor is used, and insertContacts and
     * insertAdminFieldsData use it as their fallback owner id.
     */
    private String eventId, profileId;
    /**
     * When true, an admin permission with id 5 found in the payload does not raise the
     * force_logout event preference; see checkAdminBlockPermision.
     */
    private final boolean initialSync;

    public ProfileSync(String eventId) {
        this(eventId, null);
    }

    public ProfileSync(String eventId, String profileId) {
        this(eventId, profileId, false);
    }

    /**
     * The database handle is fetched once here and reused by every instance helper that reads the
     * db field.
     */
    public ProfileSync(String eventId, String profileId, boolean initialSync) {
        this.eventId = eventId;
        this.profileId = profileId;
        this.initialSync = initialSync;

        // If DbException is thrown, db stays null, and each instance helper's compileStatement
        // call then throws inside that helper's own try block, which prints the error and writes
        // no rows.
        try {
            db = DatabaseUtil.getDatabaseInstance();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Java runs this field initializer before the constructor body, so the null here cannot
     * overwrite the handle the constructor assigns.
     */
    private SQLiteDatabase db = null;

    /**
     * updateChangeDate is passed straight to saveProfile, so a caller can store a full snapshot
     * without moving the profiles, contacts, admin-data, permissions or chat last-modified
     * markers.
     */
    public void fetchAll(boolean updateChangeDate) {
        try {
            JSONObject res = AccountsAPI.syncAllProfile(eventId);
            saveProfile(res, updateChangeDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request carries the stored last-modified values for the field settings and admin field
     * options tables, plus the selected language. The server can then answer with only the changed
     * rows, and saveProfile stores them with updateChangeDate forced to true.
     */
    void syncAndSaveProfileFieldSettings() {
        try {
            JSONObject requestJson = AccountsAPI.getEERequestJSONObject();
            requestJson
                    .put("acnt_profile_fields_settings", CommonsDAO.getModified("acnt_profile_fields_settings", eventId))
                    .put("acnt_profile_admin_fields_options", CommonsDAO.getModified("acnt_profile_admin_fields_options", eventId))
                    .put("lang_id", LanguagesDAO.getSelectedLanguage(eventId));
            JSONObject responseObject = AccountsAPI.getResponseFromWebservice("syncAllProfileInfo", requestJson);
            saveProfile(responseObject, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The messages payload goes through the same saveProfile dispatch, so only the keys present in
     * the response are written.
     */
    public void fetchMessages() {
        try {
            JSONObject res = AccountsAPI.syncMessages(eventId);
            saveProfile(res, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Private records arrive under "private_records" and are stored by
     * CommonsDAO.insertAppUsersData inside saveProfile.
     */
    public void fetchPrivateRecords() {
        try {
            JSONObject res = AccountsAPI.syncPrivateRecords(eventId);
            saveProfile(res, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null payload is ignored. All sections share one try block, so an exception that escapes
     * one section skips every later section and the final OneSignal call. Most insert helpers
     * catch their own errors, so the usual escapes come from the CommonsDAO and DAO calls,
     * deleteData and checkAdminBlockPermision.
     */
    public void saveProfile(JSONObject profile, boolean updateChangeDate) {
        if (profile != null) {
            try {
                // "profile" can be either an array or a single object. Only the array form goes
                // through insertBasics and can update the acnt_profiles last-modified marker; the
                // object form uses insertBasic and never touches the marker.
                JSONArray basics = profile.optJSONArray("profile");
                if (basics != null) {
                    insertBasics(basics);
                    if (updateChangeDate) {
                        CommonsDAO.updateLastModified("acnt_profiles", eventId);
                    }
                } else {
                    JSONObject basic = profile.optJSONObject("profile");
                    if (basic != null) {
                        insertBasic(basic);
                    }
                }

                // An empty but present contacts array still updates the last-modified marker when
                // updateChangeDate is set, because insertContacts itself skips empty input.
                JSONArray contacts = profile.optJSONArray("contacts");
                if (contacts != null) {
                    insertContacts(contacts);
                    if (updateChangeDate) {
                        CommonsDAO.updateLastModified("acnt_profile_contacts", eventId);
                    }
                }

                // Deletions run after the inserts, so an id that appears in both "contacts" and
                // "contacts_deleted" ends up removed.
                JSONArray deletedContacts = profile.optJSONArray("contacts_deleted");
                if (deletedContacts != null && deletedContacts.length() > 0) {
                    deleteData("acnt_profile_contacts", "contact_id", deletedContacts);
                }

                JSONArray adminFieldsData = profile.optJSONArray("admin_fields_data");
                if (adminFieldsData != null) {
                    insertAdminFieldsData(adminFieldsData);
                    if (updateChangeDate) {
                        CommonsDAO.updateLastModified("acnt_profile_admin_fields_data", eventId);
                    }
                }

                JSONArray deletedAdminFieldData = profile.optJSONArray("admin_fields_data_deleted");
                if (deletedAdminFieldData != null && deletedAdminFieldData.length() > 0) {
                    deleteData("acnt_profile_admin_fields_data", "data_id", deletedAdminFieldData);
                }

                // This section updates its last-modified marker even when updateChangeDate is
                // false, unlike the profile, contacts, admin data, permissions and chat sections.
                JSONArray adminFieldsoptions = profile.optJSONArray("acnt_profile_admin_fields_options");
                if (adminFieldsoptions != null) {
                    insertAdminFieldsOptions(adminFieldsoptions);
                    CommonsDAO.updateLastModified("acnt_profile_admin_fields_options", eventId);
                }

                // Permissions are stored in the table first and then checked for admin blocks. A
                // non-numeric fk_permission_id in an admin entry for this profile throws out of
                // checkAdminBlockPermision and ends the rest of saveProfile.
                JSONArray pofile_permision = profile.optJSONArray("permissions");
                if (pofile_permision != null) {
                    insertProfilePermision(pofile_permision, db);
                    checkAdminBlockPermision(pofile_permision, eventId, initialSync);
                    if (updateChangeDate) {
                        CommonsDAO.updateLastModified("acnt_profile_permissions", eventId);
                    }
                }

                JSONArray event_chat_msg = profile.optJSONArray("event_chat_messages");
                if (event_chat_msg != null) {
                    insertEventChatMessage(event_chat_msg);
                    if (updateChangeDate) {
                        CommonsDAO.updateLastModified("event_chat_messages", eventId);
                    }
                }

                // Geofencing and beacon payloads share one message writer,
                // MsgBoardDAO.updateGeofecneMessage. Their "modified" values are kept as per-event
                // preferences rather than in the last-modified table.
                JSONObject event_geofencing_users = profile.optJSONObject("event_geofencing_users");
                if (event_geofencing_users != null) {
                    if (event_geofencing_users.has("messages")) {
                        JSONArray arr = event_geofencing_users.optJSONArray("messages");
                        MsgBoardDAO.updateGeofecneMessage(arr);
                    }
                    if (event_geofencing_users.has("modified")) {
                        EventPreferenceUtil.savePreference("event_geofencing_users", event_geofencing_users.optString("modified"), eventId);
                    }
                }

                JSONObject beacon_users = profile.optJSONObject("beacon_users");
                if (beacon_users != null) {
                    if (beacon_users.has("messages")) {
                        JSONArray arr = beacon_users.optJSONArray("messages");
                        MsgBoardDAO.updateGeofecneMessage(arr);
                    }
                    if (beacon_users.has("modified")) {
                        EventPreferenceUtil.savePreference("beacon_users", beacon_users.optString("modified"), eventId);
                    }
                }

                // From here on, a section is written and its marker updated only when its array is
                // non-empty, whatever updateChangeDate says.
                JSONArray privateRecordsArray = profile.optJSONArray("private_records");
                if (privateRecordsArray != null && privateRecordsArray.length() > 0) {
                    CommonsDAO.insertAppUsersData(privateRecordsArray, eventId);
                    CommonsDAO.updateLastModified("app_user", eventId);
                }

                JSONArray my_attendee_groups = profile.optJSONArray("my_attendee_groups");
                if (my_attendee_groups != null && my_attendee_groups.length() > 0) {
                    new ArrayList<>();
                    new JSONObject();
                    CommonsDAO.saveAttendeeGroup(my_attendee_groups);
                    CommonsDAO.updateLastModified("my_attendee_groups", eventId);
                }

                // The settings rows carry their own fk_event_id from the payload, but the marker
                // is saved under this instance's eventId.
                JSONArray profileFields = profile.optJSONArray("acnt_profile_fields_settings");
                if (profileFields != null && profileFields.length() > 0) {
                    insertProfileSettingFileds(profileFields);
                    CommonsDAO.updateLastModified("acnt_profile_fields_settings", eventId);
                }

                // The scan history is tagged with this instance's profileId, which is null when
                // the one-argument constructor is used.
                JSONArray QRCodeData = profile.optJSONArray("acnt_scanned_users");
                if (QRCodeData != null && QRCodeData.length() > 0) {
                    ProfileDAO.saveMyQRHistory(QRCodeData, profileId, eventId);
                    CommonsDAO.updateLastModified("acnt_scanned_users", eventId);
                }

                // This runs after every section has been handled, whenever no exception escaped
                // earlier, even if the payload had none of the keys above.
                OneSignalUtil.sendAndDeleteGroupTags();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One compiled statement is reused for every row. It needs no clearBindings because all 17
     * parameters are bound again for each row. An element that is not an object makes
     * optJSONObject return null, and the following NullPointerException is caught, which ends the
     * loop; rows already executed stay written.
     */
    private void insertBasics(JSONArray basics) {
        if (basics != null && basics.length() > 0) {
            SQLiteStatement stmt = null;
            try {
                if (basics != null) {
                    stmt = db
                            .compileStatement(INSERT_PROFILE);
                    for (int i = 0; i < basics.length(); i++) {
                        JSONObject basic = basics.optJSONObject(i);
                        // optString returns an empty string for a missing key, so absent fields
                        // are stored as "" rather than NULL; status alone defaults to "A".
                        stmt.bindString(1, basic.optString("profile_id"));
                        stmt.bindString(2, basic.optString("salut"));
                        stmt.bindString(3, basic.optString("fname"));
                        stmt.bindString(4, basic.optString("lname"));
                        stmt.bindString(5, basic.optString("nname"));
                        stmt.bindString(6, basic.optString("pic"));
                        stmt.bindString(7, basic.optString("bd"));
                        stmt.bindString(8, basic.optString("company"));
                        stmt.bindString(9, basic.optString("title"));
                        stmt.bindString(10, basic.optString("modified"));
                        stmt.bindString(11, basic.optString("search"));
                        stmt.bindString(12, basic.optString("pin"));
                        stmt.bindString(13, basic.optString("status", "A"));
                        // Unlike insertBasic, this path keeps the event id and the modified value
                        // sent by the server for each row.
                        stmt.bindString(14, basic.optString("fk_event_id"));
                        stmt.bindString(15, basic.optString("lock_status"));
                        stmt.bindString(16, basic.optString("fk_feature_id"));
                        stmt.bindString(17, basic.optString("row_id"));
                        stmt.execute();

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(stmt, null);
            }
        }
    }

    /**
     * The bind indices in insertBasics and insertBasic follow this column order: index 1 is
     * profile_id, index 10 is modified, and index 17 is row_id. A row that conflicts with an
     * existing key is replaced, not duplicated.
     */
    private static final String INSERT_PROFILE = "INSERT OR REPLACE INTO acnt_profiles (profile_id, salutation,"
            + "first_name,last_name,nick_name,picture,birth_date,company,"
            + "designation, modified, searchable, pin, status,fk_event_id, lock_status, fk_feature_id, row_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Opens its own database handle instead of using the db field. A DbException from that call is
     * caught by the outer try, which writes nothing.
     */
    public void insertBasic(JSONObject basic) {
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            SQLiteStatement stmt = null;
            try {
                if (basic != null) {
                    stmt = db
                            .compileStatement(INSERT_PROFILE);
                    stmt.bindString(1, basic.optString("profile_id"));
                    stmt.bindString(2, basic.optString("salut"));
                    stmt.bindString(3, basic.optString("fname"));
                    stmt.bindString(4, basic.optString("lname"));
                    stmt.bindString(5, basic.optString("nname"));
                    stmt.bindString(6, basic.optString("pic"));
                    stmt.bindString(7, basic.optString("bd"));
                    stmt.bindString(8, basic.optString("company"));
                    stmt.bindString(9, basic.optString("title"));
                    // A single-object profile is stored with the fixed Constants.EMPTY_DATE_STR as
                    // its modified value and with this instance's eventId, ignoring any "modified"
                    // or "fk_event_id" in the JSON.
                    stmt.bindString(10, Constants.EMPTY_DATE_STR);
                    stmt.bindString(11, basic.optString("search"));
                    stmt.bindString(12, basic.optString("pin"));
                    stmt.bindString(13, basic.optString("status", "A"));
                    stmt.bindString(14, eventId);
                    stmt.bindString(15, basic.optString("lock_status"));
                    stmt.bindString(16, basic.optString("fk_feature_id"));
                    stmt.bindString(17, basic.optString("row_id"));
                    stmt.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(stmt, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 14 placeholders, matched in order by the bind indices in insertEventChatMessage.
     */
    private static String INSER_CHAT_MESSAGE_QUERY = "INSERT OR REPLACE INTO event_chat_messages " +
            "(message_id,nick_name,udid,post_time,message_text,modified,user_id,source,sync, fk_event_id,status,scheduled_on, img,is_private) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Writes one event_chat_messages row per array element, all owned by this instance's eventId.
     */
    private void insertEventChatMessage(JSONArray fields) {
        if (fields != null && fields.length() > 0) {
            SQLiteStatement stmt = null;
            try {
                stmt = db.compileStatement(INSER_CHAT_MESSAGE_QUERY);
                for (int i = 0; i < fields.length(); i++) {
                    // Bindings are cleared between rows, although every one of the 14 parameters
                    // is bound again below anyway.
                    stmt.clearBindings();
                    JSONObject object = fields.optJSONObject(i);
                    // message_id is bound as a number through optLong, so a missing or non-numeric
                    // id becomes 0, and each such row replaces the same message-0 row.
                    stmt.bindLong(1, object.optLong("message_id"));
                    stmt.bindString(2, object.optString("nick_name"));
                    stmt.bindString(3, ""); // udid
                    stmt.bindString(4, object.optString("post_time"));

                    stmt.bindString(5, object.optString("message_text"));
                    stmt.bindString(6, object.optString("modified"));
                    stmt.bindString(7, "");  // user id
                    stmt.bindString(8, object.optString("source"));
                    stmt.bindString(9, "1");  // sync
                    stmt.bindString(10, eventId);   // event id
                    stmt.bindString(11, object.optString("status"));
                    stmt.bindString(12, object.optString("scheduled_on"));
                    stmt.bindString(13, object.optString("img"));
                    // Messages without an "is_private" key are stored as not private ("0").
                    stmt.bindString(14, object.optString("is_private", "0"));
                    stmt.executeInsert();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(stmt, null);
            }
        }
    }

    private static final String INSERT_ADMIN_FIELDS_OPTIONS = "INSERT OR REPLACE INTO acnt_profile_admin_fields_options" +
            " (field_options_id,fk_admin_field_id,option_text,sort_order,fk_event_id,modified,status)" +
            "VALUES (?,?,?,?,?,?,?)";

    /**
     * Public entry point that writes the options and, only when updateChangeDate is true, moves
     * the options last-modified marker. The saveProfile path instead calls the private overload
     * and always moves the marker.
     */
    public void insertAdminFieldsOptions(JSONArray adminFieldsoptions, boolean updateChangeDate) {
        if (adminFieldsoptions != null) {
            try {
                insertAdminFieldsOptions(adminFieldsoptions);
                if (updateChangeDate) {
                    CommonsDAO.updateLastModified("acnt_profile_admin_fields_options",
                            eventId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getJSONObject throws a JSONException for any element that is not an object. The catch below
     * then stops the loop, leaving earlier rows written and later ones skipped.
     */
    private void insertAdminFieldsOptions(JSONArray fields) {
        if (fields != null && fields.length() > 0) {
            SQLiteStatement statement = null;
            SQLiteStatement deleteStmt = null;
            try {
                statement = db.compileStatement(INSERT_ADMIN_FIELDS_OPTIONS);
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject obj = fields.getJSONObject(i);
                    statement.clearBindings();
                    statement.bindString(1, obj.optString("field_options_id"));
                    statement.bindString(2, obj.optString("fk_admin_field_id"));
                    statement.bindString(3, obj.optString("option_text"));
                    statement.bindString(4, obj.optString("sort_order"));
                    // Options are always stored under this instance's eventId, not an event id
                    // from the payload.
                    statement.bindString(5, eventId);
                    statement.bindString(6, obj.optString("modified"));
                    statement.bindString(7, obj.optString("status"));
                    statement.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(statement, null);
                DatabaseUtil.closeResource(deleteStmt, null);
            }
        }

    }

    /**
     * Maps the payload keys to columns: "id" to field_id, "type" to fk_field_type_id, "order" to
     * sort_order and "required" to is_req. show_label and show_value default to "Y" when absent.
     */
    private void insertAdminFields(JSONArray fields) {
        if (fields != null && fields.length() > 0) {
            SQLiteStatement statement = null;
            SQLiteStatement deleteStmt = null;
            try {
                statement = db.compileStatement(INSERT_ADMIN_FIELDS);
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject obj = fields.getJSONObject(i);
                    statement.clearBindings();
                    statement.bindString(1, obj.optString("id"));
                    statement.bindString(2, obj.optString("type"));
                    statement.bindString(3, obj.optString("label"));
                    statement.bindString(4, obj.optString("order"));
                    statement.bindString(5, obj.optString("required"));
                    statement.bindString(6, obj.optString("modified"));
                    statement.bindString(7, obj.optString("editable"));
                    statement.bindString(8, eventId);
                    statement.bindString(9, obj.optString("status"));
                    statement.bindString(10, obj.optString("show_label", "Y"));
                    statement.bindString(11, obj.optString("show_value", "Y"));
                    statement.bindString(12, obj.optString("only_for_admin"));
                    statement.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(statement, null);
                DatabaseUtil.closeResource(deleteStmt, null);
            }
        }

    }

    /**
     * The field reference is read from "field" when that key exists and otherwise from "field_id".
     * The owner is read from "fk_profile_id" or, when that is empty or missing, from this
     * instance's profileId.
     */
    public void insertAdminFieldsData(JSONArray adminFields) {
        if (adminFields != null && adminFields.length() > 0) {
            SQLiteStatement statement = null;
            SQLiteStatement deleteStmt = null;
            try {
                statement = db.compileStatement(INSERT_ADMIN_DATA);
                for (int i = 0; i < adminFields.length(); i++) {
                    JSONObject obj = adminFields.optJSONObject(i);
                    statement.clearBindings();
                    statement.bindString(1, obj.optString("id"));
                    if (obj.has("field")) {
                        statement.bindString(2, obj.optString("field"));
                    } else {
                        statement.bindString(2, obj.optString("field_id"));
                    }
                    statement.bindString(3, obj.optString("val"));
                    statement.bindString(4, obj.optString("pub"));
                    statement.bindString(5, obj.optString("order"));
                    statement.bindString(6, obj.optString("modified"));
                    String id = obj.optString("fk_profile_id");
                    if (!TextUtils.isEmpty(id)) {
                        statement.bindString(7, id);
                    } else {
                        // With a null profileId, Android's bindString throws
                        // IllegalArgumentException here. The catch below then ends the loop, so
                        // only the rows before it are stored.
                        statement.bindString(7, profileId);
                    }
                    statement.bindString(8, obj.optString("status"));
                    statement.execute();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(statement, null);
                DatabaseUtil.closeResource(deleteStmt, null);
            }
        }
    }

    /**
     * Keys map to columns as "id" to contact_id, "ftype" to fk_field_type_id and "ctype" to
     * contact_type. The owning profile follows the same fk_profile_id-or-profileId fallback as
     * admin data.
     */
    public void insertContacts(JSONArray contacts) {
        if (contacts != null && contacts.length() > 0) {
            SQLiteStatement statement = null;
            SQLiteStatement deleteStmt = null;
            try {
                statement = db.compileStatement(INSERT_CONTACTS);

                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject obj = contacts.optJSONObject(i);
                    statement.clearBindings();
                    statement.bindString(1, obj.optString("id"));
                    statement.bindString(2, obj.optString("ftype"));
                    statement.bindString(3, obj.optString("ctype"));
                    statement.bindString(4, obj.optString("val"));
                    statement.bindString(5, obj.optString("pub"));
                    statement.bindString(6, obj.optString("order"));
                    statement.bindString(7, obj.optString("modified"));
                    String id = obj.optString("fk_profile_id");
                    if (!TextUtils.isEmpty(id)) {
                        statement.bindString(8, id);
                    } else {
                        statement.bindString(8, profileId);
                    }
                    statement.bindString(9, obj.optString("status"));
                    statement.execute();

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(statement, null);
                DatabaseUtil.closeResource(deleteStmt, null);
            }
        }
    }

    /**
     * Nine placeholders, in the order that insertContacts binds them.
     */
    private static final String INSERT_CONTACTS = "INSERT OR REPLACE INTO acnt_profile_contacts (contact_id, fk_field_type_id,contact_type,value,public,sort_order, modified, fk_profile_id,status) VALUES (?,?,?,?,?,?,?,?,?)";
    /**
     * Eight placeholders, in the order that insertAdminFieldsData binds them; data_id is the
     * column deleteData matches for removed admin data.
     */
    private static final String INSERT_ADMIN_DATA = "INSERT OR REPLACE INTO acnt_profile_admin_fields_data (data_id, fk_field_id ,value,public,sort_order,modified, fk_profile_id,status) VALUES (?,?,?,?,?,?,?,?)";

    private static final String INSERT_USER_DATA = "INSERT OR REPLACE INTO acnt_profile_user_fields (field_id, fk_field_type_id,"
            + "lable,value,public,sort_order, modified, fk_profile_id,status) VALUES (?,?,?,?,?,?,?,?,?)";

    /**
     * Twelve placeholders, in the order that insertAdminFields binds them.
     */
    private static final String INSERT_ADMIN_FIELDS = "INSERT OR REPLACE INTO acnt_profile_admin_fields (field_id,"
            + " fk_field_type_id, label, sort_order, is_req, modified, editable, fk_event_id, status, show_label,"
            + " show_value,only_for_admin) "
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Column order matches the bind indices in insertProfilePermision, where index 3 is
     * acnt_profile_permission_id.
     */
    private static final String INSERT_PROFILE_PERMISSION = "INSERT OR REPLACE INTO acnt_profile_permissions" +
            "(fk_permission_id,from_profile_id,acnt_profile_permission_id,for_profile_id,status,modified)" +
            "VALUES (?,?,?,?,?,?) ";

    /**
     * Static, so it takes the database as a parameter; saveProfile passes the instance's db field.
     * Every permission row is stored as sent, with status and modified kept as strings.
     */
    private static void insertProfilePermision(JSONArray permission, SQLiteDatabase db) {
        if (permission != null && permission.length() > 0) {
            SQLiteStatement statement = null;
            try {
                statement = db.compileStatement(INSERT_PROFILE_PERMISSION);
                for (int i = 0; i < permission.length(); i++) {
                    JSONObject obj = permission.optJSONObject(i);
                    statement.clearBindings();
                    statement.bindString(1, obj.optString("fk_permission_id"));
                    statement.bindString(2, obj.optString("from_profile_id"));
                    statement.bindString(3, obj.optString("acnt_profile_permission_id"));
                    statement.bindString(4, obj.optString("for_profile_id"));
                    statement.bindString(5, obj.optString("status"));
                    statement.bindString(6, obj.optString("modified"));
                    statement.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(statement, null);
            }
        }
    }


    /**
     * The table and column names are concatenated into the SQL, so only fixed names should be
     * passed; saveProfile passes constants. For ["12","15"] with acnt_profile_contacts and
     * contact_id, the statement runs twice and deletes contact 12, then contact 15.
     */
    private static void deleteData(String tablename, String fieldName, JSONArray jsonArray) {
        StringBuilder buffer = new StringBuilder();
        SQLiteStatement stmt = null;
        try {

            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            buffer.append("DELETE FROM ").append(tablename).append(" WHERE ").append(fieldName).append(" = ").append("? ");
            stmt = db.compileStatement(buffer.toString());
            // A single compiled DELETE is reused. An element that getString cannot read is skipped
            // by the inner catch, and the loop continues with the next id.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        stmt.bindString(1, jsonArray.getString(i));
                        stmt.execute();
                        stmt.clearBindings();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(stmt, null);
        }
    }

    /**
     * Only entries from the admin ("-1") that target the signed-in profile,
     * EventEdgeApplication.PROFILE_ID, change anything. Entries set by other profiles are left to
     * the permissions table alone.
     */
    private static void checkAdminBlockPermision(JSONArray permissionArr, String eventId, boolean initialSync) {
        if (permissionArr != null && permissionArr.length() > 0) {
            for (int i = 0; i < permissionArr.length(); i++) {
                JSONObject obj = permissionArr.optJSONObject(i);
                // only permissions set by the admin ("-1") for the current profile
                if (obj.optString("from_profile_id").equals("-1")
                        && obj.optString("for_profile_id").equals(EventEdgeApplication.PROFILE_ID)) {
                    // parseInt has no catch here, so a non-numeric id throws NumberFormatException
                    // back into saveProfile.
                    int permission = Integer.parseInt(obj.optString("fk_permission_id"));
                    boolean status = false;
                    // optInt accepts numeric strings, so a status of "1" or 1 sets the flag to
                    // true and any other value, including a missing status, sets it to false.
                    if (obj.optInt("status") == 1) {
                        status = true;
                    }
                    // Ids 1 to 4 each map to one global block flag that takes the entry's status.
                    // Id 5 sets the event's force_logout preference to "1" whatever its status,
                    // unless this is the initial sync. Any other id changes nothing.
                    switch (permission) {
                        case 1:
                            SharedPreferenceUtil.putValue("block_gamification_admin", status);
                            SharedPreferenceUtil.save();
                            break;
                        case 2:
                            SharedPreferenceUtil.putValue("block_connection_admin", status);
                            SharedPreferenceUtil.save();
                            break;
                        case 3:
                            SharedPreferenceUtil.putValue("block_chat_admin", status);
                            SharedPreferenceUtil.save();
                            break;
                        case 4:
                            SharedPreferenceUtil.putValue("block_meeting_admin", status);
                            SharedPreferenceUtil.save();
                            break;
                        case 5:
                            if (!initialSync) {
                                EventPreferenceUtil.savePreference("force_logout", "1", eventId);
                            }
                            break;
                    }
                    // Saves the shared preferences again after every matching entry, including ids
                    // that stored nothing.
                    SharedPreferenceUtil.save();
                }
            }
        }
    }

    /**
     * Fifteen placeholders, in the order that insertProfileSettingFileds binds them.
     */
    private static final String INSERT_PROFILE_FIELDS_SETTINGS = "INSERT OR REPLACE INTO acnt_profile_fields_settings" +
            "(field_id,fk_event_id,field_ref_id,field_label,is_req,show_on_device,allow_add_more,min_values," +
            "sort_order,show_value,show_label,fk_field_type_id,only_for_admin,status,modified)" +
            " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Static and opens its own database handle. Each row keeps the fk_event_id sent in the payload
     * rather than an instance eventId, and an element that is not an object ends the loop through
     * the caught NullPointerException.
     */
    public static void insertProfileSettingFileds(JSONArray fields) {
        if (fields != null && fields.length() > 0) {
            SQLiteStatement statement = null;
            try {
                SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
                statement = db.compileStatement(INSERT_PROFILE_FIELDS_SETTINGS);
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject obj = fields.optJSONObject(i);
                    statement.clearBindings();
                    statement.bindString(1, obj.optString("field_id"));
                    statement.bindString(2, obj.optString("fk_event_id"));
                    statement.bindString(3, obj.optString("field_ref_id"));
                    statement.bindString(4, obj.optString("field_label"));
                    statement.bindString(5, obj.optString("is_req"));
                    statement.bindString(6, obj.optString("show_on_device"));
                    statement.bindString(7, obj.optString("allow_add_more"));
                    statement.bindString(8, obj.optString("min_values"));
                    statement.bindString(9, obj.optString("sort_order"));
                    statement.bindString(10, obj.optString("show_value"));
                    statement.bindString(11, obj.optString("show_label"));
                    statement.bindString(12, obj.optString("fk_field_type_id"));
                    statement.bindString(13, obj.optString("only_for_admin"));
                    statement.bindString(14, obj.optString("status"));
                    statement.bindString(15, obj.optString("modified"));
                    statement.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(statement, null);
            }
        }
    }

}
