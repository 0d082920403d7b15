/*
 * Builds and runs SQLite queries that turn video rows into VideosVO and VideoPartVO objects or
 * into a cursor loader for a list screen. getFeaturedVideoList, getVideoVO and getParts run fixed
 * SQL with bound arguments. getVideoList builds its SQL from string fragments chosen by a sort
 * flag and an optional search text taken from a Bundle, then hands the SQL and a matching argument
 * array to a SQLiteCursorLoader. getVideoListForModule and isVideoAvailableForModule build their
 * SQL by putting the feature id into the text, and they bind the row id as an argument. Each
 * method that queries directly closes its cursor in a finally block.
 */
package com.ralnevel.android.eventedge.videos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import java.util.ArrayList;

public class VideosDAO {

    /**
     * FROM and WHERE tail of the list query. Its three placeholders bind, in order, the feature id
     * for the category connection join, the event id, and the feature id of the video rows.
     */
    private static final String GET_VIDEO_LIST2 = 
		" FROM event_video_masters LEFT JOIN " +
		"event_other_category_connection ON event_other_category_connection.fk_feature_id = ?  AND row_id = video_id " +
		"LEFT JOIN event_other_categories ON (fk_other_category_id = other_category_id AND " +
		"event_other_categories.status = 'A') AND event_other_categories.status = 'A' WHERE event_video_masters.fk_event_id=?" +
        " AND event_video_masters.fk_feature_id = ? " +
        "AND event_video_masters.status<> 'I' AND show_in_section = 'Y' ";

    /**
     * Starts with AND, so it extends the WHERE clause. It drops rows whose group_by is NULL, and
     * because it has no GROUP BY, one video can come back once for each joined category row.
     */
    private static final String SORT_BY_CATEGORY = " AND group_by IS NOT NULL ORDER BY group_by, video_title";

    /**
     * Its placeholder is bound last, after all the placeholders of the list query.
     */
    private static final String FOR_SEARCH = " AND video_title LIKE ? ";

    /**
     * Grouping on _id folds the duplicate rows that the category joins can produce for one video
     * into one row.
     */
    private static final String SORT_BY_TITLE = " GROUP BY _id ORDER BY video_title ";
    private static final String SORT_BY_CREATED = " GROUP BY _id ORDER BY event_video_masters.created desc, video_title";

    /**
     * Must stay equal to the literal in the ELSE branch of GET_CATEGORY_GROUP_BY, because that SQL
     * is a fixed string and cannot read this constant. Videos with no category get this value as
     * their group_by.
     */
    public static final String EMPTY_CATEGORY = "ZZ!@";
    /**
     * Adds one placeholder, the feature id, before those of GET_VIDEO_LIST2. The subquery counts
     * the video's connections to categories of that feature that are not marked 'I'. If there are
     * any, the row's category_name becomes group_by; otherwise the sentinel does.
     */
    private static final String GET_CATEGORY_GROUP_BY = " CASE WHEN (SELECT COUNT(*) FROM " +
    "  event_other_categories a, event_other_category_connection AS b WHERE a.fk_feature_id = ? " +
    " AND video_id = b.row_id AND a.other_category_id = b.fk_other_category_id AND a.status IS NOT 'I') > 0 " +
    " THEN category_name ELSE 'ZZ!@' END AS group_by ";

    private static final String GET_CREATED_GROUP_BY = " event_video_masters.created AS group_by ";
    private static final String GET_TITLE_GROUP_BY = " video_title AS group_by ";
    public static final String EMPTY_CATEGORY_LABLE = "Other";
    /**
     * Ends with a comma, so one of the group_by column fragments must be appended next to finish
     * the column list.
     */
    private static final String GET_VIDEO_LIST1 = "SELECT video_id as _id,video_screen, video_title,video_description,  event_video_masters.created,";

    private static final String GET_VIDEO_PARTS = "SELECT part_name, part_url FROM event_video_parts WHERE fk_video_id = ? ";

    private static final String GET_VIDEO_VO = "SELECT video_id,video_title,video_screen, video_description, event_video_masters.created, featured FROM event_video_masters  WHERE video_id = ? ";

    /**
     * Ends with ORDER BY, so the caller must append a sort expression before running it.
     */
    private static final String GET_FEATURED_VIDEO_LIST = "SELECT video_id as _id, video_screen, video_title, video_description,  event_video_masters.created, featured  FROM event_video_masters  WHERE event_video_masters.fk_event_id=? AND event_video_masters.fk_feature_id = ? AND event_video_masters.status<> 'I' AND featured='Y' AND show_in_section = 'Y' ORDER BY ";

    /**
     * Bundle keys read by getVideoList. KEY_SORTTFLAG holds 0 for title, 1 for created date or 2
     * for category.
     */
    public static class Videos {

        public static final String KEY_SEARCH = "searchtext";

        public static final String KEY_SORTTFLAG = "sortFlag";
    }

    /**
     * Returns the featured, visible videos of the current event for this feature, sorted by title,
     * with the description left unset. It never returns null: the list is empty when no rows
     * match, and on an exception it holds the rows read before the failure.
     */
    public static ArrayList<VideosVO> getFeaturedVideoList(int featureId) {

        ArrayList<VideosVO> featuredVideoList = new ArrayList<VideosVO>();

        Cursor cursor = null;
        try {
            int id, dateId, featuredId, screenId, titleId;
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            String orderBy = "video_title";
            // The event id and the feature id bind the two placeholders, in that order.
            cursor = db.rawQuery(GET_FEATURED_VIDEO_LIST + orderBy

                    , new String[]{EventEdgeApplication.EVENT_ID, featureId + ""});

            if (cursor.moveToFirst()) {

                // The column indexes are looked up once, before the loop, and reused for every
                // row.
                id = cursor.getColumnIndex("_id");
                dateId = cursor.getColumnIndex("created");
                featuredId = cursor.getColumnIndex("featured");
                screenId = cursor.getColumnIndex("video_screen");
                titleId = cursor.getColumnIndex("video_title");
                featuredVideoList = new ArrayList<VideosVO>();
                do {
                    VideosVO videoVO = new VideosVO();

                    videoVO.setId(cursor.getString(id));
                    videoVO.setDate(cursor.getString(dateId));
                    videoVO.setFeatured(cursor.getString(featuredId));
                    videoVO.setScreen(cursor.getString(screenId));
                    videoVO.setTitle(cursor.getString(titleId));

                    featuredVideoList.add(videoVO);

                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return featuredVideoList;
    }

    /**
     * Builds a cursor loader for the video list, optionally filtered by search text
     * and sorted by title (0), date (1) or category (2).
     *
     * @return the loader, or null on failure
     */

    public static SQLiteCursorLoader getVideoList(Context context, Bundle data) {

        String searchText = null;
        int sortFlag = 0;

        StringBuilder ADD_ON_TO_GET_LIST = new StringBuilder(GET_VIDEO_LIST1);

        try {
            // Used when the bundle is null or has no "extra_feature_id".
            int featureId = 6;

                if (data != null) {
                    if (data.containsKey(Videos.KEY_SEARCH) && !TextUtils.isEmpty(data.getString(Videos.KEY_SEARCH))) {
                        // The % signs make LIKE match the text anywhere in the title, so "intro"
                        // becomes "%intro%". Missing or empty text leaves searchText null, and the
                        // filter is skipped.
                        searchText = "%" + data.getString(Videos.KEY_SEARCH) + "%";
                    }
                    if (data.containsKey(Videos.KEY_SORTTFLAG)) {
                        sortFlag = data.getInt(Videos.KEY_SORTTFLAG);
                    }

                    if (data.containsKey("extra_feature_id")) {
                        featureId = data.getInt("extra_feature_id");
                    }
                }

                // Picks the group_by column. Any flag other than 1 or 2, including unknown values,
                // uses the title.
                if (sortFlag == 2) {
                    ADD_ON_TO_GET_LIST.append(GET_CATEGORY_GROUP_BY);
                } else if (sortFlag == 1) {
                    ADD_ON_TO_GET_LIST.append(GET_CREATED_GROUP_BY);
                } else {
                    ADD_ON_TO_GET_LIST.append(GET_TITLE_GROUP_BY);
                }
                ADD_ON_TO_GET_LIST.append(GET_VIDEO_LIST2);

                // The category group-by adds its own feature id parameter in front
                String[] selectionArr = null;
                // The array order must match the order of the placeholders in the built SQL. For
                // example, sortFlag 2 with a search binds the feature id for the subquery, the
                // feature id for the join, the event id, the feature id, and then the search
                // pattern.
                if (!TextUtils.isEmpty(searchText)) {
                    ADD_ON_TO_GET_LIST.append(FOR_SEARCH);

                    if (sortFlag == 2) {
                        selectionArr = new String[]{featureId + "", featureId + "", EventEdgeApplication.EVENT_ID, featureId + ""
                                , searchText};
                    } else {
                        selectionArr = new String[]{featureId + "", EventEdgeApplication.EVENT_ID, featureId + "", searchText};
                    }
                } else {
                    if (sortFlag == 2) {
                        selectionArr = new String[]{featureId + "", featureId + "", EventEdgeApplication.EVENT_ID, featureId + ""};
                    } else {
                        selectionArr = new String[]{featureId + "", EventEdgeApplication.EVENT_ID, featureId + ""};
                    }

                }

                // The sort is appended after the optional search filter because the leading AND of
                // SORT_BY_CATEGORY must still fall inside the WHERE clause. A flag outside 0 to 2
                // appends nothing, so the rows are neither grouped nor sorted.
                if (sortFlag == 0) {
                    ADD_ON_TO_GET_LIST.append(SORT_BY_TITLE);
                } else if (sortFlag == 1) {
                    ADD_ON_TO_GET_LIST.append(SORT_BY_CREATED);
                } else if (sortFlag == 2) {
                    ADD_ON_TO_GET_LIST.append(SORT_BY_CATEGORY);
                }

                // The SQL and its arguments go to the loader; the query is not run here.
                return new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(),
                        ADD_ON_TO_GET_LIST.toString(), selectionArr);
        } catch (Exception e) {
            // Any exception while building falls through to the null return.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads one video by id, filling id, screen, title, date and description, and returns null
     * when no row matches or a DbException is caught. videoId must not be null: its toString call
     * would throw a NullPointerException, and that exception propagates, as does any exception
     * other than DbException. The finally block still closes the cursor.
     */
    public static VideosVO getVideoVO(Long videoId) {
        Cursor cursor = null;
        VideosVO videoVO = null;
        try {

            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_VIDEO_VO, new String[]{videoId.toString()});

            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                videoVO = new VideosVO();
                videoVO.setId(cursor.getString(cursor.getColumnIndex("video_id")));
                videoVO.setScreen(cursor.getString(cursor.getColumnIndex("video_screen")));
                videoVO.setTitle(cursor.getString(cursor.getColumnIndex("video_title")));
                videoVO.setDate(cursor.getString(cursor.getColumnIndex("created")));
                videoVO.setDescription(cursor.getString(cursor.getColumnIndex("video_description")));
            }

        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return videoVO;

    }

    /**
     * Returns the parts of a video as name and URL pairs, in whatever order the query yields them,
     * because the SQL has no ORDER BY. The list is empty when there are no parts or a DbException
     * is caught. A null videoId throws.
     */
    public static ArrayList<VideoPartVO> getParts(Long videoId) {
        ArrayList<VideoPartVO> videoPartList = new ArrayList<VideoPartVO>();
        Cursor cursor = null;
        try {

            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_VIDEO_PARTS, new String[]{videoId.toString()});

            if (cursor.moveToFirst()) {
                int nameId = cursor.getColumnIndex("part_name");
                int urlId = cursor.getColumnIndex("part_url");
                do {
                    VideoPartVO videoPartVO = new VideoPartVO();
                    videoPartVO.setPartName(cursor.getString(nameId));
                    videoPartVO.setVideoURL(cursor.getString(urlId));
                    videoPartList.add(videoPartVO);
                } while (cursor.moveToNext());
            }

        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }

        return videoPartList;
    }

    /**
     * Prefix that ends at "fk_feature_id = ". The caller appends the feature id as a number, then
     * GET_VIDEO_FOR_CONNECTED_2.
     */
    private static String GET_VIDEO_FOR_CONNECTED_1 = "select video_id AS _id,video_title, video_screen, created from " +
            "event_video_masters LEFT JOIN event_video_connection on " +
            "event_video_connection.fk_feature_id = ";

    /**
     * Its placeholders bind the row id first and then the event id.
     */
    private static String GET_VIDEO_FOR_CONNECTED_2 = " AND video_id = "
            + "event_video_connection.fk_video_id " +
            " where row_id = ? AND event_video_masters.status" +
            "<> 'I' AND event_video_masters.fk_event_id=?" +
            " ORDER BY video_title";

    /**
     * Count form of the same join. Its second half has only a row id placeholder.
     */
    private static String GET_VIDEO_COUNT_FOR_CONNECTED_1 = "select COUNT(video_id) FROM " +
            "event_video_masters LEFT JOIN event_video_connection on " +
            "event_video_connection.fk_feature_id = ";

    private static String GET_VIDEO_COUNT_FOR_CONNECTED_2 = " AND video_id = "
            + "event_video_connection.fk_video_id " +
            " where row_id = ? AND event_video_masters.status" +
            "<> 'I'";

    /**
     * Returns the videos connected to the given row for the feature, sorted by title, with only id
     * and title filled. It returns null, not an empty list, when no rows match or an exception is
     * caught, so callers must check for null.
     */
    public static ArrayList<VideosVO> getVideoListForModule(long row_id, int featureId) {


        Cursor cursor = null;
        ArrayList<VideosVO> videosVOArrayList = null;
        try {

            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            StringBuffer GET_VIDEO_FOR_CONNECTED = new StringBuffer(GET_VIDEO_FOR_CONNECTED_1);

            // featureId is an int, so this concatenation can only put a number into the SQL.
            GET_VIDEO_FOR_CONNECTED.append(featureId);
            GET_VIDEO_FOR_CONNECTED.append(GET_VIDEO_FOR_CONNECTED_2);
            cursor = db.rawQuery(GET_VIDEO_FOR_CONNECTED.toString(), new String[]{String.valueOf(row_id),EventEdgeApplication.EVENT_ID});

            if (cursor.moveToFirst()) {
                videosVOArrayList = new ArrayList<VideosVO>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    VideosVO videosVO = new VideosVO();
                    // Columns are read by position. Position 0 is _id and position 1 is
                    // video_title in the SELECT, so reordering the SELECT list breaks this
                    // mapping.
                    videosVO.setId(cursor.getString(0));
                    videosVO.setTitle(cursor.getString(1));
                    videosVOArrayList.add(videosVO);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }


        return videosVOArrayList;

    }

    /**
     * True only when the count query returns a value above zero. It returns false for a zero
     * count, for no row, or when any exception is caught.
     */
    public static boolean isVideoAvailableForModule(long row_id, int featureId) {


        Cursor cursor = null;

        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            StringBuffer GET_VIDEO_COUNT_FOR_CONNECTED = new StringBuffer(GET_VIDEO_COUNT_FOR_CONNECTED_1);

            GET_VIDEO_COUNT_FOR_CONNECTED.append(featureId);
            GET_VIDEO_COUNT_FOR_CONNECTED.append(GET_VIDEO_COUNT_FOR_CONNECTED_2);
            cursor = db.rawQuery(GET_VIDEO_COUNT_FOR_CONNECTED.toString(), new String[]{String.valueOf(row_id)});

            int videosCount = 0;

            if (cursor.moveToFirst()) {
                videosCount = cursor.getInt(0);


                if (videosCount > 0) {
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed on every path.
                    return true;
                }

            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }

    }


}
