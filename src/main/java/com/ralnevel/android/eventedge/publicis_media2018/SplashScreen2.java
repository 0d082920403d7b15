/*
 * Launch screen that refreshes a remote server configuration, loads events for the chosen language
 * and then sends the user to the event list, a login screen, a PIN prompt or the dashboard.
 * onCreate starts SetupSyncTask. Its background step calls loadBaseUrlIfChanged and, when online,
 * downloads the about page and fetches events. Its onPostExecute opens the language picker, shows
 * the sync fragment, or calls onLoadUpComplete. A picked language runs FetchLanguageTask, which
 * also ends in onLoadUpComplete. The syncTask field is shared with the PIN dialog, onKeyDown and
 * onLoadUpComplete, so a back press can cancel a running setup.
 */
package com.ralnevel.android.eventedge.publicis_media2018;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.crashlytics.android.Crashlytics;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.events.EventListActivity;
import com.ralnevel.android.eventedge.events.SyncEventFragment;
import com.ralnevel.android.eventedge.languages.LanguageListActivity;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.util.AppUtil;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.LogUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.http.HttpFileDownload;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SplashScreen2 extends AppCompatActivity implements ISimpleDialogListener {

    /**
     * Preference key set to true once the user enters the stored access code, so the PIN prompt is
     * not shown again.
     */
    public static String APP_PIN = "app_pin";

    private AlertDialog serverConfigDialog;

    /**
     * Request code matched in onActivityResult to recognise the language picker's result.
     */
    private static final int REQ_SELECT_LANGUAGE = 110;


    /**
     * Downloads the config at CONFIG_URL only when the server's Last-Modified is newer than the
     * stored one, then asks UrlUtil.loadURLs to apply it. With onlyCheck true, it returns false
     * unless a new body was saved; otherwise it returns whatever loadURLs returns. Exceptions are
     * printed and swallowed, so an unreachable server still reaches loadURLs with the previously
     * stored config.
     */
    public static boolean loadBaseUrlIfChanged(Context context, boolean onlyCheck) {
        boolean isUpdated = false;
        InputStream is = null;
        HttpURLConnection con = null;
        try {
            // A stored value of 0 means no config has been saved yet, which selects the longer
            // first-run timeouts below.
            long lastModified = SharedPreferenceUtil.getLong("last-modified:baseurl", 0L);
            con = (HttpURLConnection) new URL(UrlUtil.CONFIG_URL).openConnection();
            // First run gets 10 s to connect and 15 s to read; later launches get 2.5 s each, so a
            // slow server barely delays the splash.
            con.setConnectTimeout(lastModified == 0L ? 10000 : 2500);
            con.setReadTimeout(lastModified == 0 ? 15000 : 2500);
            int status = con.getResponseCode();
            // normally, 200 indicates success
            if (status != HttpURLConnection.HTTP_OK) {
                // Temporary redirect or Permanent redirect
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER) {
                    // get redirect url from "location" header field
                    String newUrl = con.getHeaderField("Location");
                    // Only one redirect is followed, and the new connection gets the same
                    // timeouts. Other non-200 codes fall through and are handled like success.
                    con.disconnect();
                    con = (HttpURLConnection) new URL(newUrl).openConnection();
                    con.setConnectTimeout(lastModified == 0L ? 10000 : 2500);
                    con.setReadTimeout(lastModified == 0 ? 15000 : 2500);
                    System.out.println("Redirect to URL : " + newUrl);
                }
            }

            // getLastModified returns 0 when the header is missing, so with nothing stored (0 < 0
            // is false) nothing is saved. Example: stored 1000 and server 2000 downloads; server
            // 1000 skips.
            long lm = con.getLastModified();
            if (lastModified < lm) {
                is = con.getInputStream();
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // Reads one character at a time until read() returns -1 at end of stream.
                int b = br.read();
                while(b >= 0) {
                    sb.append((char)b);
                    b = br.read();
                }
                // The body and its timestamp are stored together and committed by save(), so a
                // later launch compares against the config actually kept.
                SharedPreferenceUtil.putValue("server-config-data", sb.toString());
                SharedPreferenceUtil.putValue("last-modified:baseurl", lm);
                SharedPreferenceUtil.save();
                isUpdated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    // ignore here
                }
            }
        }

        // The network result only gates the return value; loadURLs still runs on every path when
        // onlyCheck is false.
        if (onlyCheck) {
            return isUpdated ? UrlUtil.loadURLs(context) : false;
        } else {
            return UrlUtil.loadURLs(context);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Both calls run before super.onCreate and setContentView, so whatever they apply to the
        // base context is in place when the splash layout inflates.
        LanguagesDAO.resetCurrentLanguageCode();
        LanguagesDAO.updateResources(getBaseContext(), null);

        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.primary_dark, null));
        }

        // An "eventID" extra on the launching intent selects the current event before setup runs.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("eventID")) {
            EventEdgeApplication.setCurrentEvent(bundle.getString("eventID"));
        }

        if (SharedPreferenceUtil.getBoolean("key_log_on_off", false)) {
            LogUtil.startLogTracking();
        }

        if (EventEdgeApplication.isInDebug) {
            verifyParseKeys();
        }

        // Kept in the field so onKeyDown can cancel it and onLoadUpComplete can clear it.
        syncTask = new SetupSyncTask();
        syncTask.execute();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // do nothing
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
        // do nothing
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // The only SimpleDialogFragment shown here is the no-internet error, so its OK button
        // closes the app's entry screen.
        finish();
    }

    /**
     * Picks the next screen from stored preferences once setup finishes. Events with no login may
     * first need the access PIN. Pre-login apps check the login state stored under "-1". Other
     * apps check login per event. Every path that starts an activity then calls finishLater.
     */
    public void onLoadUpComplete(boolean isCompleted) {
        syncTask = null;
        if (isCompleted) {
            String eventId = SharedPreferenceUtil.getString("current_event_id", null);
            Constants.EventLoginType eventLoginType = EventDAO.getEventLoginType(eventId);
            if (eventLoginType == Constants.EventLoginType.NoLogin) {
                // Prompt only when an access code exists and has not yet been verified. The return
                // skips finishLater, so the splash stays until a correct PIN reruns setup and
                // comes back here with APP_PIN true.
                if (!TextUtils.isEmpty(SharedPreferenceUtil.getString("access_code", ""))
                        && !SharedPreferenceUtil.getBoolean(APP_PIN, false)) {
                    showSUGAPinPopUp();
                    return;
                } else {
                    eventId = SharedPreferenceUtil.getString("current_event_id", null);
                    // "0" is the default when no log id is stored for the event, and it always
                    // leads to the event list. String.valueOf turns a null id into "null".
                    String logId = EventPreferenceUtil.getString("log_id", String.valueOf(eventId), "0");
                    if (logId.equals("0")) {
                        startActivity(new Intent(this, EventListActivity.class));
                    } else {
                        if (EventEdgeApplication.singleEvent) {
                            gotoDashboard(eventId);
                        } else if (!TextUtils.isEmpty(eventId)) {
                            gotoDashboard(eventId);
                        } else {
                            startActivity(new Intent(this, EventListActivity.class));
                        }
                    }
                }
            } else if (EventEdgeApplication.appLoginType == Constants.AppLoginType.Pre) {
                // Login state is read under the "-1" scope here, not under the event id used in
                // the per-event branch.
                if (!EventPreferenceUtil.getBoolean("logged_in", "-1")) {
                    // Fire the login intent for the selected Event
                    eventId = SharedPreferenceUtil.getString("current_event_id", null);
                    Intent intent = LoginActivity.getIntent(SplashScreen2.this, Constants.AppLoginType.Pre, Constants.TransitionFrom.SplashScreen, eventId);
                    startActivity(intent);
                }
                // User is already logged in before
                else {
                    // Fire intent to Event Activity
                    eventId = SharedPreferenceUtil.getString("current_event_id", null);
                    if (!TextUtils.isEmpty(eventId)) {
                        String logId = EventPreferenceUtil.getString("log_id", String.valueOf(eventId), "0");
                        if (logId.equals("0")) {
                            startActivity(new Intent(this, EventListActivity.class));
                        } else {
                            gotoDashboard(eventId);
                        }
                    } else {
                        startActivity(new Intent(this, EventListActivity.class));
                    }
                }
            } else {
                eventId = SharedPreferenceUtil.getString("current_event_id", null);

                // Falls back to the event list when no event is selected, or when the event
                // requires login and this event's logged_in flag is false.
                if (TextUtils.isEmpty(eventId) || (EventDAO.getEventLoginType(eventId) == Constants.EventLoginType.LoginRequired
                        && !EventPreferenceUtil.getBoolean("logged_in", eventId))) {
                    startActivity(new Intent(this, EventListActivity.class));
                } else {
                    String logId = EventPreferenceUtil.getString("log_id", String.valueOf(eventId), "0");
                    if (logId.equals("0")) {
                        startActivity(new Intent(this, EventListActivity.class));
                    } else {
                        if (EventEdgeApplication.singleEvent) {
                            gotoDashboard(eventId);
                        } else if (!TextUtils.isEmpty(eventId)) {
                            gotoDashboard(eventId);
                        } else {
                            startActivity(new Intent(this, EventListActivity.class));
                        }
                    }
                }
            }
            // Delayed so the next activity is already starting when the splash closes.
            finishLater();
        } else {
            // On failure the error dialog is shown instead. Its OK button calls
            // onPositiveButtonClicked, which finishes.
            showInternetError();
        }
    }


    /**
     * Makes eventId current, sets up resources and opens the dashboard. Any "redirect_policy"
     * extras from the launching intent are forwarded.
     */
    public void gotoDashboard(String eventId) {
        // Fire the dashboard intent for the selected Event
        EventEdgeApplication.setCurrentEvent(eventId);
        AppUtil.setUpResource(SplashScreen2.this);
        Intent newIntent = new Intent(SplashScreen2.this, DashBoardActivity.class);
        newIntent.putExtra("ARG_FROM_SPASH_SCREEN", true);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to forward.
        if(null == bundle) {
            startActivity(newIntent);
            return;
        }

        // if not launched from the history
        if(0 == (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
            // putExtras copies the whole bundle before the key is removed, so the dashboard still
            // receives redirect_policy. Launches from the recents list skip forwarding, so an old
            // redirect is not replayed.
            if(bundle.containsKey("redirect_policy")) {
                newIntent.putExtras(bundle);
                bundle.remove("redirect_policy");
            }
        }

        startActivity(newIntent);
    }


    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();

    // Closes the splash screen shortly after the next activity is started.
    private void finishLater() {
        // finish() runs 300 ms after being posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    // Downloads mainabout.html from the server.

    private void downloadAboutFiles() {
        // Called from doInBackground, so the download is started off the UI thread and saved as
        // mainabout.html.
        HttpFileDownload aboutFileDownload = new HttpFileDownload(UrlUtil.STATIC_PAGE_URL + "mainabout.html",
                SplashScreen2.this, "mainabout.html");
        aboutFileDownload.start();
    }

    public void showInternetError() {
        // Not cancelable, so the user can only leave through OK, which finishes the activity.
        SimpleDialogFragment.SimpleDialogBuilder b = SimpleDialogFragment.createBuilder(this, getSupportFragmentManager());
        b.setTitle(R.string.application_name)
                .setMessage(R.string.err_msg_no_internet_initial)
                .setPositiveButtonText(R.string.alert_btn_ok)
                .setCancelable(false);

        // showAllowingStateLoss tolerates being called after the activity state was saved. The
        // isFinishing check avoids showing on a closing activity.
        if (!isFinishing()) {
            b.showAllowingStateLoss();
        }
    }

    /**
     * Non-null only while a setup task is in flight. onLoadUpComplete resets it to null.
     */
    private AsyncTask<Void, Void, Boolean> syncTask;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // cancel(true) interrupts the background work, and AsyncTask then skips onPostExecute, so
        // no routing happens after back. The key is still passed to super for normal back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && syncTask != null) {
            syncTask.cancel(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Performs startup work off the UI thread and hands the outcome to onPostExecute for routing.
     */
    private class SetupSyncTask extends AsyncTask<Void, Void, Boolean> {

        private int selectedLang;
        private boolean hasMultiLang;
        private JSONObject languageResponse;

        @Override
        protected void onPreExecute() {
            // Read on the UI thread before the background step. 0 means the user has not picked a
            // language yet.
            selectedLang = SharedPreferenceUtil.getInt("selected_language", 0);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // With onlyCheck false, success depends on loadURLs and not on whether the config
            // changed. This value becomes onPostExecute's argument.
            boolean updateAvailable = loadBaseUrlIfChanged(getApplicationContext(), false);
            hasMultiLang = SharedPreferenceUtil.getBoolean("multi_lang", false);
            // Fetch the events for the selected language
            if (!NetworkUtil.isOnline(SplashScreen2.this)) {
                // Offline there is nothing to fetch. The 1.5 s pause keeps the splash visible
                // before routing or the error dialog.
                try {
                    Thread.sleep(1500);
                } catch (Exception iex) { /*IGNORED*/ }
            } else {
                downloadAboutFiles();
                // Examples: multi_lang false with language 0 fetches "1"; multi_lang true with
                // language 3 fetches "3"; multi_lang true with language 0 skips, and the picker
                // opens in onPostExecute.
                if (!hasMultiLang || selectedLang != 0) {
                    EventDAO.fetchAndSaveEvents(String.valueOf((selectedLang == 0) ? 1 : selectedLang));
                }
            }

            // Whether events were fetched does not affect the result.
            return updateAvailable;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // With no language chosen, routing waits for the picker; onActivityResult continues
            // the flow.
            if (hasMultiLang && selectedLang == 0) {
                startActivityForResult(new Intent(SplashScreen2.this, LanguageListActivity.class), REQ_SELECT_LANGUAGE);
            } else if (SharedPreferenceUtil.getBoolean("key_reload_for_lang_change", false)) {
                // The sync fragment takes over on a reload after a language change, and
                // onLoadUpComplete is not called from here.
                SyncEventFragment.show(SplashScreen2.this, String.valueOf(EventEdgeApplication.EVENT_ID));
            } else {
                onLoadUpComplete(success);
            }
        }
    }

    /**
     * Asks for the access code in a dialog that stays open until the right code is entered, or
     * closes the activity on cancel.
     */
    private void showSUGAPinPopUp() {

        LayoutInflater layoutInflater = LayoutInflater.from(SplashScreen2.this);
        View popUpView = layoutInflater.inflate(R.layout.pinlayout, null);

        final EditText etPin = (EditText) popUpView.findViewById(R.id.etPin);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        alertBuilder.setMessage(R.string.msg_pin)
                .setView(popUpView)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the prompt, for example with back, closes the activity
                        // without routing.
                        finish();
                    }
                })
                .setPositiveButton(R.string.splash_pin_submit_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // intentionally blank to override on click behaviour (to avoid close prompt-dialog on access pin unmatch)
                    }
                });

        // Showing Alert Message
        final AlertDialog dialog = alertBuilder.create();
        dialog.show();
        // The listener is replaced after show(), because the button exists only once the dialog is
        // shown. This keeps the dialog open when the PIN is wrong or empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (etPin.getText().length() > 0) {
                            String pin = SharedPreferenceUtil.getString("access_code", "");
                            // Compared exactly against the stored access_code string.
                            if (etPin.getText().toString().equals(pin)) {
                                SharedPreferenceUtil.putValue(APP_PIN, true);
                                SharedPreferenceUtil.save();
                                // Setup runs again and routes with APP_PIN now true, skipping this
                                // prompt.
                                syncTask = new SetupSyncTask();
                                syncTask.execute();
                                dialog.dismiss();
                            } else {
                                etPin.setText("");
                                CommonUtil.showSnackbar(SplashScreen2.this, etPin, getString(R.string.login_invalid_pin));
                            }
                        } else {
                            CommonUtil.showSnackbar(SplashScreen2.this, etPin, getString(R.string.login_enter_pin));
                        }
                    }
                });
    }

    /**
     * Warns when the Parse keys are still the default values.
     */
    private void verifyParseKeys() {
        String id = getString(R.string.parse_application_id);
        String token = getString(R.string.parse_client_key);
        // Empty values skip the warning. Only a match with the placeholder text shows the toast.
        if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(token)) {
            if(id.equals("YOUR_PARSE_APPLICATION_ID") || token.equals("YOUR_PARSE_CLIENT_KEY")) {
                Toast.makeText(this, R.string.onesignal_no_key, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == REQ_SELECT_LANGUAGE) {
            if(resultCode == RESULT_OK) {
                if (intent != null) {
                    // Language 1 is used when the extra is missing, the same fallback
                    // SetupSyncTask uses for language 0.
                    int defaultLang = intent.getIntExtra("extra_selected_lang", 1);
                    SharedPreferenceUtil.putValue("selected_language", intent.getIntExtra("extra_selected_lang", 1));
                    SharedPreferenceUtil.save();

                    new FetchLanguageTask().execute(defaultLang);
                }
            } else {
                // Any result other than OK, including back from the picker, closes the splash.
                finish();
            }
        }
    }

    /**
     * Fetches events for the picked language, then routes. Unlike SetupSyncTask, its result
     * reflects the fetch rather than the config load.
     */
    private class FetchLanguageTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            return EventDAO.fetchAndSaveEvents(String.valueOf(params[0]));
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            onLoadUpComplete(success);
        }
    }

}
