/*
 * Shows a confirmation dialog for adding a session to, or removing it from, the user's schedule,
 * and carries out the choice in a background task. For an add, the dialog has checkboxes for a
 * calendar entry and a reminder, a calendar picker shown after calendar permission is granted, and
 * a pulsing warning when the session's time overlaps another. AddToMyScheduleTask and
 * RemoveMyScheduleTas send the change to the server, using the live call when the "available_seat"
 * setting is on. On success they update the local schedule, calendar entry and alert, then report
 * status and seat-count extras through local broadcasts. Dialog and tasks share state through
 * per-event preferences ("mySchedule_reminder", "myscheduleReminderChceked", "addtocal") and the
 * global "selected_calendar_id".
 */
package com.ralnevel.android.eventedge.schedule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.alarm.AlarmUtil;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Create it through newInstance, because onCreateDialog reads the schedule id and the "add" flag
 * from the arguments bundle and does not check for a missing bundle.
 */
public class MyScheduleDialog extends DialogFragment {
	/**
	 * Values sent in EXTRA_STATUS. Adds use 1 or 2 depending on whether the share button was used,
	 * and removals use 3.
	 */
	public static final int STATUS_REMOVED = 3;
	public static final int STATUS_ADDED = 1;
	public static final int STATUS_ADDED_WITH_SHARE = 2;
	
	public static final String BROADCAST_MYSCHEDULE_ACTION= "com.ralnevel.android.eventedge.MyScheduleDialog";
	public static final String BROADCAST_MYSCHEDULE_SHARE_ACTION= "com.ralnevel.android.eventedge.MyScheduleDialog.Share";
	public static final String EXTRA_ID = "scheduleId";
	public static final String EXTRA_CAL_EVENT_ID = "calEventId";
	public static final String EXTRA_REMINDER = "remider";
	public static final String EXTRA_STATUS = "status";
	public static final String EXTRA_SEAT_COUNT="seat_count";
	public static final String EXTRA_ERROR_MESSAGE="ErrorMessage";
	
	/**
	 * Negative values placed in EXTRA_SEAT_COUNT in place of a server seat count, so receivers can
	 * tell which response case occurred.
	 */
	public static final int RACE_CONDITION = -999;
	public static final int SEAT_ADDED_TO_MYSCHEDULE = -555;
	public static final int NO_SEAT_COUNT_IN_RESPONSE = -1111;
	/**
	 * Set from the arguments in onCreateDialog. The add task reads it from here, while the remove
	 * task gets its own copy.
	 */
	private String scheduleId;
	private AppCompatSpinner spinnerCalendar;
	/**
	 * Stays null until showChooseCalendar runs, which only happens after calendar permission is
	 * confirmed. addToMySchedule skips storing a calendar choice when it is null.
	 */
	private ArrayList<LableValue> calendarList;
	private View layoutCalendars;
	private CheckBox cbAddToCalendar;
	private CheckBox cbReminder;
	private static final int REQUEST_CALENDAR_PERMISSIONS = 1503 ;
	/**
	 * Captured in onCreateDialog. assertCalenderPermission casts it to Activity, so the dialog has
	 * to be hosted by an Activity.
	 */
	private Context context;

	/**
	 * The "add" flag chooses the dialog: true builds the add form with checkboxes, false builds
	 * the remove confirmation.
	 */
	public static MyScheduleDialog newInstance(final String sessionId, boolean add) {
		MyScheduleDialog frag = new MyScheduleDialog();
		Bundle args = new Bundle();
		args.putString(EXTRA_ID, sessionId);
		args.putBoolean("add", add);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Only ever raises the stored reminder flag from 0 to "1" and never clears it. If it is
	 * already non-zero, or the box is unchecked, nothing changes, so an existing value stays as it
	 * is.
	 */
	protected void updateScheduleReminder(boolean shouldRemind) {
		if(shouldRemind
			&& EventPreferenceUtil.getInt("mySchedule_reminder", EventEdgeApplication.EVENT_ID, 0) == 0) {
			EventPreferenceUtil.savePreference("mySchedule_reminder", "1", EventEdgeApplication.EVENT_ID);
				
		}
		
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		scheduleId = bundle.getString(EXTRA_ID);
		boolean addToMySchedule = bundle.getBoolean("add");

		context = getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (addToMySchedule) {

			View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_remove_dialog,null);
			
			cbAddToCalendar = (CheckBox) view.findViewById(R.id.checkBox1);
			cbAddToCalendar.setText(R.string.add_to_cal);
			cbReminder = (CheckBox) view.findViewById(R.id.checkBox2);
			
			layoutCalendars = view.findViewById(R.id.layoutCalendars);
			layoutCalendars.setVisibility(View.GONE);

			spinnerCalendar = (AppCompatSpinner) view.findViewById(R.id.spinnerCalendar);
			
			// Show the reminder checkbox only if the session allows a reminder.
			if (!ScheduleDAO.canShowReminderOption(scheduleId)) {
				cbReminder.setVisibility(View.GONE);
			} else {
				cbReminder.setVisibility(View.VISIBLE);

				// A remembered checked state is ignored while "mySchedule_reminder" is still 0, so
				// the box starts unchecked until a reminder has been enabled once.
				boolean isChecked = EventPreferenceUtil.getBoolean("myscheduleReminderChceked", EventEdgeApplication.EVENT_ID);
				if(isChecked && EventPreferenceUtil.getInt("mySchedule_reminder", EventEdgeApplication.EVENT_ID, 0) == 0 ) {
					isChecked = false;
				}
				cbReminder.setChecked(isChecked);
			}
			
			int reminder = EventPreferenceUtil.getInt("mySchedule_reminder", EventEdgeApplication.EVENT_ID, 0);
			
			// With reminders on, the label shows the alarm lead time in whole minutes, treating
			// diff as milliseconds. For example, 900000 / 60 / 1000 = 15, and integer division
			// turns 90000 into 1. Otherwise the label shows 5.
			if(reminder != 0 ) {
				long diff = AlarmUtil.getTimeDifference();
				cbReminder.setText( getString(R.string.remind_myschedule, String.valueOf((diff/60)/1000)) );
			} else {
				cbReminder.setText( getString(R.string.remind_myschedule, String.valueOf(5)) );
			}
			cbReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Saves every toggle, so the next add dialog can restore the box through the
					// check above.
					EventPreferenceUtil.savePreference("myscheduleReminderChceked", CommonUtil.toString(isChecked),EventEdgeApplication.EVENT_ID);
					
				}
				
			});
			
			
			// This listener is attached before setChecked below, so an initial checked state also
			// runs it. With permission already held, assertCalenderPermission returns true and the
			// picker is filled right away.
			cbAddToCalendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {

						if (assertCalenderPermission()) {
							showChooseCalendar();
						}
					} else {
						layoutCalendars.setVisibility(View.GONE);
					}
				}
			});

			// Starts checked only when both calendar permissions are held and the last add saved
			// "addtocal" as true.
			cbAddToCalendar.setChecked(hasCalendarPermission() && EventPreferenceUtil.getBoolean("addtocal", EventEdgeApplication.EVENT_ID));
			
			// Expects the start and end times at index 0 and 1. isTimeClashes compares them with
			// the other entries.
			String[] scheduleTime = ScheduleDAO.getScheduleTime(scheduleId);

			final View txtConflictsMessage= view.findViewById(R.id.txtConflictsMessage);
            if (ScheduleDAO.isTimeClashes(scheduleTime[0], scheduleTime[1])) {
                txtConflictsMessage.setVisibility(View.VISIBLE);
                // The pulse animation starts 500 ms later, after the dialog has had time to
                // appear.
                txtConflictsMessage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
						txtConflictsMessage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_pulse));
					}
				}, 500);
            }else {
                txtConflictsMessage.setVisibility(View.GONE);
            }

			builder.setTitle(R.string.add_to_mysc_title);
			builder.setView(view);
			builder.setMessage(R.string.add_to_mysc_msg).setPositiveButton(R.string.alert_btn_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									addToMySchedule(false);
								}
							}
					)
					.setNegativeButton(R.string.alert_btn_no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									 // Ignore
								}
							}
					);
			
			// The "yes and share" button is added only when sharing is enabled. It runs the same
			// add path with share set to true.
			if( CommonsDAO.isHasSharing(1)){
				builder.setNeutralButton(R.string.alert_btn_yes_n_share, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addToMySchedule(true);
					}
				});
			}
			
		} else {
			
			// Entries added from the backend cannot be removed here. The dialog then only explains
			// this and offers an OK button that does nothing.
			if (!ScheduleDAO.isAddedFromBackend(scheduleId)) {
				builder.setTitle(R.string.remove_from_mysc_title).setMessage(R.string.remove_From_mySc_msg)
						.setPositiveButton(R.string.alert_btn_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								removeFromMySchedule();
							}
						}
				).setNegativeButton(R.string.alert_btn_no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								 // Ignore
							}
						}
				);
			} else {
				builder.setTitle(R.string.remove_from_mysc_title)
				.setMessage(R.string.remove_From_mySc_msg_not_allowed)
				.setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
			}
			
		}

		return builder.create();
	}

	/**
	 * Both READ and WRITE calendar permissions must be granted. It is used only to choose the
	 * box's initial checked state.
	 */
	private boolean hasCalendarPermission() {
		return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
				&&ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Handles three cases. An empty list changes nothing. A single calendar is saved as the
	 * selection and the picker stays hidden. Several calendars show the picker, preselected on the
	 * saved id. For example, saved id 7 with values ["3","7"] gives pos 1; with no match, or id 0,
	 * it stays 0.
	 */
	private void showChooseCalendar() {
		calendarList = getCalendars();
		if (calendarList.size() > 0) {
			if (calendarList.size() > 1) {
				layoutCalendars.setVisibility(View.VISIBLE);
				
				int calId = SharedPreferenceUtil.getInt("selected_calendar_id", 0);
				int pos = 0;
				if (calId > 0) {
					for (int i = 0; i < calendarList.size(); i++) {
						// The loop does not stop at the first match, so if a value repeats, the
						// last match wins.
						if( calendarList.get(i).getValue().equals(String.valueOf(calId)) )
							pos = i;
					}
					
				}
				
				spinnerCalendar.setAdapter(new MySpinnerAdapter(getContext(), calendarList));
				spinnerCalendar.setSelection(pos);
				
			} else {
				layoutCalendars.setVisibility(View.GONE);
				// Values come from String.valueOf(int) in getCalendars, so parsing them back to
				// int matches the stored id.
				int calId = Integer.parseInt(calendarList.get(0).getValue());
				SharedPreferenceUtil.putValue("selected_calendar_id", calId);
				SharedPreferenceUtil.save();
			}

		}

	}

	private void removeFromMySchedule() {
		new RemoveMyScheduleTas(scheduleId, context).execute();
	}

	private void addToMySchedule(boolean share) {

		// The same "addtocal" flag is stored in both the per-event preferences and the global
		// ones. The global store is written by the single save below.
		EventPreferenceUtil.savePreference("addtocal",cbAddToCalendar.isChecked(),EventEdgeApplication.EVENT_ID);
		SharedPreferenceUtil.putValue("addtocal", cbAddToCalendar.isChecked());
		if (calendarList != null) {
			LableValue lableValue;
			// A single calendar never gets the spinner adapter, so its only item is used.
			// Otherwise the spinner's current selection is used.
			if (calendarList.size() == 1)
                lableValue = calendarList.get(0);
            else
                lableValue = (LableValue) spinnerCalendar.getSelectedItem();

			if (lableValue != null)
                SharedPreferenceUtil.putValue("selected_calendar_id",
						Integer.parseInt(lableValue.getValue()));
		}
		SharedPreferenceUtil.save();
		
		// The reminder preference is updated before the task starts. The task also receives the
		// checkbox states as they were when the button was clicked.
		updateScheduleReminder(cbReminder.isChecked());
		AddToMyScheduleTask addToMyScheduleTask = new AddToMyScheduleTask(getContext(), share, cbReminder.isChecked(), cbAddToCalendar.isChecked());
		addToMyScheduleTask.execute();
	}

	/**
	 * Callers reach this only after a permission check. It reads the id and display name of each
	 * calendar the provider returns.
	 */
	@SuppressLint("MissingPermission")
	private ArrayList<LableValue> getCalendars() {

		ArrayList<LableValue> calendars = new ArrayList<>();

		Cursor cursor = null;
		try {
			String[] projection = {CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
			cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				LableValue lableValue;
				do {
					lableValue = new LableValue(cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)), String.valueOf(cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID))));
					calendars.add(lableValue);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}

		return calendars;

	}

	/**
	 * Returns true unless both calendar permissions are missing. In that case it asks for them,
	 * showing a rationale dialog first when the system reports one should be shown, and returns
	 * false. The grant result then arrives in onRequestPermissionsResult, which fills the picker.
	 */
	protected boolean assertCalenderPermission() {
		boolean hasPermission = false;

		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_CALENDAR) ||
					ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_CALENDAR)) {
				//This will happen if user deny before, but not mark check "Never ask again". Show the dialog explaining the rationale to get permission.
				new AlertDialog.Builder(context)
						.setTitle(R.string.permission_required_title)
						.setMessage(R.string.permission_required_calendar_rationale)
						.setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR}, REQUEST_CALENDAR_PERMISSIONS);
							}
						})
						.setCancelable(false)
						.create().show();
			} else {
				requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR}, REQUEST_CALENDAR_PERMISSIONS);

			}

		}else{
			hasPermission = true;
		}
		return hasPermission;
	}

	@Override
	public void
	onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CALENDAR_PERMISSIONS:
				// Only the first result is checked, which is WRITE_CALENDAR as listed first in
				// both requests.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showChooseCalendar();
				} else {
					// Unchecking the box runs its listener, which hides the calendar picker.
					cbAddToCalendar.setChecked(false);
					// When no rationale is due after a denial, the user must grant the permission
					// in settings, so a dialog with how-to text is shown. Otherwise a short toast
					// is enough.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_CALENDAR)) {
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.schedule_calendar_permission_denied_title)
								.setMessage(getString(R.string.schedule_calendar_permission_denied_message) + getString(R.string.permission_grant_howto_hint, getString(R.string.app_name)))
								.setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
									}
								})
								.setCancelable(false)
								.create().show();
					}else {
						Toast.makeText(getActivity(), R.string.schedule_calendar_permission_denied_simple_msg, Toast.LENGTH_SHORT).show();
					}
					
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	/**
	 * Passes 0 as the layout resource because both getView and getDropDownView inflate their own
	 * rows. Each row shows the item's getLable text.
	 */
	public class MySpinnerAdapter extends ArrayAdapter<LableValue> {

		MySpinnerAdapter(Context context, ArrayList<LableValue> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_dropdown_view_item, parent, false);
			}

			LableValue labelValue = getItem(position);

			TextView text1 = (TextView) convertView.findViewById(R.id.text1);
			text1.setText(labelValue.getLable());

			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item, parent, false);
			}

			LableValue labelValue = getItem(position);

			TextView text1 = (TextView) convertView.findViewById(R.id.text1);
			text1.setText(labelValue.getLable());

			return convertView;
		}
	}

	/**
	 * An inner class, so it reads scheduleId and cbReminder from the dialog. The dialog's views
	 * must therefore still exist when onPostExecute runs.
	 */
	private class AddToMyScheduleTask extends AsyncTask<Void, Void, JSONObject> {
			private final Context context;
			private boolean share;
			private final boolean reminderChecked;
			private final boolean addToCalendarChecked;
			AddToMyScheduleTask(Context context, boolean share, boolean reminder, boolean addToCalendarChecked) {

				this.context = context;
				this.share = share;
				this.reminderChecked = reminder;
				this.addToCalendarChecked = addToCalendarChecked;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject response = null;

				// In the non-live path the response stays null, and onPostExecute treats null as
				// success.
				if(EventSettings.getBoolean("available_seat",EventEdgeApplication.EVENT_ID))  {
					response = ScheduleDAO.postMyScheduleLive(scheduleId, "addMySchedule");
				} else {
					ScheduleDAO.postMySchedule(context, scheduleId, "addMySchedule");
				}
				return response;
			}

			@Override
			protected void onPostExecute(final JSONObject response) {
				super.onPostExecute(response);
				
				Intent intent = new Intent(BROADCAST_MYSCHEDULE_ACTION);
				Bundle bundle = new Bundle();
				
				// Counts as success when the response is null, has no "code", or has code 200. Any
				// other code skips the local add and sends broadcasts without an id or status.
				if (response == null || ( !response.has("code") || (response.has("code") && response.optInt("code") == 200 ))) {
					String newCalEventID = null;
					if(addToCalendarChecked) {
						// A calendar event is created only when a calendar id above 0 is returned.
						// Otherwise newCalEventID stays null and is stored that way with the
						// schedule entry.
						int calendarId = ScheduleDAO.listSelectedCalendars(context);
						if(calendarId > 0) {
							newCalEventID = ScheduleDAO.makeNewCalendarEntry(context, calendarId, scheduleId);
						}
					}
					
					ScheduleDAO.addMySchedule(scheduleId, newCalEventID, reminderChecked);
					
					bundle.putString(EXTRA_CAL_EVENT_ID, newCalEventID);
					bundle.putString(EXTRA_ID, scheduleId);
					// Reads the live checkbox instead of reminderChecked, so it shows the box's
					// state at the time the result arrives.
					bundle.putBoolean(EXTRA_REMINDER, cbReminder.isChecked());
					bundle.putInt(EXTRA_STATUS, share ? STATUS_ADDED_WITH_SHARE : STATUS_ADDED);
					
					FlurryAgent.logEvent("AddToMySchedule", null);
					AnalyticsUtil.logEvent("AddToMySchedule", null);
				}

				if(response != null) {
					int code = response.optInt("code");
					// A server "seat_count" takes precedence, and the literal key is the same
					// string as EXTRA_SEAT_COUNT. If it is absent, code 2056 maps to
					// RACE_CONDITION and 200 maps to SEAT_ADDED_TO_MYSCHEDULE. Any other code adds
					// no seat extra.
					if (response.has("seat_count")) {
						bundle.putInt("seat_count", response.optInt("seat_count"));
					} else if (code == 2056) {
						bundle.putInt(EXTRA_SEAT_COUNT, RACE_CONDITION);
					} else if (code == 200) {
						bundle.putInt(EXTRA_SEAT_COUNT, SEAT_ADDED_TO_MYSCHEDULE);
					}
				}


				intent.putExtras(bundle);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				
				// The same bundle is also broadcast on the share action, for both success and
				// failure.
				Intent intent2 = new Intent(BROADCAST_MYSCHEDULE_SHARE_ACTION);
				intent2.putExtras(bundle);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
				
			}
		}
	
	
	
	/**
	 * Static, so it keeps its own id and context and does not depend on the dialog after being
	 * started.
	 */
	private static class RemoveMyScheduleTas extends AsyncTask<Boolean, Void, JSONObject> {
		private String scheduleId;
        private Context context;

        RemoveMyScheduleTas(String scheduleId, Context context) {
            this.scheduleId = scheduleId;
            this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Boolean... booleen) {
			JSONObject response = null;
			if(EventSettings.getBoolean("available_seat",EventEdgeApplication.EVENT_ID))  {
				response = ScheduleDAO.postMyScheduleLive(scheduleId, "removeMySchedule");
			} else {
				ScheduleDAO.postMySchedule(context, scheduleId, "removeMySchedule");
			}
			return response;
		}

		@Override
		protected void onPostExecute(final JSONObject response) {
			super.onPostExecute(response);
			
			Intent intent = new Intent(BROADCAST_MYSCHEDULE_ACTION);
			
			// Uses the same success rule as the add task: a null response, no "code", or code 200.
			if (response == null || ( !response.has("code") || (response.has("code") && response.optInt("code") == 200)) ) {
			
			// The alert is cleared and the calendar event id is looked up before removeMySchedule
			// runs. An id of 0 or less means there is no calendar event to delete.
			ScheduleDAO.removeAlertNotification(context, scheduleId);
			
			int calEventId = ScheduleDAO.getCalendarEventID(scheduleId);
			if(calEventId > 0) {
				ScheduleDAO.deleteCalendarEntry(context, calEventId);
			}
			
			ScheduleDAO.removeMySchedule(scheduleId);
			intent.putExtra(EXTRA_ID, scheduleId );
			intent.putExtra(EXTRA_STATUS, STATUS_REMOVED);
			
			FlurryAgent.logEvent("RemoveFromMySchedule", null);
			AnalyticsUtil.logEvent("RemoveFromMySchedule", null);
			}
			
			if(response !=null) {
				// Unlike the add task, a code-200 response without "seat_count" falls to
				// NO_SEAT_COUNT_IN_RESPONSE. Code 2058 is passed on as the seat value itself,
				// together with the server's message.
				if(response.has("seat_count")) {
					intent.putExtra(EXTRA_SEAT_COUNT, response.optInt("seat_count"));
				} else if ( response.optInt("code") == 2058) {
					intent.putExtra(EXTRA_SEAT_COUNT, 2058);
					intent.putExtra(EXTRA_ERROR_MESSAGE, response.optString("message"));
				} else  {
					intent.putExtra(EXTRA_SEAT_COUNT, NO_SEAT_COUNT_IN_RESPONSE);
				}
			}

			// Only the main action is broadcast for a removal. After a failure the intent carries
			// at most seat and error extras.
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
