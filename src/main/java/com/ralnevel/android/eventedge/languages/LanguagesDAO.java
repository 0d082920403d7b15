/*
 * Keeps language master records and per-language translation rows in SQLite, and writes those
 * translations into the app's own tables. Master rows arrive as JSON in saveLanguagesMaster, which
 * also resets and sets each language's supported flag for getLanguages. syncLanguageData pulls
 * pages from AccountsAPI into saveLanguagesData, which stores them in a per-language table named
 * from the language code and then calls doTranslation. doTranslation writes each stored value into
 * the named table, column and row, and remembers a per-event, per-language timestamp so later runs
 * only apply newer rows. The selected language comes from a global preference, overridden by an
 * event preference, and updateResources turns its code into the default Locale.
 */
package com.ralnevel.android.eventedge.languages;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LanguagesDAO {
	/**
	 * INSERT OR REPLACE swaps out any row that clashes on a unique or primary key, so a language
	 * sent again overwrites its earlier row.
	 */
	private static final String INSERT_LANGUAGES_MASTER = "INSERT OR REPLACE INTO event_language_masters"
			+ "(language_id,name,title,code,sort_order,modified,status)"
			+ " values(?,?,?,?,?,?,?)";
	/**
	 * Upserts the event_language_masters array, then rebuilds the supported flags from
	 * supported_langs; the two steps are independent, so flags are reset even when no master rows
	 * arrive.
	 */
	static void saveLanguagesMaster(JSONObject jo) {
		JSONArray languages = jo.optJSONArray("event_language_masters");
		if (languages != null && languages.length() > 0) {
			SQLiteStatement stmt = null;
			try {
				// One compiled statement is reused for every row; clearBindings after each execute
				// keeps values from leaking into the next row.
				stmt = DatabaseUtil.getDatabaseInstance().compileStatement(INSERT_LANGUAGES_MASTER);
				for (int count = 0; count < languages.length(); count++) {
					JSONObject jobject = languages.optJSONObject(count);
					if (jobject != null) {
						stmt.bindString(1, jobject.optString("language_id"));
						stmt.bindString(2, jobject.optString("name"));
						stmt.bindString(3, jobject.optString("title"));
						stmt.bindString(4, jobject.optString("code"));
						// optInt gives 0 when sort_order is missing or not numeric.
						stmt.bindLong(5, jobject.optInt("sort_order"));
						// The server's ts value is stored in the modified column.
						stmt.bindString(6, jobject.optString("ts"));
						stmt.bindString(7, jobject.optString("status"));
						stmt.execute();
						stmt.clearBindings();
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeResource(stmt, null);
			}
		}
		
		//Update supported langs
		JSONArray supportedStr = jo.optJSONArray("supported_langs");
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// Clearing every flag first means any language absent from supported_langs ends up
			// unsupported, and an empty or missing list leaves none supported.
			db.execSQL("UPDATE event_language_masters SET supported = 0");
			if (supportedStr != null && supportedStr.length() > 0) {
				StringBuilder placeholders = new StringBuilder();
				Object[] ids = new Object[supportedStr.length()];
				// For supported_langs ["1",3] this builds placeholders "?,?" and ids {"1","3"},
				// giving UPDATE ... WHERE language_id IN(?,?).
				for (int i = 0; i < supportedStr.length(); i++) {
					if (i > 0) {
						placeholders.append(",");
					}
					placeholders.append("?");
					ids[i] = String.valueOf(supportedStr.opt(i));
				}
				String sql = new StringBuilder("UPDATE event_language_masters SET supported=1 WHERE language_id IN").append("(")
				.append(placeholders).append(")").toString();
				db.execSQL(sql, ids);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With an empty argument, returns active languages flagged supported; otherwise the argument
	 * is pasted into the IN list as a comma-separated id string such as "1,3". Results follow
	 * sort_order.
	 */
	static List<LanguageCode> getLanguages(String supported) {
		Cursor cur = null;
		List<LanguageCode> result = new ArrayList<LanguageCode>();
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String query;
			if (TextUtils.isEmpty(supported)) {
				query = "SELECT language_id,name,title,code FROM"
						+ " event_language_masters" 
						+ " WHERE supported=1 AND status='A' ORDER BY sort_order";
			} else {
				query = "SELECT language_id,name,title,code FROM"
						+ " event_language_masters" 
						+ " WHERE language_id IN"
						+ "(" + supported + ") AND status='A' ORDER BY sort_order";
			}
			cur = db.rawQuery(query, null);
			if (cur.moveToFirst()) {
				do {
					LanguageCode lc = new LanguageCode();
					// Only id, name and title are filled from columns 0 to 2.
					lc.id = cur.getLong(0);
					lc.name = cur.getString(1);
					lc.title = cur.getString(2);
					result.add(lc);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cur);
		}
		return result;
	}

	/**
	 * %table_name% is swapped for a quoted name before running, so each language gets its own
	 * table with this layout.
	 */
	private static final String CREATE_LANG_TABLE = "CREATE TABLE IF NOT EXISTS %table_name%("
			+ "'record_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , "
			+ "'table_name' VARCHAR, 'column_name' VARCHAR, 'pk_id' INTEGER, 'pk_name' VARCHAR, 'fk_event_id' INTEGER, 'value' TEXT, "
			+ "'modified' INTEGER, 'status' CHAR)";
	/**
	 * Returns null when no master row has this id or the query fails.
	 */
	public static String getLanguageName(String id) {
		String name = null;
		Cursor cur = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String query = "SELECT name FROM"
					+ " event_language_masters" + " WHERE language_id=?";
			cur = db.rawQuery(query, new String[] { id });
			if (cur.moveToFirst()) {
				name = cur.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cur);
		}
		return name;
	}

	/**
	 * Builds the data table name from the language code, e.g. code "fr" gives
	 * event_language_data_fr; null when the id has no row.
	 */
	public static String getLanguageTable(String id) {
		String tableName = null;
		Cursor cur = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String query = "SELECT code FROM" + " event_language_masters"
					+ " WHERE language_id=?";
			cur = db.rawQuery(query, new String[] { id });
			if (cur.moveToFirst()) {
				tableName = "event_language_data_" + cur.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cur);
		}
		return tableName;
	}
	/**
	 * Resolves the event's selected language, creates its data table if absent, and returns the
	 * table name; creation errors are only logged.
	 */
	private static String assertTableExist(String eventId) {
		int selectedLang = getSelectedLanguage(eventId);
		String tableName = getLanguageTable(String.valueOf(selectedLang));
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String sql = CREATE_LANG_TABLE.replace("%table_name%", quoteIdentifier(tableName));
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tableName;
	}

	/**
	 * Doubles embedded double quotes and wraps the name, so my"t becomes "my""t", letting names
	 * from data be used as SQL identifiers.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	public static int getSelectedLanguage() {
		return getSelectedLanguage(null);
	}
	
	/**
	 * Starts from 1, takes the global selected_language preference if set, then lets the event's
	 * language_id preference override it when an event id is given.
	 */
	public static int getSelectedLanguage(String eventId) {
		int lang = 1;
		lang = SharedPreferenceUtil.getInt("selected_language", lang);
		if (!TextUtils.isEmpty(eventId)) {
			lang = EventPreferenceUtil.getInt("language_id", eventId, lang);
		}
		return lang;
	}
	
	/**
	 * Falls back to "en" when the id has no row; stays null if the query throws.
	 */
	public static String getSelectedLanguageCode(String languageId) {
		String lang = null;
		Cursor cur = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String query = "SELECT code FROM" + " event_language_masters"
					+ " WHERE language_id=?";
			cur = db.rawQuery(query, new String[] { languageId });
			if (cur.moveToFirst()) {
				lang = cur.getString(0);
			} else {
				lang = "en";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cur);
		}
		return lang;
	}

	
	/**
	 * Applies stored translations for the event's selected language to their target tables.
	 */
	private static void doTranslation(String eventId, boolean initialSync) {
		String tableName = assertTableExist(eventId);
		String translateQuery;
		Cursor cur = null;
		int selectedLang = getSelectedLanguage(eventId);
		String modifiedTime;
		// An initial sync uses "0" so every active row is reapplied; otherwise only rows newer
		// than the saved timestamp are read.
		if (initialSync) {
			modifiedTime = "0";
		} else {
			modifiedTime = EventPreferenceUtil.getString("translation_till_ts_" + selectedLang, eventId, "0");
		}
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			translateQuery = new StringBuilder("SELECT table_name,column_name,value,pk_name,pk_id,modified")
			.append(" FROM ").append(quoteIdentifier(tableName)).append(" WHERE fk_event_id=? AND status='A'").append(" AND modified>?").toString();
			cur = db.rawQuery(translateQuery, new String[]{eventId, modifiedTime});
			if (cur.moveToFirst()) {
				String latestTime = null;
				do {
					try {
						// For a row (events, title, "Bonjour", id, 7) this builds UPDATE "events"
						// SET "title"=? WHERE "id"=? and binds "Bonjour" and "7".
						String updateQuery = new StringBuilder("UPDATE ").append(quoteIdentifier(cur.getString(0))).append(" SET ")
						.append(quoteIdentifier(cur.getString(1))).append("=? WHERE ").append(quoteIdentifier(cur.getString(3)))
						.append("=?").toString();
						db.execSQL(updateQuery, new String[]{cur.getString(2), cur.getString(4)});
						// The timestamp kept is that of the last row, in cursor order, whose
						// update succeeded; a failing row is logged and skipped.
						latestTime = cur.getString(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cur.moveToNext());
				// Saved under translation_till_ts_<language> for this event, which becomes the
				// lower bound for the next non-initial run.
				EventPreferenceUtil.savePreference("translation_till_ts_" + selectedLang, latestTime, eventId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cur);
		}
	}
	
	private static final String INSERT_LANGUAGES_DATA = "INSERT OR REPLACE INTO %table_name%"
		+ "(record_id,table_name,column_name,pk_id,pk_name,fk_event_id,value,modified,status)"
		+ " values(?,?,?,?,?,?,?,?,?)";
	/**
	 * Upserts one page of translation rows into the selected language's table, records the table's
	 * last-modified time, then applies translations.
	 */
	public static void saveLanguagesData(JSONArray languages, String eventId, boolean initialSync) {
		if (languages != null && languages.length() > 0) {
			SQLiteStatement stmt = null;
			try {
				String tableName = assertTableExist(eventId);
				SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
				//insert data
				String query = INSERT_LANGUAGES_DATA.replace("%table_name%", quoteIdentifier(tableName));
				stmt = db.compileStatement(query);
				for (int count = 0; count < languages.length(); count++) {
					JSONObject jobject = languages.optJSONObject(count);
					if (jobject != null) {
						stmt.bindString(1, jobject.optString("record_id"));
						stmt.bindString(2, jobject.optString("table_name"));
						stmt.bindString(3, jobject.optString("column_name"));
						stmt.bindString(4, jobject.optString("pk_id"));
						stmt.bindString(5, jobject.optString("pk_name"));
						stmt.bindString(6, jobject.optString("fk_event_id"));
						stmt.bindString(7, jobject.optString("value"));
						stmt.bindString(8, jobject.optString("ts"));
						stmt.bindString(9, jobject.optString("status"));
						stmt.execute();
						stmt.clearBindings();
					}
				}
				// Runs only after every row in the page has been written.
				CommonsDAO.updateLastModified(tableName, eventId);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeResource(stmt, null);
			}
		}
		// Called even for a null or empty page, so rows stored earlier are still applied.
		doTranslation(eventId, initialSync);
	}
	
	/**
	 * Requests pages until has_more_data is no longer 1. Returns true only when a 200 response
	 * ended the paging; a non-200 reply stops the loop and returns false even if earlier pages
	 * were saved.
	 */
	public static boolean syncLanguageData(String langId, String eventId, boolean initialSync) {
		String tableName = getLanguageTable(String.valueOf(langId));
		boolean hasMoreData = false;
		boolean completed = false;
		do {
			JSONObject jo = AccountsAPI.getLanguageData(eventId, String.valueOf(langId), tableName);
			if (jo.optInt("code") == 200) {
				// The rows sit in an array keyed by the language table name.
				saveLanguagesData(jo.optJSONArray(tableName), eventId, initialSync);
				hasMoreData = (jo.optInt("has_more_data") == 1) ? true : false;
				if (!hasMoreData) {
					completed = true;
				}
			} else {
				hasMoreData = false;
			}
		} while (hasMoreData);
		return completed;
	}
	/**
	 * Holds the code most recently looked up by getCurrentLanguageCode; resetCurrentLanguageCode
	 * sets it back to null.
	 */
	private static String CURRENT_LANG_CODE = null;
	private static String getCurrentLanguageCode(String languageId) {
		CURRENT_LANG_CODE = getSelectedLanguageCode(languageId);
		return CURRENT_LANG_CODE;
	}
	public static void resetCurrentLanguageCode() {
		CURRENT_LANG_CODE = null;
		
	}
	/**
	 * Applies the selected language to error lookups and to the app locale.
	 */
	public static void updateResources(Context context, String eventId) {
		try {
			String langId = String.valueOf(getSelectedLanguage(eventId));
			ErrorsDAO.setCurrentLanguageId(langId);
			String localeCode = getCurrentLanguageCode(langId);
			// An empty or null code, as after a failed lookup, leaves the locale unchanged.
			if (!TextUtils.isEmpty(localeCode)) {
				Locale locale = new Locale(localeCode);
				Locale.setDefault(locale);
				Resources resources = context.getResources();
				Configuration config = resources.getConfiguration();
				config.locale = locale;
				resources.updateConfiguration(config, resources.getDisplayMetrics());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
