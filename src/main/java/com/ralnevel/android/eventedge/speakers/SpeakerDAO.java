/*
 * Reads speakers from the local event database. getSpeakerList builds one query from string
 * fragments, with a parameter list kept in the same order as their ? placeholders, and hands both
 * to a cursor loader. getSpeakerVO and getSpeakersSpeakingNow each run one fixed query directly,
 * catch any failure and close their cursors in finally.
 */
package com.ralnevel.android.eventedge.speakers;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;

/**
 * Speakers (event_people). A speaker is linked to sessions through event_agenda_people, and speaks
 * now while one of those active sessions runs (event time).
 */
public class SpeakerDAO {

    /**
     * A left join keeps speakers with no favourite. favorite_id is non-null only for an active
     * favourite whose row id is the person and whose module and event match the speaker's.
     */
    private static final String JOIN_FAVORITES = " LEFT JOIN event_favorites ON fk_row_id = person_id AND event_favorites.status = 'A' "
            + "AND event_favorites.fk_feature_id = event_people.fk_feature_id AND event_favorites.fk_event_id = event_people.fk_event_id ";

    /**
     * Binds the current time. Refers to the outer event_people row.
     */
    private static final String SPEAKING_NOW = "EXISTS (SELECT fk_agenda_id FROM event_agenda_people JOIN event_agendas "
            + "ON agenda_id = fk_agenda_id AND event_agendas.status = 'A' WHERE fk_person_id = person_id "
            + "AND event_agenda_people.status = 'A' AND ? BETWEEN start_time AND end_time)";

    /**
     * Column order is SpeakerListFragment's INDEX_*; the group_by expression follows.
     */
    private static final String GET_SPEAKERS = "SELECT person_id AS _id, TRIM(IFNULL(first_name, '') || ' ' || IFNULL(last_name, '')), "
            + "job_title, company_name, person_image, favorite_id IS NOT NULL, IFNULL(event_people.featured, 'N'), "
            + SPEAKING_NOW + " AS speaking_now, ";

    /**
     * Each GROUP_BY fragment ends the select list and opens FROM, so it must come straight after
     * GET_SPEAKERS. " smith" groups as "S"; a null last name gives a null group.
     */
    private static final String GROUP_BY_LAST_NAME = "UPPER(SUBSTR(TRIM(last_name), 1, 1)) AS group_by FROM event_people ";
    private static final String GROUP_BY_FIRST_NAME = "UPPER(SUBSTR(TRIM(first_name), 1, 1)) AS group_by FROM event_people ";
    /**
     * Sorting by speaking now uses no letter groups.
     */
    private static final String GROUP_BY_SPEAKING = "NULL AS group_by FROM event_people ";

    /**
     * Limits the list to one session's active speakers. Its ? is the session id, bound right after
     * the time.
     */
    private static final String JOIN_SESSION = " JOIN event_agenda_people ON fk_person_id = person_id "
            + "AND event_agenda_people.status = 'A' AND fk_agenda_id = ? ";

    private static final String WHERE_EVENT = " WHERE event_people.fk_event_id = ? AND event_people.status = 'A' ";
    /**
     * Added only when no session is given, so a session's speaker list is not limited to one
     * module.
     */
    private static final String WHERE_FEATURE = " AND event_people.fk_feature_id = ? ";
    /**
     * Four placeholders, each bound to the same %search% pattern.
     */
    private static final String WHERE_SEARCH = " AND (first_name LIKE ? OR last_name LIKE ? OR job_title LIKE ? OR company_name LIKE ?) ";

    private static final String ORDER_BY_LAST_NAME = " ORDER BY group_by, last_name COLLATE NOCASE, first_name COLLATE NOCASE";
    private static final String ORDER_BY_FIRST_NAME = " ORDER BY group_by, first_name COLLATE NOCASE, last_name COLLATE NOCASE";
    /**
     * EXISTS yields 1 or 0, so DESC puts current speakers first.
     */
    private static final String ORDER_BY_SPEAKING = " ORDER BY speaking_now DESC, last_name COLLATE NOCASE, first_name COLLATE NOCASE";

    /**
     * Looks up one speaker by id with a favourite flag, without checking the event.
     */
    private static final String GET_SPEAKER_VO = "SELECT person_id, first_name, last_name, job_title, company_name, person_image, "
            + "event_people.fk_feature_id, IFNULL(event_people.featured, 'N'), favorite_id IS NOT NULL FROM event_people"
            + JOIN_FAVORITES + "WHERE person_id = ? AND event_people.status = 'A'";

    /**
     * DISTINCT lists a speaker in two running sessions once. The first ? is the event, the second
     * the current time.
     */
    private static final String GET_SPEAKING_NOW = "SELECT DISTINCT fk_person_id FROM event_agenda_people JOIN event_agendas "
            + "ON agenda_id = fk_agenda_id WHERE event_agenda_people.status = 'A' AND event_agendas.status = 'A' "
            + "AND event_agendas.fk_event_id = ? AND ? BETWEEN start_time AND end_time";

    /**
     * Speakers of one module ("extra_feature_id"), or of one session ("scheduleid"), filtered by
     * "search". "sort_mode": 0 last name, 1 first name, 2 speaking now first.
     */
    @SuppressWarnings("unchecked")
    static Loader<Cursor> getSpeakerList(Context context, Bundle args) {
        // A missing "sort_mode" reads as 0, which sorts by last name.
        int sortMode = args.getInt("sort_mode");
        String scheduleId = args.getString("scheduleid");
        String search = args.getString("search");
        ArrayList<String> params = new ArrayList<String>();
        // The time goes first because SPEAKING_NOW's ? sits in the select list, ahead of every
        // other placeholder. The order is time, then the session, event, feature and four search
        // patterns where used: session "12" with search "ann" gives [time, "12", event, %ann% four
        // times].
        params.add(ScheduleDAO.getEventCurrentTime());

        StringBuilder sql = new StringBuilder(GET_SPEAKERS);
        // The same sortMode picks the ORDER_BY below, so rows come out in group_by order.
        sql.append(sortMode == 1 ? GROUP_BY_FIRST_NAME : sortMode == 2 ? GROUP_BY_SPEAKING : GROUP_BY_LAST_NAME);
        sql.append(JOIN_FAVORITES);
        if (scheduleId != null) {
            sql.append(JOIN_SESSION);
            params.add(scheduleId);
        }
        sql.append(WHERE_EVENT);
        params.add(EventEdgeApplication.EVENT_ID);
        if (scheduleId == null) {
            sql.append(WHERE_FEATURE);
            params.add(String.valueOf(args.getInt("extra_feature_id", 4)));
        }
        if (!TextUtils.isEmpty(search)) {
            sql.append(WHERE_SEARCH);
            for (int i = 0; i < 4; i++) {
                // LIKE matches anywhere in the field, and SQLite's LIKE ignores ASCII case; a % or
                // _ typed in the search also acts as a wildcard.
                params.add("%" + search + "%");
            }
        }
        sql.append(sortMode == 1 ? ORDER_BY_FIRST_NAME : sortMode == 2 ? ORDER_BY_SPEAKING : ORDER_BY_LAST_NAME);
        return new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(), sql.toString(),
                params.toArray(new String[params.size()]));
    }

    /**
     * Returns null when the speaker is missing or inactive.
     */
    static SpeakerVO getSpeakerVO(long speakerId) {
        SpeakerVO vo = null;
        Cursor cursor = null;
        try {
            // Any query failure is caught and printed, and the method returns null.
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_SPEAKER_VO, new String[]{String.valueOf(speakerId)});
            // Only the first row is read.
            if (cursor.moveToFirst()) {
                vo = new SpeakerVO();
                vo.setId(cursor.getLong(0));
                vo.setFirstname(cursor.getString(1));
                vo.setLastname(cursor.getString(2));
                vo.setJobtitle(cursor.getString(3));
                vo.setCompanyname(cursor.getString(4));
                vo.setImageName(cursor.getString(5));
                vo.setFeatureId(cursor.getString(6));
                // Only "Y", in any case, counts as featured; IFNULL already turns a missing value
                // into 'N'.
                vo.setFeatured("Y".equalsIgnoreCase(cursor.getString(7)));
                // favorite_id IS NOT NULL yields 1 or 0.
                vo.setFavorited(cursor.getInt(8) == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike.
            DatabaseUtil.closeResource(null, cursor);
        }
        return vo;
    }

    /**
     * Ids of the event's speakers who have a session running now; empty on failure.
     */
    static ArrayList<Integer> getSpeakersSpeakingNow() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_SPEAKING_NOW,
                    new String[]{EventEdgeApplication.EVENT_ID, ScheduleDAO.getEventCurrentTime()});
            while (cursor.moveToNext()) {
                // Ids are read as ints from the single column.
                list.add(cursor.getInt(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return list;
    }
}
