/*
 * Shows a schedule item's saved notes in a read-only field and opens ScheduleNotesActivity for
 * editing when the field or its layout is tapped. The notes are read again on each resume, so text
 * saved in the editor appears when the user returns.
 */
package com.ralnevel.android.eventedge.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;

/**
 * Schedule details "Notes" Fragment.
 */
public class ScheduleDetailNoteFragment extends BaseFragment {
    public static final String TAG = ScheduleDetailNoteFragment.class.getSimpleName();

    /**
     * Sent to the notes editor as its "loader_id" extra, together with this fragment's TAG.
     */
    private static final int NOTECODE = 10;

    private EditText editNote;
    private String scheduleID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_detail_note, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The "scheduleid" key matches the argument bundle that ScheduleDetailsActivity's pager
        // adapter builds.
        scheduleID = getArguments().getString("scheduleid");

        editNote = (EditText) getView().findViewById(R.id.et_notes);
        editNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setNoteFragment();
            }
        });

        // Tapping anywhere on the surrounding layout opens the editor too, not only the text
        // field.
        getView().findViewById(R.id.linearLayout1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setNoteFragment();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than once at creation picks up notes changed in
        // ScheduleNotesActivity.
        setValues();
    }

    /**
     * Casts the host to ScheduleDetailsActivity, so this fragment works only inside that activity.
     */
    private void setValues() {
        ((ScheduleDetailsActivity) getActivity()).setDetailModuleName();

        // notes are read-only here; editing happens in ScheduleNotesActivity
        editNote.setText(ScheduleDAO.getNotes(scheduleID));
        editNote.setCursorVisible(false);
        // With no key listener the field accepts no typing, yet it still takes clicks and opens
        // the editor.
        editNote.setKeyListener(null);
    }

    private void setNoteFragment() {
        Intent intent = new Intent(getActivity(), ScheduleNotesActivity.class);
        intent.putExtra("tag_loader_fragment", TAG);
        intent.putExtra("loader_id", NOTECODE);
        intent.putExtra("scheduleid", scheduleID);
        startActivity(intent);

    }
}
