/*
 * Keeps the push service's tags in step with the local SQLite tables for events, profiles and
 * attendee groups. Tag keys take three forms: "event_<id>_<language code>" and
 * "group_<id>_<language code>" from the subscription-tag helpers, and "ec<event id>" for the
 * profile tag whose value is the profile id. The bulk methods read ids through DatabaseUtil
 * cursors, collect the keys and pass whole lists to OneSignal. Each one reuses a single cursor
 * variable, closing it before the next query and again in finally. Errors are printed and
 * swallowed, so callers get no signal of failure.
 */
package com.ralnevel.android.eventedge.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.onesignal.OneSignal;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONObject;

public class OneSignalUtil {
    /**
     * Reads every row of my_attendee_groups. Status "A" rows become tags sent with the key equal
     * to the value, status "D" rows become keys to delete, and rows with other statuses are
     * ignored. Each batch goes out only when it is non-empty.
     */
    public static void sendAndDeleteGroupTags(){
        Cursor cursor = null;
        try{
            Collection<String> groupTagList = new ArrayList<>();
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_ALL_IN_GROUPS, null);
            JSONObject sendTags = new JSONObject();
            ArrayList<String> deleteTagsList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    String keyValueGroup = getGroupSubscriptionTag(cursor.getString(0));
                    if (cursor.getString(1).equalsIgnoreCase("A")){
                        sendTags.put(keyValueGroup, keyValueGroup);
                    } else if (cursor.getString(1).equalsIgnoreCase("D")){
                        deleteTagsList.add(keyValueGroup);
                    }
                } while (cursor.moveToNext());
            }

            if (EventEdgeApplication.isInDebug) {
                Log.d("OneSignal", "Deleting Group TAG: " + Arrays.toString(groupTagList.toArray()));
            }

            if (sendTags.length() > 0) {
                Log.d("OneSignal", "" + sendTags.toString());
                OneSignal.sendTags(sendTags);
            }

            if (deleteTagsList.size() > 0) {
                Log.d("OneSignal", "" + deleteTagsList.toString());
                OneSignal.deleteTags(deleteTagsList);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
    }

    /**
     * Bound with a preference name; deleteAllTags passes "device_key" to list the ids of
     * registered events.
     */
    public static final String GET_ALL_REGISTERED_EVENTS = "SELECT fk_event_id FROM event_preferences WHERE pref_name = ?";
    public static final String GET_ALL_IN_GROUPS = "SELECT fk_group_id, status FROM my_attendee_groups " +
            " ";

    /**
     * Only active ('A') memberships; both delete methods use it to build group tag keys.
     */
    public static final String GET_ALL_LOGGED_IN_GROUPS = "SELECT fk_group_id FROM my_attendee_groups WHERE status ='A' " +
            " ";

    /**
     * Bound with "profileid"; the event id column feeds the "ec" profile tag keys.
     */
    public static final String GET_ALL_LOGGED_IN_PROFILES = "SELECT fk_event_id,pref_value FROM event_preferences WHERE pref_name =  ?";

    /**
     * Deletes three kinds of tags: the profile tags of every event with a stored profile id, the
     * event tag of the current EventEdgeApplication.EVENT_ID only, and the tags of active groups.
     * Group keys use the current event's selected language, so they match only tags that were sent
     * while that language was selected.
     */
    public static void deleteAllCurrentEventTags(){
        Cursor cursor = null;
        try{
            Collection<String> profileTagList = new ArrayList<>();
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_ALL_LOGGED_IN_PROFILES, new String[]{"profileid"});
            if (cursor.moveToFirst()) {
                do {
                    profileTagList.add("ec" + cursor.getString(0));
                } while (cursor.moveToNext());
            }

            if (EventEdgeApplication.isInDebug) {
                Log.d("OneSignal", "Deleting Profile TAG: " + Arrays.toString(profileTagList.toArray()));
            }

            OneSignal.deleteTags(profileTagList);

            //EVENT TAG
            Collection<String> eventTagList = new ArrayList<>();
            eventTagList.add(getEventSubscriptionTag(EventEdgeApplication.EVENT_ID));


            if (EventEdgeApplication.isInDebug) {
                Log.d("OneSignal", "Deleting event TAG: " + Arrays.toString(eventTagList.toArray()));
            }

            OneSignal.deleteTags(eventTagList);

            //GROUP TAG
            Collection<String> groupTagList = new ArrayList<>();

            // The profile cursor is closed before the variable is reassigned, because finally
            // closes only the last cursor.
            DatabaseUtil.closeResource(null, cursor);
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_ALL_LOGGED_IN_GROUPS, null);
            if (cursor.moveToFirst()) {
                do {
                    groupTagList.add(getGroupSubscriptionTag(cursor.getString(0)));
                } while (cursor.moveToNext());
            }

            if (EventEdgeApplication.isInDebug) {
                Log.d("OneSignal", "Deleting Group TAG: " + Arrays.toString(groupTagList.toArray()));
            }

            OneSignal.deleteTags(groupTagList);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
    }

    /**
     * Fires an asynchronous getTags request whose handler deletes every key the service reports.
     * Without waiting for that handler, it also deletes the profile, registered-event and
     * active-group keys built from the database. Unlike deleteAllCurrentEventTags, the event tags
     * here cover every event registered under "device_key", not just the current one.
     */
    public static void deleteAllTags(){
        Cursor cursor = null;
        try{
            OneSignal.getTags(new OneSignal.GetTagsHandler() {
                @Override
                public void tagsAvailable(JSONObject tags) {
                    Log.d("OneSignalUtil", tags.toString());
                    Iterator<String> iter = tags.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            tags.get(key);
                            OneSignal.deleteTag(key);
                        } catch (Exception e) {
                            // Something went wrong!
                        }
                    }
                }
            });
            Collection<String> profileTagList = new ArrayList<>();
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_ALL_LOGGED_IN_PROFILES, new String[]{"profileid"});
            if (cursor.moveToFirst()) {
                do {
                    profileTagList.add("ec" + cursor.getString(0));
                } while (cursor.moveToNext());
            }

            if (EventEdgeApplication.isInDebug) {
                Log.d("OneSignal", "Deleting Profile TAG: " + Arrays.toString(profileTagList.toArray()));
            }

            OneSignal.deleteTags(profileTagList);

            //EVENT TAG
            Collection<String> eventTagList = new ArrayList<>();
            db = DatabaseUtil.getDatabaseInstance();
            DatabaseUtil.closeResource(null, cursor);
            cursor = db.rawQuery(GET_ALL_REGISTERED_EVENTS, new String[]{"device_key"});
            if (cursor.moveToFirst()) {
                do {
                    eventTagList.add(getEventSubscriptionTag(cursor.getString(0)));
                } while (cursor.moveToNext());
            }

            if (EventEdgeApplication.isInDebug) {
                Log.d("OneSignal", "Deleting event TAG: " + Arrays.toString(eventTagList.toArray()));
            }

            OneSignal.deleteTags(eventTagList);

            //GROUP TAG
            Collection<String> groupTagList = new ArrayList<>();

            DatabaseUtil.closeResource(null, cursor);
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_ALL_LOGGED_IN_GROUPS, null);
            if (cursor.moveToFirst()) {
                do {
                    groupTagList.add(getGroupSubscriptionTag(cursor.getString(0)));
                } while (cursor.moveToNext());
            }

            if (EventEdgeApplication.isInDebug) {
                Log.d("OneSignal", "Deleting Group TAG: " + Arrays.toString(groupTagList.toArray()));
            }

            OneSignal.deleteTags(groupTagList);

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
    }

    /**
     * Removes both the language-specific event tag and the "ec" profile tag for one event. For
     * eventId "12" with language code "en", the keys are "event_12_en" and "ec12".
     */
    public static void deleteTag(String eventId) {
        try{
            OneSignal.deleteTag(getEventSubscriptionTag(eventId));
            OneSignal.deleteTag("ec" + eventId);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Key and value are the same string, the same shape sendAndDeleteGroupTags uses for group
     * tags.
     */
    public static void setEventTag(String eventId) {
        String keyVal = getEventSubscriptionTag(eventId);
        OneSignal.sendTag(keyVal, keyVal);
    }

    /**
     * The key holds the event id and the value holds the profile id. For example, event "12" with
     * profile "345" sends "ec12" = "345".
     */
    public static void setProfileTag(String eventId, String profileId){
        String keyvalue = "ec" + eventId;
        OneSignal.sendTag(keyvalue, profileId);
    }

    /**
     * One-time cleanup that runs only when a "userIdPush" preference exists and the
     * "key_one_signal_tag_cleared" flag is absent. For each event_master row it sets both tag keys
     * to "0", then deletes all of them in two batches. The flag is saved only if at least one row
     * was read, so with an empty table the cleanup runs again on a later call. Synchronized stops
     * two callers from running it at the same time.
     */
    public static synchronized void deleteAllPreviousTagsIfAny(){
        if (SharedPreferenceUtil.contains("userIdPush")) {
            if (!SharedPreferenceUtil.contains("key_one_signal_tag_cleared")) {
                Cursor cursor = null;
                boolean done = false;
                try {
                    Collection<String> profileTagList = new ArrayList<>();
                    Collection<String> eventTagList = new ArrayList<>();
                    cursor = DatabaseUtil.getDatabaseInstance().rawQuery("SELECT event_id FROM event_master", null);
                    if (cursor.moveToFirst()) {
                        do {
                            String eventId = cursor.getString(0);
                            profileTagList.add("ec" + eventId);
                            eventTagList.add(getEventSubscriptionTag(eventId));
                            OneSignal.sendTag("ec" + eventId, "0");
                            OneSignal.sendTag(getEventSubscriptionTag(eventId), "0");
                            done = true;
                        } while (cursor.moveToNext());
                    }

                    if (EventEdgeApplication.isInDebug) {
                        Log.d("OneSignal", "Deleting Profile TAG: " + Arrays.toString(profileTagList.toArray()));
                    }
                    OneSignal.deleteTags(profileTagList);
                    OneSignal.deleteTags(eventTagList);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DatabaseUtil.closeResource(null, cursor);
                }
                if (done) {
                    SharedPreferenceUtil.putValue("key_one_signal_tag_cleared", true);
                    SharedPreferenceUtil.save();
                }
            }
        }
    }

    /**
     * Waits for OneSignal to report its user id and compares it with the "onesignal_apid"
     * preference stored for the event. Only when nothing is stored or the values differ does it
     * post the id to the server, on EventEdgeApplication.threadPool so the network call stays off
     * the callback thread.
     */
    public static void registerAPIDtoEE(final String eventId) {

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(final String userId, String registrationId) {
                String apid = EventPreferenceUtil.getPreference("onesignal_apid", eventId);
                if (TextUtils.isEmpty(apid) || !apid.equals(userId)) {
                    EventEdgeApplication.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                JSONObject response = AccountsAPI.registerApID(userId, eventId);
                                // The id is saved only when the server answers with code 200 and
                                // echoes the same apid. A failed or mismatched reply leaves the
                                // preference unchanged, so the next call tries again.
                                if (response.optInt("code") == 200) {
                                    String apid = response.optString("apid");
                                    if (apid.equals(userId)) {
                                        EventPreferenceUtil.savePreference("onesignal_apid", userId, eventId);
                                    }
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }});
    }
    /**
     * Uses the language currently selected for the given event.
     */
    public static String getEventSubscriptionTag(String eventId){
        return getEventSubscriptionTag(eventId, LanguagesDAO.getSelectedLanguage(eventId));
    }

    public static String getEventSubscriptionTag(String eventId, int langId){
        return "event_" +eventId + "_" + LanguagesDAO.getSelectedLanguageCode(String.valueOf(langId));
    }

    public static String getGroupSubscriptionTag(String groupId){
        // The language comes from the current EventEdgeApplication.EVENT_ID, not from the group.
        return getGroupSubscriptionTag(groupId, LanguagesDAO.getSelectedLanguage(EventEdgeApplication.EVENT_ID));
    }

    /**
     * LanguagesDAO turns the numeric language id into a code; group "7" with code "en" gives
     * "group_7_en".
     */
    public static String getGroupSubscriptionTag(String groupId, int langId){
        return "group_" +groupId + "_" + LanguagesDAO.getSelectedLanguageCode(String.valueOf(langId));
    }
}
