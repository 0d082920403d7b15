/*
 * Turns server error codes into text for the user and shows that text in a toast, an alert dialog
 * or a snackbar. getErrorMessage looks the code up in event_error_messages for the current
 * language. If no row matches, it falls back to the server's own detail text or to a generic
 * string. The showResponseError overloads resolve a title and delegate to the private overload,
 * which shows a toast for code -1 and an OK alert for any other code.
 */
package com.ralnevel.android.eventedge.errors;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import org.json.JSONObject;

public class ErrorsDAO {

    private static final String GET_ERROR_MESSAGE = "SELECT error_msg FROM event_error_messages WHERE error_code = ? AND fk_language_id=? AND status= 'A'";
    /**
     * Shared by all lookups. When empty, it is set to "1" on the first lookup and keeps that value
     * until setCurrentLanguageId is called.
     */
    private static String currentLanguageId;

    public static void setCurrentLanguageId(String langId) {
        currentLanguageId = langId;
    }

    public static String getErrorMessage(Context context, String error_code, String error_detail) {
        // Integer.parseInt throws NumberFormatException for a non-numeric code, and nothing here
        // catches it.
        return getErrorMessage(context, Integer.parseInt(error_code), error_detail);
    }

    public static String getErrorMessage(Context context, JSONObject resultJSON) {
        // A missing code reads as 0 and a missing message as an empty string, which leads to the
        // generic fallback when no row matches code 0.
        return getErrorMessage(context, resultJSON.optInt("code"), resultJSON.optString("message"));
    }

    public static String getErrorMessage(Context context, int error_code, String error_detail) {
        String errMessage = null;

        Cursor error_cursor = null;
        try {
            // -1 skips the database and returns the no-internet text directly.
            if (error_code == -1) {
                errMessage = context.getString(R.string.err_msg_no_internet);
            } else {
                SQLiteDatabase dbInstance = DatabaseUtil.getDatabaseInstance();
                if (TextUtils.isEmpty(currentLanguageId))
                    currentLanguageId = String.valueOf(1);
                error_cursor = dbInstance.rawQuery(GET_ERROR_MESSAGE,
                        new String[]{String.valueOf(error_code), currentLanguageId});
                // Only active rows (status 'A') match, and the first match is used.
                if (error_cursor.moveToFirst()) {
                    errMessage = error_cursor.getString(0);
                }
            }
        } catch (DbException dbe) {
            // Only DbException is caught here; other exceptions reach the caller after the cursor
            // is closed.
            dbe.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, error_cursor);
        }
        if (TextUtils.isEmpty(errMessage)) {
            if (TextUtils.isEmpty(error_detail)) {
                errMessage = context.getString(R.string.err_no_error_code);
            } else {
                // Example: code 404 with detail "Not found" and no matching row gives "404 : Not
                // found".
                errMessage = error_code + " : " + error_detail;
            }
        }
        return errMessage;
    }

    private static void showResponseError(Context context, int error_code, String title, String error_detail) {
        if (null != context) {
            String errorDetail = getErrorMessage(context, error_code, error_detail);
            // Code -1 shows a short toast; any other code opens an OK alert with the given title.
            if (error_code == -1)
                Toast.makeText(context, errorDetail, Toast.LENGTH_SHORT).show();
            else
                CommonUtil.showOKAlert(context, title, errorDetail);
        }
    }

    public static void showResponseError(Context context, int error_code, int titleResId, String error_detail) {
        if (null != context)
            showResponseError(context, error_code, context.getString(titleResId), error_detail);
    }

    public static void showResponseError(Context context, int error_code, int titleResId) {
        if (null != context)
            showResponseError(context, error_code, context.getString(titleResId), null);
    }

    public static void showResponseError(Context context, int error_code) {
        // Overloads without a title use the application name.
        if (null != context)
            showResponseError(context, error_code, context.getString(R.string.application_name), null);
    }

    public static void showResponseError(Context context, int error_code, String error_detail) {
        if (null != context)
            showResponseError(context, error_code, context.getString(R.string.application_name), error_detail);
    }

    public static void showResponseError(Context context, JSONObject responseJSON, String title) {
        showResponseError(context, responseJSON.optInt("code"), title, responseJSON.optString("message"));
    }

    public static void showResponseError(Context context, JSONObject responseJSON, int titleId) {
        if (null != context)
            showResponseError(context, responseJSON, context.getString(titleId));
    }


    public static void showSnackbarError(Context context, View viewParent, JSONObject responseJSON) {
        if (null != context)
            CommonUtil.showSnackbarDismiss(context, viewParent, getErrorMessage(context, responseJSON));
    }

    public static void showToastError(Context context, JSONObject responseJSON) {
        if (null != context)
            CommonUtil.showToast(context, getErrorMessage(context, responseJSON));
    }
}
