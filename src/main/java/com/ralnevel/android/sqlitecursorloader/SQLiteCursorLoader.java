/*
 * Owns the last cursor it produced, kept in the cursor field. deliverResult swaps in a new cursor
 * and closes the one it replaces, onCanceled closes the results of cancelled loads, and onReset
 * closes the held one. LoaderManager drives the order: onStartLoading either redelivers the held
 * cursor or starts loadInBackground, and onStopLoading cancels a running load. insert writes
 * through the same helper and then reports a content change, so the cursor is loaded again.
 */
package com.ralnevel.android.sqlitecursorloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.os.AsyncTask;
import android.support.v4.content.AsyncTaskLoader;

import java.util.Collections;
import java.util.List;

/**
 * Loads a cursor over raw SQL in the background. With several queries the rows of each follow one
 * another (MergeCursor); args.get(i) binds queries.get(i), a null argument binds SQL NULL.
 * The supertype is raw so that the Loader that LoaderManager.getLoader returns can be cast to this
 * class (ChatConversationActivity does so); callers use it as a Loader<Cursor>.
 */
@SuppressWarnings("rawtypes")
public class SQLiteCursorLoader extends AsyncTaskLoader {

    private final SQLiteOpenHelper helper;
    private final List<String> queries;
    private final List<String[]> args;
    private Cursor cursor;

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper helper, String rawQuery, String[] args) {
        // A null args array is allowed and binds no arguments to the query.
        this(context, helper, Collections.singletonList(rawQuery), Collections.singletonList(args));
    }

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper helper, List<String> queries, List<String[]> args) {
        super(context);
        this.helper = helper;
        this.queries = queries;
        this.args = args;
    }

    @Override
    public Cursor loadInBackground() {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (queries.isEmpty()) {
            // With no queries the result is an empty cursor with only an _id column, not null.
            return new MatrixCursor(new String[] { "_id" });
        }
        Cursor[] cursors = new Cursor[queries.size()];
        for (int i = 0; i < cursors.length; i++) {
            // An args list shorter than queries leaves the later queries unbound: with 3 queries
            // and 1 array, only the first query gets arguments.
            final String[] bindArgs = i < args.size() ? args.get(i) : null;
            cursors[i] = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    // SQLite parameters count from 1, so bindArgs[0] binds the first '?'. Binding
                    // happens in the factory because rawQueryWithFactory is given null selection
                    // args.
                    for (int j = 0; bindArgs != null && j < bindArgs.length; j++) {
                        if (bindArgs[j] == null) {
                            query.bindNull(j + 1);
                        } else {
                            query.bindString(j + 1, bindArgs[j]);
                        }
                    }
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, queries.get(i), null, null);
        }
        // A MergeCursor joins rows in list order: queries of 2 and 3 rows give 5 rows, with the
        // first 2 from queries.get(0).
        Cursor result = cursors.length == 1 ? cursors[0] : new MergeCursor(cursors);
        // Runs the query here, off the main thread.
        result.getCount();
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void deliverResult(Object result) {
        Cursor data = (Cursor) result;
        // A result that arrives after reset has no consumer, so it is closed instead of stored.
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        // A stopped loader keeps the new cursor without handing it out; onStartLoading delivers it
        // later.
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one is delivered. When onStartLoading
        // redelivers the same cursor, it is left open.
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null && cursor.isClosed()) {
            // a caller closed the cursor it was handed: it is loaded anew
            cursor = null;
        }
        if (cursor != null) {
            deliverResult(cursor);
        }
        // A content change recorded while stopped, for example by insert, forces a reload even
        // right after a cached cursor was redelivered.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // A cancelled load's cursor still arrives, but through onCanceled, which closes it.
        cancelLoad();
    }

    @Override
    public void onCanceled(Object result) {
        Cursor data = (Cursor) result;
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        // Cancels any running load, then closes and drops the held cursor, so the next start runs
        // a fresh query.
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    /**
     * Inserts the row in the background, then reloads the cursor.
     */
    public void insert(final String table, final String nullColumnHack, final ContentValues values) {
        // AsyncTask.execute must be called on the main thread. onPostExecute runs there too, and
        // onContentChanged either starts a load at once if the loader is started or marks the
        // change for the next onStartLoading.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                helper.getWritableDatabase().insert(table, nullColumnHack, values);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onContentChanged();
            }
        }.execute();
    }
}
