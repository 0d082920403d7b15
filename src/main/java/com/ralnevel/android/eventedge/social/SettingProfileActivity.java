/*
 * Settings screen for the current event: how contacts are swapped, blocking of connections and
 * chat, push and location preferences, the schedule reminder and the display language. onCreate
 * calls init, which inflates the layout and reads the stored swap method, then findAllViews, which
 * loads stored values into the widgets and wires the listeners. Checkbox changes arrive in
 * onCheck. Connection, chat and meeting changes go to the server through the SetPermission task,
 * which stores the flag on success and flips the box back on failure. Push and location are saved
 * only on the device, and a language change restarts the app at the splash screen.
 */
package com.ralnevel.android.eventedge.social;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.alarm.AlarmUtil;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.languages.LanguageListActivity;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2;
import com.ralnevel.android.eventedge.snowshoe.SnowShoeActivity;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.OneSignalUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.ui.CheckboxPreference;
import com.ralnevel.android.ui.CustomTextView;

import org.json.JSONObject;

/**
 * Acts as the checked-listener for its own CheckboxPreference widgets, so every toggle ends up in
 * onCheck.
 */
public class SettingProfileActivity extends BaseActivity implements CheckboxPreference.OnPreferenceChecked {

	private ProgressDialog progress;
	private CheckboxPreference chatCheckbox, meetingsCheckbox, connectionCheckbox, pushNotificationCheckbox, locationCheckbox;
	public static final String KEY_MY_SETTING_CONNECTION_BLOCK = "block_connection";
	public static final String KEY_MY_SETTING_CHAT_BLOCK = "block_chat";
	public static final String KEY_ALLOW_LOCATION = "allow_location";
	public static final String KEY_MY_SCHEDULE_REMINDER_CHOICE = "mySchedule_reminder";
	public static final String KEY_PUSH_NOTIFICATION = "push_notification";

	/**
	 * Starts with three scan labels from init, then findAllViews replaces it with two or three
	 * contact-swap labels. The choice dialog matches a pick against these labels by their text.
	 */
	private CharSequence[] choice = new CharSequence[3];
	private CharSequence[] myScheduleReminderChoice;

	/**
	 * Index of the current contact-swap method, used to preselect the dialog item: Q maps to 0, C
	 * to 1, and any other stored code to 2. It is static, so every instance of this screen shares
	 * it.
	 */
	private static int from = 0;
	private CustomTextView txt_detail;
	private CustomTextView txt_ShowReminder;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		findAllViews();
	}

	private void init() {

		choice[0] = getString(R.string.scan_qr_code);
		choice[1] = getString(R.string.enter_code);
		choice[2] = getString(R.string.scan_snowshoe);

		// The view field must be set here before findAllViews, because every lookup there goes
		// through it.
		view = inflater.inflate(R.layout.setting, getMiddleContent());
		txt_detail = (CustomTextView) view.findViewById(R.id.txt_detail);
		CustomTextView txt_ShowShoe = (CustomTextView) view.findViewById(R.id.txt_titleShowShoe);
		// With nothing stored the default is "Q". Any value other than "Q" or "C", including "S",
		// falls to the snowshoe branch.
		String method = SharedPreferenceUtil.getString("my_contactswap_methods", "Q");
		switch (method) {
		case "Q":
			txt_detail.setText(getString(R.string.contact_swap_qr));
			from = 0;
			break;
		case "C":
			txt_detail.setText(getString(R.string.contact_swap_pin));
			from = 1;
			break;
		default:
			txt_detail.setText(getString(R.string.contact_swap_snowshoe));
			from = 2;
			break;
		}

		// The stored reminder index is used directly as a position in this array, both for the
		// label and for the dialog's checked item.
		myScheduleReminderChoice = getResources().getStringArray(R.array.setting_array_reminder_my_schedule);

		setModuleName(R.string.module_setting_title);
		setHomeButton();
		setBackButton();
	}

	private void findAllViews() {
		LinearLayout container = (LinearLayout) view.findViewById(R.id.mainLayout);
		// An event setting of 1 adds the snowshoe label as a third choice and shows the snowshoe
		// row. Any other value leaves two choices and hides the row.
		if (EventSettings.getInt("snow_shoe_for_contact_swap", EventEdgeApplication.EVENT_ID) == 1) {
			choice = new String[] { getString(R.string.contact_swap_qr), getString(R.string.contact_swap_pin),
					getString(R.string.contact_swap_snowshoe) };
			view.findViewById(R.id.lytSnowshoe).setVisibility(View.VISIBLE);
		} else {
			choice = new String[] { getString(R.string.contact_swap_qr), getString(R.string.contact_swap_pin) };
			view.findViewById(R.id.lytSnowshoe).setVisibility(View.GONE);
		}

		if (CommonsDAO.isSocialFeatureAvailale("contact_swap")) {
			view.findViewById(R.id.lytContactSwap).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.lytContactSwap).setVisibility(View.GONE);
		}

		LinearLayout showshoeRegLayout = (LinearLayout) view.findViewById(R.id.showshoeRegLayout);
		LinearLayout showMyScheduleReminder = (LinearLayout) view.findViewById(R.id.showReminder);
		connectionCheckbox = (CheckboxPreference) view.findViewById(R.id.checkboxPreferenceConnection);
		connectionCheckbox.setCheckBoxText(getString(R.string.setting_block_connection_permission_label));

		meetingsCheckbox = (CheckboxPreference) view.findViewById(R.id.checkboxPreferenceMeeting);
		meetingsCheckbox.setCheckBoxText(getString(R.string.setting_block_meeting_permission_label));

		chatCheckbox = (CheckboxPreference) view.findViewById(R.id.checkboxPreferenceChat);
		chatCheckbox.setCheckBoxText(getString(R.string.setting_block_chat_permission_label));

		pushNotificationCheckbox = (CheckboxPreference) view.findViewById(R.id.checkboxPreferencePush);
		pushNotificationCheckbox.setCheckBoxText(getString(R.string.setting_receive_push_notifictaion));

		locationCheckbox = (CheckboxPreference) view.findViewById(R.id.checkboxPreferenceLocation);
		locationCheckbox.setCheckBoxText(getString(R.string.setting_allow_location));
		locationCheckbox.setVisibility(View.GONE);

		txt_ShowReminder = (CustomTextView) view.findViewById(R.id.txt_titleShowReminder);
		// A fresh event has no stored reminder, so "0" is written first. getInt then yields 0, and
		// the label shows the first array entry.
		if(TextUtils.isEmpty(EventPreferenceUtil.getPreference(KEY_MY_SCHEDULE_REMINDER_CHOICE, EventEdgeApplication.EVENT_ID))){
			EventPreferenceUtil.savePreference(KEY_MY_SCHEDULE_REMINDER_CHOICE, "0", EventEdgeApplication.EVENT_ID); 
		}
		txt_ShowReminder.setText(myScheduleReminderChoice[EventPreferenceUtil.getInt(KEY_MY_SCHEDULE_REMINDER_CHOICE, EventEdgeApplication.EVENT_ID, 0)]);

		locationCheckbox.setCheck(EventPreferenceUtil.getBoolean(KEY_ALLOW_LOCATION, EventEdgeApplication.EVENT_ID));
		pushNotificationCheckbox.setCheck(EventPreferenceUtil.getBoolean(KEY_PUSH_NOTIFICATION, EventEdgeApplication.EVENT_ID));
		
		// These local flags are written by SetPermission after the server returns code 200.
		if (SharedPreferenceUtil.getBoolean("block_chat", false)) {
			chatCheckbox.setCheck(true);
		} else {
			chatCheckbox.setCheck(false);
		}

		if (SharedPreferenceUtil.getBoolean("block_connection", false)) {
			connectionCheckbox.setCheck(true);
		} else {
			connectionCheckbox.setCheck(false);
		}

		connectionCheckbox.setOnPreferenceChecked(this);
		chatCheckbox.setOnPreferenceChecked(this);
		pushNotificationCheckbox.setOnPreferenceChecked(this);
		locationCheckbox.setOnPreferenceChecked(this);

		
		//permission title condition
		boolean hasChatAvailableForAnyFeature = CommonsDAO.isChatAvailableForAnyFeature();
		// The whole permission section is hidden only when contact swap, feature 28 and chat are
		// all unavailable. Otherwise each checkbox is hidden on its own when its feature is
		// missing.
		if (!CommonsDAO.isSocialFeatureAvailale("contact_swap") && !CommonsDAO.hasFeature(28) && !hasChatAvailableForAnyFeature) {
			findViewById(R.id.lytPermission).setVisibility(View.GONE);
		} else {
		
			if (!CommonsDAO.isSocialFeatureAvailale("contact_swap")) {
				connectionCheckbox.setVisibility(View.GONE);
			} 
			if (!CommonsDAO.hasFeature(28) && !hasChatAvailableForAnyFeature) {
				chatCheckbox.setVisibility(View.GONE);
			} 
		}
		
		
		//Reminder condition
		if(CommonsDAO.hasFeature(2)){
		    // The reminder row opens a single-choice dialog only when feature 2 is present;
		    // otherwise the whole reminder block is hidden.
		    showMyScheduleReminder.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(SettingProfileActivity.this);
				builderSingle.setTitle(getString(R.string.setting_reminder_for_myschedule));
				builderSingle.setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builderSingle.setSingleChoiceItems(myScheduleReminderChoice, EventPreferenceUtil.getInt(KEY_MY_SCHEDULE_REMINDER_CHOICE, EventEdgeApplication.EVENT_ID, 0), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen position is stored as a string such as "2" and read back with
						// getInt. AlarmUtil.checkNow runs only after the new value is stored.
						EventPreferenceUtil.savePreference(KEY_MY_SCHEDULE_REMINDER_CHOICE, which + "", EventEdgeApplication.EVENT_ID); 
						dialog.dismiss();
						txt_ShowReminder.setText(myScheduleReminderChoice[which]); 
						AlarmUtil.checkNow(SettingProfileActivity.this);
					}
				});
			    builderSingle.show();
			  }
		    });
		}else{
			findViewById(R.id.lytREminderForMySchedule).setVisibility(View.GONE);
		}

		showshoeRegLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent registerShwoShoe = new Intent(SettingProfileActivity.this, SnowShoeActivity.class);
				// The IS_NEW_REGISTER extra is set to true so SnowShoeActivity opens for a new
				// registration.
				registerShwoShoe.putExtra(SnowShoeActivity.IS_NEW_REGISTER, true);
				startActivity(registerShwoShoe);
			}
		});

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builderSingle = new AlertDialog.Builder(SettingProfileActivity.this);
				builderSingle.setTitle(getString(R.string.contact_swap_methods));
				builderSingle.setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// Picks are compared by label text rather than by index, so the same code works
				// for the two- and three-item lists. Each branch stores the code Q, C or S that
				// init reads back, then saves it.
				builderSingle.setSingleChoiceItems(choice, from, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (choice[which].equals(getString(R.string.contact_swap_qr))) {
							from = 0;
							txt_detail.setText(getString(R.string.contact_swap_qr));
							SharedPreferenceUtil.putValue("my_contactswap_methods", "Q");
							SharedPreferenceUtil.save();
							dialog.dismiss();
						} else if (choice[which].equals(getString(R.string.contact_swap_pin))) {
							from = 1;
							txt_detail.setText(getString(R.string.contact_swap_pin)); 
							SharedPreferenceUtil.putValue("my_contactswap_methods", "C");
							SharedPreferenceUtil.save();
							dialog.dismiss();
						} else if (choice[which].equals(getString(R.string.contact_swap_snowshoe))) {
							from = 2;
							txt_detail.setText(getString(R.string.contact_swap_snowshoe)); 
							SharedPreferenceUtil.putValue("my_contactswap_methods", "S");
							SharedPreferenceUtil.save();
							dialog.dismiss();
						}
					}
				});
				builderSingle.show();
			}
		});
		
		
		//Language
		boolean hasMultiLang = SharedPreferenceUtil.getBoolean("multi_lang", false);
		// The language row is shown only when the multi_lang flag is true and the event lists at
		// least one supported language.
		String supportedLangs = EventDAO.getSupportedLanguage(EventEdgeApplication.EVENT_ID);
		if(hasMultiLang && !TextUtils.isEmpty(supportedLangs)) {
			txtLangTitle = (TextView) findViewById(R.id.txt_lang_title);
			txtLangTitle.setText(LanguagesDAO.getLanguageName(String.valueOf(LanguagesDAO.getSelectedLanguage(EventEdgeApplication.EVENT_ID))));
			findViewById(R.id.changeLanguage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettingProfileActivity.this, LanguageListActivity.class);
					intent.putExtra("extra_from_event_settings", true);
					intent.putExtra("eventID", EventEdgeApplication.EVENT_ID);
					// The result returns to onActivityResult under REQ_SELECT_LANGUAGE.
					startActivityForResult(intent, REQ_SELECT_LANGUAGE);
				}
			});
		} else {
			findViewById(R.id.lytLanguage).setVisibility(View.GONE);
		}
	}

	private static final int REQ_SELECT_LANGUAGE = 111;
	private TextView txtLangTitle;

	/**
	 * Flips the box for permission code 2 (connection), 3 (chat) or 4 (meeting); any other code
	 * does nothing. It is used to undo a toggle the user already made when the change could not be
	 * sent or was rejected.
	 */
	public void setVisibileCheckPreferene(int permission) {
		if (permission == 4) {
			if (meetingsCheckbox.isChecked())
				meetingsCheckbox.setCheck(false);
			else
				meetingsCheckbox.setCheck(true);
		}
		if (permission == 3) {
			chatCheckbox.toggle();
		}

		if (permission == 2) {
			if (connectionCheckbox.isChecked())
				connectionCheckbox.setCheck(false);
			else
				connectionCheckbox.setCheck(true);

		}
	}

	@Override
	public void onCheck(View view, boolean checked) {

		// When offline, a server-backed toggle is reverted and a snackbar is shown, and no request
		// is made.
		if ((view == connectionCheckbox || view == chatCheckbox || view == meetingsCheckbox) && !NetworkUtil.isOnline(SettingProfileActivity.this)) {
			setVisibileCheckPreferene(view == connectionCheckbox ? 2 : view == chatCheckbox ? 3 : 4);
			CommonUtil.showSnackbarDismiss(SettingProfileActivity.this, view, getString(R.string.alert_message_offline));
		} else {
			// The progress dialog opens for every online change. Local preferences close it at
			// once; server changes close it in onPostExecute.
			showProgress(getString(R.string.setting_progress_dialog_msg));
			// "-1" is sent as the first argument to AccountsAPI.setPermission and to the profile
			// row update. The second argument is the permission code as a string.
			String BLOCK_ALL = "-1";
			if (view == connectionCheckbox) {
				new SetPermission().execute(String.valueOf(BLOCK_ALL), String.valueOf(2));
			}

			if (view == chatCheckbox) {
				new SetPermission().execute(String.valueOf(BLOCK_ALL), String.valueOf(3));
			}

			if (view == meetingsCheckbox) {
				new SetPermission().execute(String.valueOf(BLOCK_ALL), String.valueOf(4));
			}
			if (view == locationCheckbox) {
				savePreferenceValue(KEY_ALLOW_LOCATION, checked);
				stopProgress();
			}
			if (view == pushNotificationCheckbox) {
				savePreferenceValue(KEY_PUSH_NOTIFICATION, checked);
				stopProgress();
			}
		}
	}
	
	
	
	/**
	 * Booleans are stored per event as the strings "1" and "0".
	 */
	private void savePreferenceValue(String key, boolean value){
		EventPreferenceUtil.savePreference(key, value?"1":"0", EventEdgeApplication.EVENT_ID);
	}

	private void showProgress(String message) {
		// One dialog is created lazily and reused, so stopProgress can dismiss whichever request
		// opened it.
		if (progress == null)
			progress = new ProgressDialog(SettingProfileActivity.this);
		progress.setMessage(message);
		progress.setCanceledOnTouchOutside(false);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progress.cancel();
			}
		});
		// Showing a dialog on an activity that is finishing can throw a window error on Android,
		// so it is skipped then.
		if (!isFinishing())
			progress.show();
	}

	private void stopProgress() {
		if (progress != null)
			progress.dismiss();
	}

	@Override
	public void onLeftActionButton1Click() {
	}

	@Override
	public void onLeftActionButton2Click() {

	}

	@Override
	public void onRightActionButton1Click() {
	}

	@Override
	public void onRightActionButton2Click() {
	}

	/**
	 * Sends a permission change to the server and stores it locally.
	 */
	private class SetPermission extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Checkbox states are copied here in onPreExecute, on the main thread, so doInBackground
		 * reads plain fields instead of views.
		 */
		private boolean connection, chat, meeting;
		/**
		 * Only the chat branch changes this: it is 1 when the chat box was checked and 0
		 * otherwise. Connection and meeting changes pass 0 to the profile row.
		 */
		private int status = 0;
		int permission;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (connectionCheckbox != null)
				connection = connectionCheckbox.isChecked();
			if (chatCheckbox != null)
				chat = chatCheckbox.isChecked();
			if (meetingsCheckbox != null)
				meeting = meetingsCheckbox.isChecked();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			// params[1] carries the permission code (2, 3 or 4). The code is kept in a field so
			// onPostExecute can revert the right box.
			permission = Integer.parseInt(params[1]);
			if (permission == 2) {
				response = AccountsAPI.setPermission(params[0], String.valueOf(params[1]), connection);
			} else if (permission == 3) {
				if (chat) {
					response = AccountsAPI.setPermission(params[0], String.valueOf(params[1]), true);
					status = 1;
				} else {
					response = AccountsAPI.setPermission(params[0], String.valueOf(params[1]), false);
					status = 0;
				}
			} else if (permission == 4) {
				response = AccountsAPI.setPermission(params[0], String.valueOf(params[1]), meeting);
			}

			// The local flag and the profile row are updated only on code 200; the profile row
			// also needs a permission id in the response.
			if (response != null && response.optInt("code") == 200) {
				// A meeting change (code 4) has no local flag, though save still runs.
				if (permission == 2) {
					SharedPreferenceUtil.putValue("block_connection", connection);
				} else if (permission == 3) {
					SharedPreferenceUtil.putValue("block_chat", chat);
				}
				SharedPreferenceUtil.save();
				if (response.has("acnt_profile_permission_id")) {
					String permission_id = response.optString("acnt_profile_permission_id");
					ProfileDAO.updateProfilePermision(permission_id, EventEdgeApplication.PROFILE_ID, params[0], permission, status);
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			stopProgress();
			// A null response or any code other than 200 flips the box back. For example, checking
			// chat and getting code 500 back calls setVisibileCheckPreferene(3), which unchecks
			// chat, and the error is then shown as a snackbar.
			if (result == null || result.optInt("code") != 200) {
				setVisibileCheckPreferene(permission);
				ErrorsDAO.showSnackbarError(SettingProfileActivity.this, SettingProfileActivity.this.view, result);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQ_SELECT_LANGUAGE && resultCode == RESULT_OK) {
			// If the extra is missing the language id defaults to 1. The stored language_id
			// defaults to 0, so a first selection always counts as a change.
			int selectedLangId = data.getIntExtra("extra_selected_lang", 1);
			String eventId = data.getStringExtra("eventID");
			int oldLangID = EventPreferenceUtil.getInt("language_id", eventId, 0);
			// Choosing the same language again does nothing. A different one removes the OneSignal
			// tags and the language-related data for the event, then restarts at SplashScreen2
			// with CLEAR_TOP so the screens are rebuilt in the new language.
			if(oldLangID != selectedLangId){
				//Remove all previous OneSignal tags
				OneSignalUtil.deleteAllCurrentEventTags();
				//Remove all language related preference
				CommonsDAO.clearDataForLanguageChange(String.valueOf(selectedLangId), eventId);
				
				Intent intent = new Intent(this, SplashScreen2.class); 
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

}
