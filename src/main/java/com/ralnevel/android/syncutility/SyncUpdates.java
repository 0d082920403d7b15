/*
 * Runs one sync pass for an event as a TimerTask. When not limited to updates, it first pulls
 * query logs and profile data. It then posts per-table modified stamps to the "getUpdates"
 * service, stores each returned array through the DAOs, pages in translated language data, and
 * reports progress to an UpdateListener as integer state codes. A static running flag, checked and
 * set under the class lock, keeps passes from overlapping across all instances. The five-argument
 * constructor limits a pass to the getUpdates part, and parseSyncResponse hands connection and
 * team-request data to insertMyConnection and insertTeamRequest, which also raise notifications
 * and analytics events.
 */
package com.ralnevel.android.syncutility;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.gamification.GamificationDAO;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.NotificationDAO;
import com.ralnevel.android.eventedge.social.ProfileSync;
import com.ralnevel.android.eventedge.survey.SurveyDAO;
import com.ralnevel.android.eventedge.travel.TravelDAO;
import com.ralnevel.android.eventedge.util.AppUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync background task
 */
public class SyncUpdates extends TimerTask {

    /**
     * INSERT OR REPLACE lets a row that conflicts on the table's key overwrite the stored one
     * instead of failing. The placeholders are bound in column order: friend id, status, modified
     * stamp, response flag ("1"/"0"), event id.
     */
    private static final String INSERT_UPDATE_MY_CONNECTION = "INSERT OR REPLACE INTO acnt_my_connections(fk_friend_id, status, modified, response_needed, fk_event_id) VALUES(?,?,?,?,?)";

    // Defines a custom Intent action
    public static final String BROADCAST_ACTION = "com.ralnevel.android.eventedge.SyncUpdates";

    /**
     * State codes sent to UpdateListener.onStateChange; only STATE_START is suppressed by the
     * silent flag, so a silent pass still reports fail, update and done states.
     */
    public static final int STATE_START = 1;
    public static final int STATE_NO_UPDATE = 2;
    public static final int STATE_UPDATED = 3;
    public static final int STATE_FAIL = 4;
    public static final int STATE_DONE = 7;

    /**
     * Sent after the running flag is cleared and just before STATE_DONE, only when syncQuerylogs
     * reported a non-empty query-log array; it can follow STATE_FAIL.
     */
    public final static int STATE_QUERYLOG_UPDATED = 6;

    /**
     * Shared by every instance; it is set inside the class lock and cleared in run's finally block
     * without the lock, and volatile makes that clear visible to the next timer thread.
     */
    private static volatile boolean running = false;

    private final Context context;

    /**
     * eventId and profileId are copied once at construction, so later changes to the application's
     * ids do not affect a pass already scheduled.
     */
    private String eventId;
    private UpdateListener listener = null;
    private String profileId;
    private boolean silent;

    /**
     * Stays false for the three-argument constructor, which runs the query-log and profile steps;
     * only the five-argument constructor sets it.
     */
    private boolean callOnlyGetUpdates;

    /**
     * Takes the event and profile ids from the application's current EVENT_ID and PROFILE_ID and
     * runs a full pass.
     */
    public SyncUpdates(final Context context, final UpdateListener listener, final boolean silent) {
        this.context = context;
        this.listener = listener;
        this.silent = silent;
        this.eventId = EventEdgeApplication.EVENT_ID;
        this.profileId = EventEdgeApplication.PROFILE_ID;
    }

    /**
     * Uses the given ids and marks the task to skip query logs, profile fetch and the settings
     * refresh, running only the getUpdates request.
     */
    public SyncUpdates(final Context context, final UpdateListener listener, final boolean silent,
                       final String eventId, final String profileId) {
        this.context = context;
        this.listener = listener;
        this.silent = silent;
        this.eventId = eventId;
        this.profileId = profileId;
        this.callOnlyGetUpdates = true;
    }

    /**
     * The single-argument form carries the STATE_* codes; the two-argument form is used by
     * insertMyConnection with STATE_UPDATED and the friend's profile id when a connection is
     * established.
     */
    public interface UpdateListener {
        void onStateChange(int state);
        void onStateChange(int state, String extra);
    }

    @Override
    public void run() {

        // Checking and setting under the class lock means two timers firing together cannot both
        // see false and start overlapping passes.
        synchronized (SyncUpdates.class) {
            if (running) {
                // A pass skipped here sends no callback at all, not even STATE_DONE.
                return;
            } else {
                running = true;
            }
        }

        // Always true in this class; it is passed both to the base-url reload and to ProfileSync.
        boolean syncInBackGround = true;

        boolean isQuerlogUpdated = false;
        try {

            // The base-url reload runs only when the listener is a DashBoardActivity, since the
            // listener itself is cast to Context for that call.
            if (listener != null && listener instanceof DashBoardActivity) {
                // Re-fetch base-url if required
                SplashScreen2.loadBaseUrlIfChanged((Context) listener, syncInBackGround);
            }

            if (!silent && listener != null) {
                listener.onStateChange(STATE_START);
            }

            // Sync querylogs
            if (!callOnlyGetUpdates) {
                // Query logs are applied before the getUpdates request so the settings comparison
                // below sees any newly synced event_settings rows.
                isQuerlogUpdated = syncQuerylogs();
                try {
                    new ProfileSync(eventId,profileId).fetchAll(syncInBackGround);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // update app settings
                if (isQuerlogUpdated) {
                    // The settings are rebuilt only when the stored modified stamp differs from
                    // the newest change date now in event_settings; any error here is logged and
                    // the pass continues.
                    try {
                        String currentSettings = CommonsDAO.getModified("event_settings", eventId);
                        String latestSettings = CommonsDAO.getMaxChangeDateByEvent("event_settings", eventId);
                        if (!currentSettings.equals(latestSettings)) {
                            // update app settings
                            AppUtil.initSettings();
                        }
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
            }

            // STEP1: Post Request with last modified
            JSONObject requestJson = AccountsAPI.getEERequestJSONObject(eventId);

            // Each key sends the locally stored modified stamp for its table, and
            // parseSyncResponse advances the same stamps after storing returned rows.
            requestJson.put("event_error_messages",
                    CommonsDAO.getModified("event_error_messages", eventId));

            requestJson.put("lang_id", LanguagesDAO.getSelectedLanguage(eventId));

            if (CommonsDAO.hasFeature(2)) {

                requestJson.put("event_agenda_myschedules",
                        CommonsDAO.getModified("t_my_schedule", eventId));
            }

            // HANDLE feature - surveys
            if (CommonsDAO.hasFeatureOrExtra(12, eventId, true)) {
                requestJson.put("event_survey_responses",
                        CommonsDAO.getModified("event_survey_responses", eventId));
            }

            requestJson.put("event_favorites", CommonsDAO.getModified("event_favorites", eventId));

            // Profile-specific stamps are added only with a non-empty profile id; a JSONException
            // drops the remaining profile keys but the request is still sent.
            if (!TextUtils.isEmpty(profileId)) {
                try {
                    requestJson.put("profile_id", profileId);

                    if (CommonsDAO.isSocialFeatureAvailale("contact_swap")) {

                        requestJson.put("connection_ts",
                                CommonsDAO.getModified("acnt_my_connections", eventId));
                    }

                    // HANDLE feature-Gamification
                    if (CommonsDAO.hasFeatureOrExtra(25, eventId, true)) {
                        requestJson.put("regular_completed_task",
                                CommonsDAO.getModified("gmfn_completed_tasks", eventId))
                                .put("bonus_completed_task",
                                        CommonsDAO.getModified("gmfn_bonus_redeem_log", eventId))
                                .put("bonus_rule_redeem_log",
                                        CommonsDAO.getModified("gmfn_bonus_rule_redeem_log", eventId))
                                .put("gmfn_bonus_rule_master_count",
                                        CommonsDAO.getModified("gmfn_bonus_rule_master_count", eventId));
                    }

                    // HANDLE feature - travel planner
                    if (CommonsDAO.hasFeatureOrExtra(38, eventId, true)) {
                        requestJson.put("travel_aux_fields_data",
                                CommonsDAO.getModified("travel_aux_fields_data", eventId));
                    }

                    // HANDLE feature - invite colleagues
                    if (CommonsDAO.hasFeatureOrExtra(31, eventId, true)) {

                        // This stamp comes from preferences rather than a table, defaulting to
                        // Constants.EMPTY_DATE_STR, and insertTeamRequest writes it back after
                        // processing.
                        requestJson.put("team_request",
                                EventPreferenceUtil.getString("team_request", eventId, Constants.EMPTY_DATE_STR));
                    }

                } catch (JSONException e) {
                	e.printStackTrace();
                }
            }

            // STEP2: Get the response
            JSONObject responseObject = AccountsAPI.getResponseFromWebservice("getUpdates", requestJson);

            // STEP3: Parse the response
            if (responseObject.optInt("code") == 200) {
                // The main response is stored before language paging, so a language failure does
                // not undo the tables already saved.
                parseSyncResponse(responseObject);
                int langId = LanguagesDAO.getSelectedLanguage(eventId);

                // A selected language id above 1 fetches its language table in pages: the loop
                // repeats while a 200 response has has_more_data equal to 1. Any other code stops
                // it, and code -1 also sends STATE_FAIL, which can be followed by STATE_UPDATED or
                // STATE_NO_UPDATE below.
                if(langId > 1){
                    String tableName = LanguagesDAO.getLanguageTable(String.valueOf(langId));
                    boolean hasMoreData = false;
                    do {
                        JSONObject response = AccountsAPI.getLanguageData(eventId, String.valueOf(langId), tableName);

                        if (response.optInt("code") == 200) {
                            LanguagesDAO.saveLanguagesData(response.optJSONArray(tableName), eventId, false);
                            hasMoreData = response.optInt("has_more_data") == 1;

                        } else {
                            hasMoreData = false;
                            if (response.optInt("code") == -1 && listener != null) {
                                listener.onStateChange(STATE_FAIL);
                            }
                        }
                    } while (hasMoreData);
                }
                if (listener != null) {
                    // If response len > 1 then atleast one table has update
                    if (responseObject.length() > 1) {
                        listener.onStateChange(STATE_UPDATED);
                    } else {
                        listener.onStateChange(STATE_NO_UPDATE);
                    }
                }

            } else if (responseObject.optInt("code") == -1) {
                if (listener != null) {
                    listener.onStateChange(STATE_FAIL);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onStateChange(STATE_FAIL);
            }
        } finally {
            // The flag is cleared before the final callbacks, so a new pass may start while the
            // listener is still handling STATE_DONE.
            running = false;
        }

        // notify querylog updated status
        if (isQuerlogUpdated && listener != null) {
            listener.onStateChange(STATE_QUERYLOG_UPDATED);
        }

        if (listener != null) {
            listener.onStateChange(STATE_DONE);
        }
    }

    /**
     * Returns true as soon as the server returns a non-empty JSON array, even if saving it later
     * throws. For any non-empty response, finishInstall runs in the finally block with the last
     * saved log id, or null when parsing failed or the array was empty.
     */
    private boolean syncQuerylogs() {

        // The request object is built with a null argument and used only for its doGet call.
        SyncQuerylogRequestNew syncRequest = new SyncQuerylogRequestNew(null);

        String lastLogId = null;
        boolean isQuerlogUpdated = false;

        try {
            final String response = syncRequest.doGet(eventId);

            if (!TextUtils.isEmpty(response)) {

                try {
                    final JSONArray array = new JSONArray(response);

                    if (array.length() > 0) {
                        isQuerlogUpdated = true;

                        if (EventEdgeApplication.isInDebug) {
                            Log.d("Sync", "No of updates:" + array.length());
                            Log.d("QuerySync", array.toString());
                        }

                        // initSync is called before saveData, and only when there are rows to
                        // save.
                        SyncDAO.initSync();
                        lastLogId = SyncDAO.saveData(array);
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                } finally {
                    // This passes the application's current EVENT_ID, not this task's eventId
                    // field, so it can differ for tasks built with the five-argument constructor.
                    SyncDAO.finishInstall(lastLogId, EventEdgeApplication.EVENT_ID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isQuerlogUpdated;
    }

    /**
     * Each response key is handled on its own, and only non-empty arrays are stored. The matching
     * stamp is advanced afterwards so the next request asks for newer rows only. Everything shares
     * one try block, so an exception in one section skips every later section, and the order below
     * decides which data survives.
     */
    private void parseSyncResponse(final JSONObject responseObject) {
        try {

            // HANDLE Friends
            JSONArray connectionsArray = responseObject.optJSONArray("connection");
            // Connections update their own stamp inside insertMyConnection rather than here.
            if (connectionsArray != null && connectionsArray.length() > 0) {
                insertMyConnection(connectionsArray);
            }

            // HANDLE EVENT_AGENDA_MY_SCHEDULE
            JSONArray myScArray = responseObject.optJSONArray("event_agenda_myschedules");
            if (myScArray != null && myScArray.length() > 0) {
                ScheduleDAO.insertMySchedules(context, myScArray);
                CommonsDAO.updateLastModified("t_my_schedule", eventId);
            }

            // HANDLE EVENT_ERROR_MESSAGE
            JSONArray errCodeArray = responseObject.optJSONArray("event_error_messages");
            if (errCodeArray != null && errCodeArray.length() > 0) {
                CommonsDAO.insertErrorCode(errCodeArray);
                CommonsDAO.updateLastModified("event_error_messages", eventId);
            }

            // HANDLE EVENT_AGENDA_MY_CHECKIN
            JSONArray checkinArray = responseObject.optJSONArray("event_agenda_mycheckin");
            // Check-in data is stored and stamped under event_check_in, a stamp that the request
            // built in run does not send.
            if (checkinArray != null && checkinArray.length() > 0) {
                ScheduleDAO.insertCheckIn(checkinArray);
                CommonsDAO.updateLastModified("event_check_in", eventId);
            }

            // HANDLE Feature - Gamification
            // save completed tasks data
            JSONArray completedTaskArray = responseObject.optJSONArray("regular_completed_task");
            if (completedTaskArray != null && completedTaskArray.length() > 0) {
                GamificationDAO.insertCompletedTask(completedTaskArray, eventId);
                CommonsDAO.updateLastModified("gmfn_completed_tasks", eventId);
            }

            // HANDLE feature - invite colleagues
            JSONObject teamRequest = responseObject.optJSONObject("team_request");
            // Unlike the other keys, team_request arrives as an object wrapping a "data" array,
            // and its stamp is kept in preferences by insertTeamRequest.
            if (teamRequest != null && teamRequest.length() > 0) {
                insertTeamRequest(teamRequest);
            }

            // save bonus points
            JSONArray bonusPointsArray = responseObject.optJSONArray("bonus_completed_task");
            if (bonusPointsArray != null && bonusPointsArray.length() > 0) {
                GamificationDAO.insertBonusPoints(bonusPointsArray, eventId);
                CommonsDAO.updateLastModified("gmfn_bonus_redeem_log", eventId);
            }

            JSONArray bonusRulePointsArray = responseObject.optJSONArray("bonus_rule_redeem_log");
            if (bonusRulePointsArray != null && bonusRulePointsArray.length() > 0) {
                GamificationDAO.insertBonusRulePoints(bonusRulePointsArray, eventId);
                CommonsDAO.updateLastModified("gmfn_bonus_rule_redeem_log", eventId);
            }

            // save event surveys
            JSONArray completedSurveys = responseObject.optJSONArray("event_survey_responses");
            if (completedSurveys != null && completedSurveys.length() > 0) {
                SurveyDAO.insertCompletedSurvey(completedSurveys);
                CommonsDAO.updateLastModified("event_survey_responses", eventId);
            }

            // HANDLE Feature - Travel planner
            JSONArray travelData = responseObject.optJSONArray("travel_aux_fields_data");
            if (travelData != null && travelData.length() > 0) {
                TravelDAO.saveMyTravelInfo(travelData, profileId, eventId);
                CommonsDAO.updateLastModified("travel_aux_fields_data", eventId);
            }

            // HANDLE Feature - Game Incentives

            JSONArray bonusRuleCount = responseObject.optJSONArray("gmfn_bonus_rule_master_count");
            if (bonusRuleCount != null && bonusRuleCount.length() > 0) {
                GamificationDAO.saveBonusRuleMasterCount(bonusRuleCount);
                CommonsDAO.updateLastModified("gmfn_bonus_rule_master_count", eventId);
            }

            // HANDLE EVENT_FAVORITES
            JSONArray favorites = responseObject.optJSONArray("event_favorites");
            if (favorites != null && favorites.length() > 0) {
                CommonsDAO.saveFavorites(favorites);
                CommonsDAO.updateLastModified("event_favorites", eventId);
            }

        } catch (Exception e) {
        	
            e.printStackTrace();
        }
    }

    /**
     * The top-level "nm" value is used as the name for every request in the array. Rows with
     * accepted equal to 0 add a visible notification and log analytics events; other rows hide the
     * notification matched by team_request_id. After the loop, ts holds the last row's modified
     * value, and that becomes the stored team_request stamp.
     */
    private void insertTeamRequest(JSONObject teamRequest) {

        JSONArray teamRequestArray = teamRequest.optJSONArray("data");
        if (teamRequestArray != null && teamRequestArray.length() > 0) {

            String requesterId;
            String nm = teamRequest.optString("nm");
            String teamRequestId;
            String ts = null;

            for (int i = 0; i < teamRequestArray.length(); i++) {
                JSONObject jsonObject = teamRequestArray.optJSONObject(i);

                requesterId = jsonObject.optString("fk_profile_id");
                teamRequestId = jsonObject.optString("team_request_id");

                int visibility = jsonObject.optInt("accepted");
                ts = jsonObject.optString("modified");


                if (visibility == 0) {// for new request - visible

                    // Sent Flurry event
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("profile_id", profileId);
                    FlurryAgent.logEvent("ConnectionNotificationNum", hashMap);
                    AnalyticsUtil.logEvent("ConnectionNotificationNum", hashMap);

                    NotificationDAO.addTeamRequestNotification(requesterId, nm, teamRequestId, true, ts);

                } else {// for accepted request - hidden
                    // The value 3 is passed as is to hide the notification whose extra field
                    // matches this request id.
                    NotificationDAO.changeNotificationVisibilityByExtra2(teamRequestId, 3);
                }
            }

            // update EventPreferenceUtil
            EventPreferenceUtil.savePreference("team_request", ts, eventId);
        }
    }

    /**
     * Compiles the upsert once and rebinds it for each connection row. Whichever side is not the
     * current profile becomes the friend id. Only incoming rows touch notifications: status "P"
     * adds a request notification and marks a response as needed, and other statuses change the
     * friend's notification visibility.
     */
    private void insertMyConnection(JSONArray connectionsArray) {
        try {

            SQLiteStatement stmt = DatabaseUtil.getDatabaseInstance().compileStatement(
                    INSERT_UPDATE_MY_CONNECTION);

            if (connectionsArray != null && connectionsArray.length() > 0) {

                String profileIdFrom;
                String profileIdTo;
                String modified;
                String status;
                String fkFriend;

                for (int i = 0; i < connectionsArray.length(); i++) {
                    JSONObject jsonObject = connectionsArray.optJSONObject(i);

                    profileIdFrom = jsonObject.optString("my_profile_id");
                    profileIdTo = jsonObject.optString("friend_profile_id");
                    status = jsonObject.optString("st");
                    modified = jsonObject.optString("ts");
                    int visibility = jsonObject.optInt("hide_notification");

                    boolean responseNeeded = false;

                    // With profile "A", the row {my_profile_id:"B", friend_profile_id:"A", st:"P",
                    // hide_notification:0} takes the else branch. fkFriend becomes "B", a visible
                    // notification is added, and response_needed is stored as "1". If profileId is
                    // null, every row takes the else branch.
                    if (profileIdFrom.equals(profileId)) {
                        fkFriend = profileIdTo;

                    } else {
                        fkFriend = profileIdFrom;

                        if (status.equals("P")) {// New request
                            NotificationDAO.addNewContactRequestNotification(fkFriend,
                                    visibility == 0, modified);
                            responseNeeded = true;

                            // Sent Flurry event
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("profile_id", profileId);
                            FlurryAgent.logEvent("ConnectionNotificationNum", hashMap);
                            AnalyticsUtil.logEvent("ConnectionNotificationNum", hashMap);

                        } else {
                            NotificationDAO.changeNotificationVisibility(fkFriend,
                                    String.valueOf(1));

                            // Handle UI update for connection established notification
                            if (listener != null
                                    && !jsonObject.optString("method").equals("I") && status.equals("C")) {
                                listener.onStateChange(STATE_UPDATED, fkFriend);
                            }
                        }
                    }

                    // Values are bound before each execute. All bound values come from optString,
                    // which returns an empty string for a missing key, so no null is bound.
                    stmt.bindString(1, fkFriend);
                    stmt.bindString(2, status);
                    stmt.bindString(3, modified);
                    stmt.bindString(4, responseNeeded ? "1" : "0");
                    stmt.bindString(5, eventId);
                    stmt.execute();
                }
            }

            // The connections stamp is advanced after all rows are written.
            CommonsDAO.updateLastModified("acnt_my_connections", eventId);

            DatabaseUtil.closeResource(stmt, null);
        } catch (DbException e) {
        	e.printStackTrace();
        }
    }

}
