/*
 * Builds the event settings screen as a PreferenceFragmentCompat placed in the activity's middle
 * layout, loading every category from an XML resource and then removing or configuring each one
 * from event settings and feature checks. Local choices such as push notifications, schedule
 * reminders and the contact swap method are written straight to preference storage. Block switches
 * are sent to the server by an AsyncTask behind a progress dialog, and the switch is flipped back
 * if the reply code is not 200. Picking a different language clears that event's language data and
 * restarts at the splash screen.
 */
package com.ralnevel.android.eventedge.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.view.View;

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
import com.ralnevel.android.eventedge.util.FontManager;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.OneSignalUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class SettingProfileNewActivity extends BaseActivity {

    /**
     * Root of the middle content, set in onCreate and used by the fragment as the anchor for
     * offline snackbars.
     */
    private View view;
    /**
     * The chat and connection block keys live in SharedPreferenceUtil and are written only after
     * the server accepts a change. The location, reminder and push keys are stored per event
     * through EventPreferenceUtil.
     */
    public static final String KEY_MY_SETTING_CHAT_BLOCK = "block_chat";
    public static final String KEY_MY_SETTING_CONNECTION_BLOCK = "block_connection";
    public static final String KEY_ALLOW_LOCATION = "allow_location";
    public static final String KEY_MY_SCHEDULE_REMINDER_CHOICE = "mySchedule_reminder";
    public static final String KEY_PUSH_NOTIFICATION = "push_notification";

    /**
     * Rebuilds the title and summary as new spannables that carry one typeface span over their
     * whole length. Because the text is copied through toString, any spans already on it are
     * dropped. A null title or summary is left as it is.
     */
    private static void convertPreferenceToUseCustomFont(Preference somePreference, Typeface typeface) {

        CustomTypefaceSpan customTypefaceSpan =
                new CustomTypefaceSpan(typeface);

        if (somePreference.getTitle() != null) {
            SpannableStringBuilder ss = new SpannableStringBuilder(somePreference.getTitle().toString());
            // SPAN_EXCLUSIVE_INCLUSIVE makes text appended at the end pick up the same font.
            ss.setSpan(customTypefaceSpan, 0, ss.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            somePreference.setTitle(ss);
        }

        if (somePreference.getSummary() != null) {
            SpannableStringBuilder ss = new SpannableStringBuilder(somePreference.getSummary().toString());
            ss.setSpan(customTypefaceSpan, 0, ss.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            somePreference.setSummary(ss);
        }

    }

    /**
     * A MetricAffectingSpan is used so measuring and drawing both see the new typeface and line
     * widths match what is drawn.
     */
    private static class CustomTypefaceSpan extends MetricAffectingSpan {
        private final Typeface newType;

        public CustomTypefaceSpan(Typeface type) {
            newType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint);
        }

        private void applyCustomTypeFace(Paint paint) {
            Typeface old = paint.getTypeface();
            // A paint with no typeface counts as style 0, so nothing is faked.
            int oldStyle = old == null ? 0 : old.getStyle();

            // Keeps only the styles the old paint had that the new face lacks. For example, old
            // BOLD_ITALIC (3) with a new BOLD (1) gives 3 & ~1 = 2, which is ITALIC, so a -0.25
            // skew is added and no fake bold is used.
            int fake = oldStyle & ~newType.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            // The typeface is set after the fake flags, so those flags supply only what the new
            // face itself lacks.
            paint.setTypeface(newType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be read here because the fragment's click listener uses activity.view for
        // snackbars.
        view = getMiddleContent();
        // The commit is asynchronous, so the fragment builds its preferences after onCreate
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.middlelayout, new SettingsFragment()).commit();
        setModuleName(R.string.module_setting_title);
        setBackButton();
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
     * Reaches its host through the activity field, which is cast in onCreatePreferences, so it
     * must be hosted by SettingProfileNewActivity.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Request code for the language list; onActivityResult matches it.
         */
        private static final int REQ_SELECT_LANGUAGE = 111;
        private SwitchPreference prefBlockMeeting;
        private SwitchPreference prefBlockChat;
        private SwitchPreference prefBlockConnections;

        private ProgressDialog progress;

        private PreferenceScreen screen = null;
        /**
         * Only the value 1 shows the related category and widens the contact swap entries. Any
         * other value removes that category.
         */
        private int isSnowShowFeatureAvailable;
        private boolean isContactSwapFeatureAvailable;
        /**
         * Sent as the target of every block call and passed on to ProfileDAO.
         */
        private String BLOCK_ALL = "-1";
        private SettingProfileNewActivity activity;
        private Typeface typeface,typefaceCatTitle;

        @Override
        public void setDivider(Drawable divider){
            // The argument is ignored, so the list always gets a transparent divider.
            super.setDivider(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        public void setDividerHeight(int height){
            // Always zero, whatever height is asked for.
            super.setDividerHeight(0);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.settingprofile, rootKey);
            // Cast once so the listeners can use the host's view and context.
            activity = ((SettingProfileNewActivity) getActivity());
            init();
        }

        private void init() {
            // The screen, flags and typefaces are read before the set* calls because each of those
            // methods uses them to remove or style its category.
            screen = getPreferenceScreen();
            isSnowShowFeatureAvailable = EventSettings.getInt("snow_shoe_for_contact_swap", EventEdgeApplication.EVENT_ID);
            isContactSwapFeatureAvailable = CommonsDAO.isSocialFeatureAvailale("contact_swap");
            typeface = FontManager.getInstance().getFont(getString(R.string.font_regular));
            typefaceCatTitle = FontManager.getInstance().getFont(getString(R.string.font_bold));
            setContactSwapSetting();
            setSnowShoeSetting();
            setBlockPermissionSetting();
            setPushNotiSetting();
            setMyScheduleReminderSetting();
            setLocationSetting();
            setLanguageSetting();
        }

        private void setContactSwapSetting(){
            PreferenceCategory catContactSwap = (PreferenceCategory) findPreference("cat_contactSwap");
            if(!isContactSwapFeatureAvailable){
                // With the feature off, the whole category goes, so the list below is never looked
                // up.
                screen.removePreference(catContactSwap);
            } else {
                convertPreferenceToUseCustomFont(catContactSwap, typefaceCatTitle);
                final ListPreference prefContactSwapList = (ListPreference) findPreference("pref_contactSwapList");
                // The larger entry and value arrays replace the ones from the XML only when the
                // flag equals 1.
                if (isSnowShowFeatureAvailable == 1) {
                    prefContactSwapList.setEntries(R.array.contact_swap_methods_title);
                    prefContactSwapList.setEntryValues(R.array.contact_swap_methods_value);
                }
                // The stored value may not be among the current entry values, for example after
                // the arrays change. In that case the first entry is chosen and stored, so the
                // shown and stored values agree.
                String oldValue = SharedPreferenceUtil.getString("my_contactswap_methods", "Q");

                if (!Arrays.asList(prefContactSwapList.getEntryValues()).contains(oldValue)) {
                    prefContactSwapList.setValueIndex(0);
                    SharedPreferenceUtil.putValue("my_contactswap_methods", prefContactSwapList.getValue().toString());
                    SharedPreferenceUtil.save();
                } else {
                    prefContactSwapList.setValue(oldValue);
                }

                // The summary shows the label of the selected entry, not its raw value.
                prefContactSwapList.setSummary(prefContactSwapList.getEntry());
                prefContactSwapList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The value and summary are set here, and the listener returns false so
                        // the preference framework does not persist the value itself. The only
                        // stored copy is the one under my_contactswap_methods.
                        prefContactSwapList.setValue(newValue.toString());
                        preference.setSummary(prefContactSwapList.getEntry());
                        SharedPreferenceUtil.putValue("my_contactswap_methods", newValue.toString());
                        SharedPreferenceUtil.save();
                        return false;
                    }
                });
            }
        }

        private void setSnowShoeSetting(){
            // Only a flag value of exactly 1 keeps this category.
            if (isSnowShowFeatureAvailable != 1){
                Preference prefCatSnowShoe = findPreference("cat_snowshoe");
                screen.removePreference(prefCatSnowShoe);
            } else {
                convertPreferenceToUseCustomFont(findPreference("cat_snowshoe"), typefaceCatTitle);
                Preference prefSnowshoe = findPreference("pref_snowshoe");
                convertPreferenceToUseCustomFont(prefSnowshoe,typeface);
                // A preference with an intent starts it on click, so no click listener is needed.
                // The extra marks the launch as a new registration.
                Intent intent = new Intent(getActivity(), SnowShoeActivity.class);
                intent.putExtra(SnowShoeActivity.IS_NEW_REGISTER,true);
                prefSnowshoe.setIntent(intent);
            }
        }

        private void setBlockPermissionSetting(){
            PreferenceCategory catBlockPermission = (PreferenceCategory) findPreference("cat_blockPermission");
            convertPreferenceToUseCustomFont(catBlockPermission, typefaceCatTitle);
            prefBlockMeeting = (SwitchPreference) findPreference("pref_block_meeting");
            catBlockPermission.removePreference(prefBlockMeeting);

            prefBlockMeeting.setOnPreferenceClickListener(preferenceClickListener);
            convertPreferenceToUseCustomFont(prefBlockMeeting,typeface);
            // The category stays when either contact swap or feature 28 is on. Connections is kept
            // only with contact swap and chat only with feature 28; with neither, the whole
            // category is removed.
            if (isContactSwapFeatureAvailable || CommonsDAO.hasFeature(28)) {
                prefBlockConnections = (SwitchPreference) findPreference("pref_block_connections");
                if(!isContactSwapFeatureAvailable) {
                    catBlockPermission.removePreference(prefBlockConnections);
                } else {
                    // The checked state comes from the local flag that SetPermission writes after
                    // a 200 reply.
                    prefBlockConnections.setChecked(SharedPreferenceUtil.getBoolean(KEY_MY_SETTING_CONNECTION_BLOCK, false));
                    prefBlockConnections.setOnPreferenceClickListener(preferenceClickListener);
                    convertPreferenceToUseCustomFont(prefBlockConnections, typeface);
                }
                prefBlockChat = (SwitchPreference) findPreference("pref_block_chat");
                if(CommonsDAO.hasFeature(28)){
                    prefBlockChat.setChecked(SharedPreferenceUtil.getBoolean(KEY_MY_SETTING_CHAT_BLOCK, false));
                    prefBlockChat.setOnPreferenceClickListener(preferenceClickListener);
                    convertPreferenceToUseCustomFont(prefBlockChat,typeface);
                } else {
                    catBlockPermission.removePreference(prefBlockChat);
                }
            } else {
                screen.removePreference(catBlockPermission);
            }
        }

        private void setPushNotiSetting() {
            convertPreferenceToUseCustomFont(findPreference("cat_push_noti"), typefaceCatTitle);
            SwitchPreference prefPushNotification = (SwitchPreference) findPreference("pref_push_notification");
            convertPreferenceToUseCustomFont(prefPushNotification,typeface);
            // Read as a per-event boolean and written back as "1" or "0" by savePreferenceValue
            // through the shared click listener.
            prefPushNotification.setChecked(EventPreferenceUtil.getBoolean(KEY_PUSH_NOTIFICATION, EventEdgeApplication.EVENT_ID));
            prefPushNotification.setOnPreferenceClickListener(preferenceClickListener);
        }

        private void setMyScheduleReminderSetting(){
            PreferenceCategory catMyShcedule = (PreferenceCategory) findPreference("cat_myShcedule");
            if(!CommonsDAO.hasFeature(2)){
                screen.removePreference(catMyShcedule);
            }else{
                convertPreferenceToUseCustomFont(catMyShcedule, typefaceCatTitle);
                final ListPreference prefMyScheduleReminderList = (ListPreference)findPreference("pref_MyScheduleReminderList");
                // The reminder choice is stored as an int, default 0, and is matched to the list
                // through its string form.
                int oldValue = EventPreferenceUtil.getInt(KEY_MY_SCHEDULE_REMINDER_CHOICE,EventEdgeApplication.EVENT_ID,0);
                prefMyScheduleReminderList.setValue(String.valueOf(oldValue));
                prefMyScheduleReminderList.setSummary(prefMyScheduleReminderList.getEntry());
                prefMyScheduleReminderList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        prefMyScheduleReminderList.setValue(newValue.toString());
                        preference.setSummary(prefMyScheduleReminderList.getEntry());
                        // The choice is saved before AlarmUtil.checkNow runs, so the check sees
                        // the new value. Returning false stops the framework from storing it a
                        // second time.
                        EventPreferenceUtil.savePreference(KEY_MY_SCHEDULE_REMINDER_CHOICE, newValue.toString(),EventEdgeApplication.EVENT_ID);
                        AlarmUtil.checkNow(getActivity());
                        return false;
                    }
                });
            }
        }

        private void setLocationSetting(){
            convertPreferenceToUseCustomFont(findPreference("cat_location"), typefaceCatTitle);
            SwitchPreference prefLocation = (SwitchPreference) findPreference("pref_location");
            convertPreferenceToUseCustomFont(prefLocation,typeface);
            // The switch is restored from the per-event flag and saved through the shared click
            // listener.
            prefLocation.setChecked(EventPreferenceUtil.getBoolean(KEY_ALLOW_LOCATION, EventEdgeApplication.EVENT_ID));
            prefLocation.setOnPreferenceClickListener(preferenceClickListener);
            screen.removePreference(findPreference("cat_location"));
        }

        private void setLanguageSetting() {
            boolean hasMultiLang = SharedPreferenceUtil.getBoolean("multi_lang",false);
            String supportedLangs = EventDAO.getSupportedLanguage(EventEdgeApplication.EVENT_ID);
            // Shown only when the multi_lang flag is set and the event lists at least one
            // supported language. Otherwise the category is removed.
            if(hasMultiLang && !TextUtils.isEmpty(supportedLangs)) {
                convertPreferenceToUseCustomFont(findPreference("cat_language"), typefaceCatTitle);
                Preference prefLanguage = findPreference("pref_language");
                convertPreferenceToUseCustomFont(prefLanguage,typeface);
                // The title shows the name of the language currently selected for this event
                // instead of a fixed label.
                prefLanguage.setTitle(LanguagesDAO.getLanguageName(String.valueOf(LanguagesDAO.getSelectedLanguage(EventEdgeApplication.EVENT_ID))));
                final Intent intent = new Intent(activity, LanguageListActivity.class);
                intent.putExtra("extra_from_event_settings", true);
                intent.putExtra("eventID",EventEdgeApplication.EVENT_ID);
                prefLanguage.setIntent(intent);
                prefLanguage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Started from the fragment so that the fragment's own onActivityResult
                        // gets REQ_SELECT_LANGUAGE. Returning true keeps the framework from
                        // starting the intent a second time.
                        startActivityForResult(preference.getIntent(), REQ_SELECT_LANGUAGE);
                        return true;
                    }
                });

            } else {
                PreferenceCategory catLanguage = (PreferenceCategory) findPreference("cat_language");
                screen.removePreference(catLanguage);
            }
        }

        /**
         * One listener for every switch, chosen by key. By the time it runs, the switch has
         * already toggled, so isChecked gives the new state. It returns false when offline or when
         * the key is not known.
         */
        Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key = preference.getKey();
                boolean isProcessHandled = true;
                if (key.equals("pref_block_meeting")) {
                    if (!NetworkUtil.isOnline(activity)) {
                        CommonUtil.showSnackbarDismiss(activity, activity.view, getString(R.string.alert_message_offline));
                        ((SwitchPreference) preference).setChecked(((SwitchPreference) preference).isChecked() == false);
                        isProcessHandled = false;
                    } else {
                        showProgress(getString(R.string.setting_progress_dialog_msg));
                        // Arguments are the target, the permission type (4 meeting, 2 connections,
                        // 3 chat) and the new state as "true" or "false". doInBackground reads
                        // them back in the same order.
                        new SetPermission().execute(String.valueOf(BLOCK_ALL), String.valueOf(4), String.valueOf(((SwitchPreference) preference).isChecked()));
                    }
                } else if (key.equals("pref_block_connections")) {
                    if (!NetworkUtil.isOnline(activity)) {
                        CommonUtil.showSnackbarDismiss(activity, activity.view, getString(R.string.alert_message_offline));
                        ((SwitchPreference) preference).setChecked(((SwitchPreference) preference).isChecked() == false);
                        isProcessHandled = false;
                    } else {
                        showProgress(getString(R.string.setting_progress_dialog_msg));
                        new SetPermission().execute(String.valueOf(BLOCK_ALL), String.valueOf(2), String.valueOf(((SwitchPreference) preference).isChecked()));
                    }
                } else if (key.equals("pref_block_chat")) {
                    if (!NetworkUtil.isOnline(activity)) {
                        CommonUtil.showSnackbarDismiss(activity, activity.view, getString(R.string.alert_message_offline));
                        ((SwitchPreference) preference).setChecked(((SwitchPreference) preference).isChecked() == false);
                        isProcessHandled = false;
                    } else {
                        showProgress(getString(R.string.setting_progress_dialog_msg));
                        new SetPermission().execute(String.valueOf(BLOCK_ALL), String.valueOf(3), String.valueOf(((SwitchPreference) preference).isChecked()));
                    }
                } else if (key.equals("pref_push_notification")) {
                    // Push and location changes are stored only on the device, so no network check
                    // is made.
                    savePreferenceValue(KEY_PUSH_NOTIFICATION,((SwitchPreference) preference).isChecked());
                } else if (key.equals("pref_location")) {
                    savePreferenceValue(KEY_ALLOW_LOCATION,((SwitchPreference) preference).isChecked());
                } else {
                    isProcessHandled = false;
                }
                return isProcessHandled;
            }
        };

        // Reverts the switch belonging to the given permission type
        public void setVisibileCheckPreferene(int permission){
            // Any value other than 4, 3 or 2 changes nothing.
            if (permission == 4){
                prefBlockMeeting.setChecked(prefBlockMeeting.isChecked() == true ? false : true);
            }
            if (permission == 3){
                prefBlockChat.setChecked(prefBlockChat.isChecked() == true ? false : true);
            }
            if (permission == 2){
                prefBlockConnections.setChecked(prefBlockConnections.isChecked() == true ? false : true);
            }
        }

        /**
         * One dialog is created on first use and reused, with only its message changed. It is not
         * shown while the activity is finishing.
         */
        private void showProgress(String message){
            if(progress == null) {
                progress = new ProgressDialog(getActivity());
            }
            progress.setMessage(message);
            progress.setCanceledOnTouchOutside(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    progress.cancel();
                }
            });

            if(!getActivity().isFinishing())
                progress.show();
        }

        /**
         * Safe to call before any dialog exists; it does nothing then.
         */
        private void stopProgress(){
            if(progress!=null)
                progress.dismiss();
        }

        /**
         * doInBackground makes the server call and the local writes off the main thread.
         * onPostExecute runs on the main thread to close the dialog and undo a rejected change,
         * reading the permission field that doInBackground set.
         */
        private class SetPermission extends AsyncTask<String, Void, JSONObject>{
            int permission;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                // A string other than "true" (ignoring case) parses as false.
                boolean isChecked = Boolean.parseBoolean(params[2]);
                permission = Integer.parseInt(params[1]);
                JSONObject data = null;
                if(permission == 2){
                    data =  AccountsAPI.setPermission(params[0], String.valueOf(params[1]), isChecked);
                    // The local flag is written only once the server accepts the change. Meeting
                    // (4) keeps no local flag.
                    if(data!=null && data.optInt("code") == 200)
                        SharedPreferenceUtil.putValue(KEY_MY_SETTING_CONNECTION_BLOCK, isChecked);
                } else if(permission == 3) {
                    data =  AccountsAPI.setPermission(params[0], String.valueOf(params[1]), isChecked);
                    if(data!=null && data.optInt("code") == 200)
                        SharedPreferenceUtil.putValue(KEY_MY_SETTING_CHAT_BLOCK, isChecked);
                } else if(permission == 4) {
                    data =  AccountsAPI.setPermission(params[0], String.valueOf(params[1]), isChecked);
                }
                // Saved for every type, including meeting, which has put no value.
                SharedPreferenceUtil.save();
                if(data!=null && data.optInt("code") == 200) {
                    // The local profile row is updated only on a 200 reply that also carries a
                    // permission id. The state is stored as 1 or 0.
                    if(data.has("acnt_profile_permission_id")) {
                        String permission_id = data.optString("acnt_profile_permission_id");
                        ProfileDAO.updateProfilePermision(permission_id, EventEdgeApplication.PROFILE_ID, params[0], permission, isChecked == true ? 1 : 0);

                    }
                }
                return data;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                stopProgress();
                // Any reply code other than 200 flips the matching switch back and shows the
                // server's error.
                if(jsonObject.optInt("code") != 200) {
                    setVisibileCheckPreferene(permission);
                    ErrorsDAO.showSnackbarError(getActivity(),getView(),jsonObject);
                }
            }
        }

        private void savePreferenceValue(String key,boolean value) {
            // Booleans are stored per event as "1" or "0" strings.
            EventPreferenceUtil.savePreference(key, value == true ? "1":"0",EventEdgeApplication.EVENT_ID);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled picks and other request codes are ignored.
            if (requestCode == REQ_SELECT_LANGUAGE && resultCode == Activity.RESULT_OK) {
                // Defaults to language 1 when the extra is missing.
                int selectedLangId = data.getIntExtra("extra_selected_lang", 1);
                String eventId = data.getStringExtra("eventID");
                int oldLangID = EventPreferenceUtil.getInt("language_id", eventId, 0);
                // Picking the current language again changes nothing. A different one deletes the
                // current event tags, clears that event's language data and reopens the splash
                // screen with CLEAR_TOP.
                if (oldLangID != selectedLangId) {
                    OneSignalUtil.deleteAllCurrentEventTags();
                    CommonsDAO.clearDataForLanguageChange(String.valueOf(selectedLangId), eventId);
                    Intent intent = new Intent(activity,SplashScreen2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }
    }
}
