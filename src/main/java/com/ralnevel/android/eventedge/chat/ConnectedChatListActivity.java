package com.ralnevel.android.eventedge.chat;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.profiles.ProfileListActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;

/**
 * Picks the partner of a new chat: the attendee list (rows, search) narrowed to my connections. A
 * tap answers RESULT_OK with the profile id under "extra_id", which ChatActivity opens.
 */
public class ConnectedChatListActivity extends ProfileListActivity {

    /**
     * Connected ("C") attendees of the event; connections saved without an event match too. The
     * search text fills both LIKE patterns.
     */
    private static final String GET_CONNECTED = "SELECT profile_id AS _id, salutation, first_name, last_name, designation, company, picture "
            + "FROM acnt_my_connections JOIN acnt_profiles ON profile_id = fk_friend_id "
            + "WHERE acnt_my_connections.status = 'C' AND (acnt_my_connections.fk_event_id = ? OR acnt_my_connections.fk_event_id IS NULL) "
            + "AND acnt_profiles.status = 'A' AND acnt_profiles.fk_event_id = ? "
            + "AND (first_name || ' ' || last_name LIKE ? OR company LIKE ?) "
            + "ORDER BY first_name COLLATE NOCASE, last_name COLLATE NOCASE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("extra_feature_id", 28);
        super.onCreate(savedInstanceState);
        setBackButton();
        ((ListView) findViewById(R.id.profile_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("extra_id", String.valueOf(id)));
                finish();
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String like = "%" + (args == null ? "" : args.getString("searchText", "")) + "%";
        return new SQLiteCursorLoader(this, DatabaseUtil.getmOpenHelper(), GET_CONNECTED,
                new String[]{EventEdgeApplication.EVENT_ID, EventEdgeApplication.EVENT_ID, like, like});
    }
}
