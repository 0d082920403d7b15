/*
 * Loads the session's title and note through ScheduleDAO in onCreate and keeps the stored text in
 * savedNote. saveNote writes only when the editor text differs from savedNote, and runs from
 * onPause and before sharing. The save button only hides the keyboard and finishes, so the write
 * happens in the onPause that follows.
 */
package com.ralnevel.android.eventedge.schedule;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;

/**
 * Edits the note of one session ("scheduleid"). The note is saved when the screen is left; the
 * share button sends this note or all notes of the event as text.
 */
public class ScheduleNotesActivity extends BaseActivity {

	private EditText editNote;
	private String scheduleID;
	/**
	 * Starts empty, so a missing session or a null note opens an empty editor, and leaving it
	 * empty writes nothing.
	 */
	private String savedNote = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.schedule_notes, getMiddleContent());
		setBackButton();
		setModuleName(R.string.tab_note);
		setRightActionBtn1Resource(R.attr.save, false, true);
		setRightActionBtn2Resource(R.attr.share, false, true);

		scheduleID = getIntent().getStringExtra("scheduleid");
		editNote = (EditText) view.findViewById(R.id.et_notes);
		ContentValues values = ScheduleDAO.getNoteForSession(scheduleID);
		if (values != null) {
			((TextView) view.findViewById(R.id.txt_title)).setText(values.getAsString("agenda_title"));
			if (values.getAsString("note") != null) {
				savedNote = values.getAsString("note");
			}
		}
		editNote.setText(savedNote);
		// Places the cursor at the end of the loaded note.
		editNote.setSelection(savedNote.length());
	}

	@Override
	protected void onPause() {
		// Every way of leaving the screen goes through here, including the save button's finish.
		super.onPause();
		saveNote();
	}

	private void saveNote() {
		String note = editNote.getText().toString();
		// Unchanged text writes and tracks nothing; opening and closing without typing leaves the
		// database untouched.
		if (!note.equals(savedNote)) {
			// logs the first note of the session, so it runs before the save
			ScheduleDAO.trackNoteAddedEvent(scheduleID, EventEdgeApplication.EVENT_ID);
			ScheduleDAO.saveNotes(note, scheduleID);
			// Updated so a later pause or share does not save the same text again.
			savedNote = note;
		}
	}

	private void share(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.material_share_action_send)));
	}

	/**
	 * Left empty: this screen uses only the right-hand buttons.
	 */
	@Override
	public void onLeftActionButton1Click() {
	}

	@Override
	public void onLeftActionButton2Click() {
	}

	@Override
	public void onRightActionButton1Click() {
		// No direct save here; finish leads to onPause, which saves.
		hideKeyBoard(editNote.getWindowToken());
		finish();
	}

	@Override
	public void onRightActionButton2Click() {
		// Saved first so the shared text includes the current edits.
		saveNote();
		new AlertDialog.Builder(this)
				.setItems(new String[]{getString(R.string.schedule_notes_share_this), getString(R.string.schedule_notes_share_all)},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Choice 0 shares this session's note, and choice 1 shares all
								// notes of the event.
								share(which == 0 ? ScheduleDAO.getFormatedNote(ScheduleNotesActivity.this, scheduleID)
										: ScheduleDAO.getAllFormatedNote(ScheduleNotesActivity.this));
							}
						}).show();
	}
}
