/*
 * Reads and writes the SQLite rows behind event materials: a cursor-loader list query,
 * single-material and per-module lookups, per-language download markers, and a map from URL hash
 * to local file name. The list query is built from string fragments in a fixed order: head,
 * group_by column, tail with joins and filters, optional title filter, then sort clause. The bound
 * arguments must follow the same order. Download state lives in material_downloads, keyed by
 * material and the selected language. Most direct queries print failures and return null, false or
 * nothing instead of throwing.
 */
package com.ralnevel.android.eventedge.materials;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaterialsDAO {

    /**
     * Has no status or event filter. updateAlreadyDownloadedMaterialStatus uses the id and file
     * columns to rebuild each material's expected local file name.
     */
    private static final String GET_ALL_MATERIALS = "SELECT material_id, file  FROM event_materials";
    /**
     * Ends with a comma because getMaterialsList appends one of the group_by expressions straight
     * after it. download_status is turned into a 1/0 flag here.
     */
    private static final String GET_MATERIALS_LIST1 = "SELECT distinct material_id AS _id, title, description, file, type, download_status IS NOT NULL AS download_status, "
                                                      + "event_materials.modified AS created_date,";
    /**
     * Placeholders, in order: selected language, feature id for the category connection, feature
     * id for the materials, event id. Only active categories join. The category joins can return
     * one row per category for a material, which the sort clauses either collapse or keep.
     */
    private static final String GET_MATERIALS_LIST2 = " FROM event_materials LEFT JOIN material_downloads ON material_downloads.fk_material_id = material_id"
                                                      + " AND material_downloads.fk_language_id = ? LEFT JOIN event_other_category_connection ON event_other_category_connection.fk_feature_id = ?"
                                                      + "  AND row_id = material_id LEFT JOIN event_other_categories ON (fk_other_category_id = other_category_id AND event_other_categories.status = 'A') WHERE "
                                                      + " event_materials.status = 'A' AND show_in_section = 'Y' AND event_materials.fk_feature_id = ? "
                                                      + "AND event_materials.fk_event_id = ? "
                                                      + " ";
    /**
     * Counts active materials linked to one row of one feature. isMaterialAvailableForModule uses
     * it only to test whether the count is above zero.
     */
    private static final String GET_MATERIALS_COUNT_FOR_CONNECTION = "SELECT COUNT(material_id) FROM event_material_connection  LEFT JOIN "
                                                                     + "event_materials on fk_material_id = material_id where  row_id = ? AND event_material_connection.fk_feature_id = ? AND event_materials.status = 'A'";
    /**
     * Placeholders, in order: event id, row id, feature id. The downloads join has no language
     * condition, and GROUP BY material_id leaves one row per material, sorted by title ignoring
     * case.
     */
    private static final String GET_MATERIALS_CONNECTED = "SELECT material_id,title,description,file,type,event_materials.modified, download_status IS NOT NULL AS download_status,event_material_connection.fk_feature_id FROM event_material_connection  LEFT JOIN "
                                                          + "event_materials on event_material_connection.fk_material_id = material_id LEFT JOIN material_downloads ON material_downloads.fk_material_id = material_id "
                                                          + "WHERE event_materials.fk_event_id = ? AND row_id = ? AND event_material_connection.fk_feature_id = ?  AND event_materials.status = 'A' "
																	+ "Group by material_id ORDER BY title COLLATE NOCASE";
    /**
     * Returns the raw download_status and fk_feature_id and applies no status filter.
     * getMaterialDetail reads only the first row.
     */
    private static final String GET_MATERIAL_DETAIL = "SELECT material_id,title,description,file,type,event_materials.modified, download_status,fk_feature_id FROM event_materials LEFT JOIN material_downloads ON material_downloads.fk_material_id = material_id "
                                                      + " WHERE material_id = ?";
    /**
     * Gives 1 for downloaded materials and 0 for the rest; FOR_DOWNLOADED then sorts descending,
     * so downloaded ones come first.
     */
    private static final String GET_DOWNLOAD_GROUP_BY = " download_status IS NOT NULL"
                                                        + "  AS group_by  ";
    /**
     * Materials without an active category get the EMPTY_CATEGORY sentinel instead of null, so
     * they still carry a group key.
     */
    private static final String GET_CATEGORY_GROUP_BY = " ifnull(category_name, '" + MaterialsDAO.EMPTY_CATEGORY
                                                        + "')"
                                                        + "  AS group_by ";
    /**
     * Groups by the upper-cased first character of the trimmed title, e.g. "  map" gives "M".
     */
    private static final String GET_TITLE_GROUP_BY = " upper(substr(TRIM(title),1,1)) AS group_by  ";
    private static final String FOR_NAME = "   GROUP BY _id ORDER BY group_by COLLATE NOCASE,title COLLATE nocase";
    private static final String FOR_DOWNLOADED = "  GROUP BY _id ORDER BY group_by COLLATE NOCASE DESC, title COLLATE nocase ";
    /**
     * Starts with AND because it continues the WHERE clause. It has no GROUP BY, so a material in
     * two categories is listed once under each.
     */
    private static final String FOR_CATEGORY = "  AND group_by IS NOT NULL ORDER BY group_by COLLATE NOCASE,title COLLATE NOCASE ";
    /**
     * Adds a fifth placeholder, which getMaterialsList binds after the four from
     * GET_MATERIALS_LIST2.
     */
    private static final String FOR_SEARCH = " AND title LIKE ? ";

    public static final String EMPTY_CATEGORY_LABLE = "Other";
    /**
     * Sentinel written into group_by for uncategorized materials by GET_CATEGORY_GROUP_BY.
     */
    public static final String EMPTY_CATEGORY = "ZZ!@";

    // Sort modes: 0 = by name, 1 = by category, anything else = by download status
    static SQLiteCursorLoader getMaterialsList(final Context context, final Bundle args) {
        String selection = "";
        int sortMode = 0;
        String feature_id = null;
        // With null args the defaults stand: no search text, sort mode 0 (by name) and a null
        // feature id. A missing "sort_mode" key also reads as 0.
        if (args != null) {
            selection = args.getString("search");
            sortMode = args.getInt("sort_mode");
            if (args.containsKey("extra_feature_id")) {
                feature_id = args.getString("extra_feature_id");
            }
        }

        // The order of appends is fixed: the group_by expression must sit between the two halves
        // of the SELECT, before FROM.
        String sql = GET_MATERIALS_LIST1;

        if (sortMode == 1) {
            sql += GET_CATEGORY_GROUP_BY;
        }
        else if (sortMode == 0) {
            sql += GET_TITLE_GROUP_BY;
        }
        else {
            sql += GET_DOWNLOAD_GROUP_BY;
        }

        sql += GET_MATERIALS_LIST2;
        // Argument order matches the placeholders of GET_MATERIALS_LIST2: language, feature,
        // feature, event.
        String[] selectionArgs;
        if (sortMode == 1) {
            selectionArgs = new String[] { String.valueOf(LanguagesDAO.getSelectedLanguage(EventEdgeApplication.EVENT_ID)), feature_id,
                    feature_id, EventEdgeApplication.EVENT_ID };

        }
        else {
            selectionArgs = new String[] { String.valueOf(LanguagesDAO.getSelectedLanguage(EventEdgeApplication.EVENT_ID)),
                    feature_id, feature_id, EventEdgeApplication.EVENT_ID };
        }

        // TextUtils.isEmpty also covers a missing "search" key, which yields null.
        if (!TextUtils.isEmpty(selection)) {
            // Wraps the text for a substring match, e.g. "map" becomes "%map%" and matches "Venue
            // Map". SQLite LIKE ignores ASCII case.
            selection = "%" + selection + "%";
            if (sortMode == 1) {
                selectionArgs = new String[] { String.valueOf(LanguagesDAO.getSelectedLanguage(EventEdgeApplication.EVENT_ID)), feature_id,
                        feature_id, EventEdgeApplication.EVENT_ID, selection };

            }
            else {
                selectionArgs = new String[] { String.valueOf(LanguagesDAO.getSelectedLanguage(EventEdgeApplication.EVENT_ID)),
                        feature_id, feature_id, EventEdgeApplication.EVENT_ID, selection };
            }
            // Goes before the sort clause, because FOR_NAME and FOR_DOWNLOADED begin with GROUP
            // BY, and FOR_CATEGORY begins with AND, which must follow the WHERE conditions.
            sql += FOR_SEARCH;

        }
        // Same mode split as the group_by choice above. Any value other than 0 or 1 takes the
        // download-status ordering.
        if (sortMode == 0) {

            sql += FOR_NAME;
        }
        else if (sortMode == 1) {
            sql += FOR_CATEGORY;
        }
        else {
            sql += FOR_DOWNLOADED;
        }
        // The loader runs the built SQL later, on its own schedule, so nothing is queried in this
        // method.
        return new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(), sql, selectionArgs);
    }

    /**
     * Returns null when no row matches or the query fails, so callers must handle null.
     */
    static MaterialsVO getMaterialDetail(String materialId) {
        SQLiteDatabase db;
        Cursor cursor = null;
        MaterialsVO materialsDAO = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_MATERIAL_DETAIL, new String[] { materialId });

            if (cursor.moveToFirst()) {
                materialsDAO = new MaterialsVO();
                materialsDAO.setMaterial_id(cursor.getLong(0));
                materialsDAO.setTitle(cursor.getString(1));
                materialsDAO.setDescription(cursor.getString(2));
                materialsDAO.setFile(cursor.getString(3));
                materialsDAO.setType(cursor.getString(4));
                materialsDAO.setModified(cursor.getString(5));
                materialsDAO.setDownloadStatus(cursor.getInt(6));
                materialsDAO.fk_feature_id = cursor.getLong(7);
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
        finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return materialsDAO;
    }

    /**
     * Returns null rather than an empty list when nothing is connected or the query fails.
     */
    static List<MaterialsVO> getMaterialListForModule(final long rowId, final int featureId) {
        SQLiteDatabase db;
        Cursor cursor = null;
        List<MaterialsVO> materialsList = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_MATERIALS_CONNECTED, new String[] { EventEdgeApplication.EVENT_ID, rowId + "",
                                                                         featureId + "" });

            if (cursor.moveToFirst()) {
                materialsList = new ArrayList<MaterialsVO>(cursor.getCount());
                cursor.moveToFirst();
                do {

                    MaterialsVO materialsVO = new MaterialsVO();
                    materialsVO.setMaterial_id(cursor.getLong(0));
                    materialsVO.setTitle(cursor.getString(1));
                    materialsVO.setDescription(cursor.getString(2));
                    materialsVO.setFile(cursor.getString(3));
                    materialsVO.setType(cursor.getString(4));
                    materialsVO.setModified(cursor.getString(5));
                    materialsVO.setDownloadStatus(cursor.getInt(6));
                    materialsVO.fk_feature_id = cursor.getInt(7);
                    materialsList.add(materialsVO);

                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return materialsList;
    }

    /**
     * Any failure, or a zero count, gives false.
     */
    public static boolean isMaterialAvailableForModule(final long rowId, final int featureId) {
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_MATERIALS_COUNT_FOR_CONNECTION, new String[] { rowId + "", featureId + "" });

            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    return true;
                }

            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
        finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return false;
    }

    /**
     * Marks the material as downloaded with status 1 for the currently selected language.
     */
    static void changeDownloadStatus(final String id) {
        changeDownloadStatus(id, 1);
    }

    /**
     * The row is keyed by material and selected language. With CONFLICT_IGNORE, a row that breaks
     * a table constraint is skipped, so the existing row is kept and this status is not written.
     */
    static void changeDownloadStatus(final String id, final int download_status) {
        SQLiteDatabase db;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            ContentValues cV = new ContentValues();
            cV.put("download_status", download_status);
            cV.put("fk_material_id", id);
            cV.put("fk_language_id", String.valueOf(LanguagesDAO.getSelectedLanguage(EventEdgeApplication.EVENT_ID)));
            db.insertWithOnConflict("material_downloads", null, cV, SQLiteDatabase.CONFLICT_IGNORE);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes download markers in every language for all materials of the given event, so they all
     * read as not downloaded again.
     */
    public static void resetDownloadchangeDownloadStatus(String eventId) {
        SQLiteDatabase db;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            String deleteDownloadStatus = "DELETE FROM material_downloads WHERE fk_material_id IN "
                                          + "(SELECT material_id FROM event_materials WHERE fk_event_id=?)";
            db.execSQL(deleteDownloadStatus, new String[] { eventId });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins rootDir and the name with no separator between them, so rootDir must provide one.
     */
    static String getFilePath(final String fileName) {
        return EventEdgeApplication.rootDir + fileName;
    }

    /**
     * The argument is matched against url_hash. Returns null when no mapping exists or the lookup
     * fails.
     */
    static String getLocalFileNameByUrlHash(final String filename) {
        SQLiteDatabase db;
        Cursor cursor = null;
        String localPath = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            final String sql = "SELECT local_file_name FROM localfiles WHERE url_hash=?";
            cursor = db.rawQuery(sql, new String[] { filename });

            if (cursor.moveToFirst()) {
                localPath = cursor.getString(0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return localPath;
    }

    /**
     * CONFLICT_REPLACE lets a new file name replace the stored row when the insert hits a
     * constraint, such as an existing entry for the same hash.
     */
    public static void setLocalFileNameByUrlHash(final String urlHash, final String fileName) {
        SQLiteDatabase db;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            ContentValues cV = new ContentValues();
            cV.put("url_hash", urlHash);
            cV.put("local_file_name", fileName);
            db.insertWithOnConflict("localfiles", null, cV, SQLiteDatabase.CONFLICT_REPLACE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateAlreadyDownloadedMaterialStatus() {
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_ALL_MATERIALS, null);

            if (cursor.moveToFirst()) {

                // The selected language is read once and used for every file name in the loop.
                final int langId = LanguagesDAO.getSelectedLanguage(EventEdgeApplication.EVENT_ID);
                do {
                    final File localfile = new File(getFilePath(cursor.getString(0) + "_" + langId + "_" + cursor.getString(1)));
                    if (localfile.exists()) {
                        changeDownloadStatus(cursor.getString(0));

                    }
                } while (cursor.moveToNext());
            }
        }
        catch (DbException e) {

            e.printStackTrace();
        }
        finally {
            DatabaseUtil.closeResource(null, cursor);
        }

    }
}
