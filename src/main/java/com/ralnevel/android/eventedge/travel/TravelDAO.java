/*
 * Stores and reads per-event travel field values in SQLite. saveMyTravelInfo writes each JSON
 * object of an array as one travel_aux_fields_data row, tagged with the given profile and event.
 * getTravelInfo reads the active rows of the current profile, joined with their field names and
 * ordered by sort_order. clearTravelData deletes both travel tables' rows for an event and resets
 * their last-modified records. The class is abstract and has only static members.
 */
package com.ralnevel.android.eventedge.travel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TravelDAO
{
	/**
	 * INSERT OR REPLACE makes a row that clashes with an existing key overwrite it, so saving the
	 * same data again updates it rather than failing.
	 */
	private static final String INSERT_EVENT = "INSERT OR REPLACE into travel_aux_fields_data (data_id,fk_field_id,fk_travel_id,link,value,created,modified,status,fk_profile_id,fk_event_id) values(?,?,?,?,?,?,?,?,?,?)";
	
	public static void saveMyTravelInfo(JSONArray mJsonArray, String profileId, String eventId){
		
		SQLiteDatabase mDatabase = null;
		JSONObject mJsonobject;
		SQLiteStatement sqLiteStatement_event = null;
		try {
			mDatabase = DatabaseUtil.getDatabaseInstance();
			// One compiled statement is reused for every row; clearBindings after each execute
			// keeps values from carrying over to the next row.
			sqLiteStatement_event = mDatabase.compileStatement(INSERT_EVENT);

			for (int i = 0; i < mJsonArray.length(); i++) {
				mJsonobject = mJsonArray.optJSONObject(i);
				// Array entries that are not JSON objects are skipped.
				if (mJsonobject == null)
					continue;
				
				// optString yields an empty string for a missing key, so absent JSON fields are
				// stored as empty text rather than failing the row.
				sqLiteStatement_event.bindString(1, mJsonobject.optString("data_id"));
				sqLiteStatement_event.bindString(2, mJsonobject.optString("fk_field_id"));
				sqLiteStatement_event.bindString(3, mJsonobject.optString("fk_travel_id"));
				sqLiteStatement_event.bindString(4, mJsonobject.optString("link"));
				sqLiteStatement_event.bindString(5, mJsonobject.optString("value"));
				sqLiteStatement_event.bindString(6, mJsonobject.optString("created"));
				sqLiteStatement_event.bindString(7, mJsonobject.optString("modified"));
				sqLiteStatement_event.bindString(8, mJsonobject.optString("status"));
				sqLiteStatement_event.bindString(9, profileId);
				sqLiteStatement_event.bindString(10, eventId);
				
				sqLiteStatement_event.execute();
				sqLiteStatement_event.clearBindings();
			}

		} catch (DbException e) {
			e.printStackTrace();
		}finally{
			DatabaseUtil.closeResource(sqLiteStatement_event, null);
		}
	
	}
	
	/**
	 * Rows are matched to field definitions through fk_field_id = small_field_id, and only rows
	 * with status 'A' for the bound profile are returned.
	 */
	private static final String GET_TRAVEL_INFO = "SELECT "
			+ "data_id, field_name, value, link FROM travel_aux_fields_data AS td JOIN travel_aux_fields ON fk_field_id = small_field_id WHERE td.status = 'A' AND td.fk_profile_id=? ORDER BY sort_order";

	
	/**
	 * Returns null when no row matches, or when an exception occurs before the list is created. An
	 * exception thrown partway through the loop returns the rows read so far.
	 */
	static ArrayList<TravelInfoVO> getTravelInfo(){
		
		SQLiteDatabase mSQLiteDatabase 				= null;
		Cursor cursor 												= null;
		ArrayList<TravelInfoVO> travelInfo = null;
		try {
			mSQLiteDatabase = DatabaseUtil.getDatabaseInstance();	
			cursor = mSQLiteDatabase.rawQuery(GET_TRAVEL_INFO, new String [] {EventEdgeApplication.PROFILE_ID});

			if (!cursor.moveToFirst()) {
				return null;
			}
			
			// The list is sized to the cursor's row count up front.
			travelInfo = new ArrayList<TravelInfoVO>(cursor.getCount());
			cursor.moveToFirst();
			
			int dataId_index = cursor.getColumnIndex("data_id");
			int fieldName_index = cursor.getColumnIndex("field_name");
			int value_index = cursor.getColumnIndex("value");
			int link_index = cursor.getColumnIndex("link");
			
			do {
				TravelInfoVO info = new TravelInfoVO();
				// The data_id column is what gets stored as the field id.
				info.setFieldId(cursor.getString(dataId_index));
				info.setFieldName(cursor.getString(fieldName_index));				
				info.setValue(cursor.getString(value_index));				
				info.setLink(cursor.getString(link_index));				
				travelInfo.add(info);
			} while (cursor.moveToNext());
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return travelInfo;
	}
	
	/**
	 * Removes the travel fields and travel values of an event.
	 */
	public static void clearTravelData(String eventId) {
		
		try {
			SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();
			// The field definitions and their values are deleted separately, and each table's
			// last-modified record is reset afterwards. Any exception is only printed, so the
			// steps after a failing one are skipped.
			database.delete("travel_aux_fields", "fk_event_id=?", new String[] { eventId });
			database.delete("travel_aux_fields_data", "fk_event_id=?", new String[] { eventId });
			CommonsDAO.resetLastModified("travel_aux_fields", eventId);
			CommonsDAO.resetLastModified("travel_aux_fields_data", eventId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
