/*
 * Runs a two-step login: the e-mail step calls signUp, and the PIN step calls verifyPin and then
 * onLoggedIn. onCreate reads the login type, caller and event from the extras, sets language,
 * theme and logo, and always starts on the e-mail step. onClick chooses SIGN_UP, RESEND or VERIFY
 * from the button and from pinStep, and runs at most one LoginTask at a time. The task's
 * onPostExecute either moves to the PIN step or calls onLoggedIn, which saves preferences and then
 * opens the next screen or returns a result depending on where the login was opened from.
 */
package com.ralnevel.android.eventedge.publicis_media2018;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.events.EventListActivity;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.social.ProfileSync;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;

import org.json.JSONObject;

/**
 * E-mail and PIN login. The e-mail is sent to signUp, which mails a PIN; the PIN goes to signIn.
 * From the splash (pre-login) it opens the event list; otherwise it returns RESULT_OK with
 * arg_event_id and the signIn reply as data_profile, or RESULT_SKIPPED for a skipped optional login.
 * A module screen that did not wait for the result gets the dashboard reloaded instead.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra keys shared by getIntent, onCreate and the result Intents built in onClick and
     * onLoggedIn.
     */
    public static final String ARG_LOGIN_TYPE = "arg_login_type";
    public static final String ARG_TRANSITION_FROM = "arg_transition_from";
    public static final String ARG_EVENT_ID = "arg_event_id";
    public static final String DATA_PROFILE = "data_profile";
    /** Read by EventListActivity: the optional login was skipped. */
    public static final int RESULT_SKIPPED = 10;

    /**
     * Task actions: SIGN_UP and RESEND both call signUp, and RESEND passes true as its last
     * argument; VERIFY calls verifyPin.
     */
    private static final int SIGN_UP = 0, RESEND = 1, VERIFY = 2;

    private Constants.AppLoginType loginType;
    private Constants.TransitionFrom transitionFrom;
    private String eventId;
    private EditText etEmail, etPin;
    private TextView txtLoginText;
    private Button btnSubmit, btnResend;
    private View progressBar;
    /**
     * True while the PIN step is shown; it decides what submit sends and what back does.
     */
    private boolean pinStep;
    /**
     * Non-null while a request runs; onClick ignores further submits then, and onDestroy cancels
     * it.
     */
    private LoginTask loginTask;

    /**
     * Static factory with parameters; it does not hide Activity.getIntent(), which onCreate calls
     * to read these extras back.
     */
    public static Intent getIntent(Context context, Constants.AppLoginType loginType,
            Constants.TransitionFrom transitionFrom, String eventId) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(ARG_LOGIN_TYPE, loginType);
        intent.putExtra(ARG_TRANSITION_FROM, transitionFrom);
        intent.putExtra(ARG_EVENT_ID, eventId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without extras the login type falls back to the app's, while transitionFrom and eventId
        // stay null, so no skip button is shown and no event-specific saving happens.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loginType = (Constants.AppLoginType) extras.getSerializable(ARG_LOGIN_TYPE);
            transitionFrom = (Constants.TransitionFrom) extras.getSerializable(ARG_TRANSITION_FROM);
            eventId = extras.getString(ARG_EVENT_ID);
        }
        if (loginType == null)
            loginType = EventEdgeApplication.appLoginType;
        // Called before super.onCreate and setContentView so the views are created with the
        // event's language resources.
        LanguagesDAO.updateResources(getBaseContext(), eventId);
        super.onCreate(savedInstanceState);
        // A light app colour gets the light theme and a dark-grey title; otherwise the dark theme
        // and a white title.
        boolean light = ThemeUtil.isColorTooLight(ThemeUtil.appColor);
        // Set before setContentView so the layout inflates with the chosen theme.
        setTheme(light ? R.style.AppBaseTheme : R.style.AppBaseThemeDark);
        setContentView(R.layout.login_main);

        findViewById(R.id.login_toplayout).setBackgroundColor(ThemeUtil.appColor);
        GraphicsUtil.setStatusBarColor(this, ThemeUtil.appColor);
        TextView title = (TextView) findViewById(R.id.login_title);
        title.setText(R.string.lable_login);
        title.setTextColor(light ? Color.DKGRAY : Color.WHITE);

        txtLoginText = (TextView) findViewById(R.id.login_text);
        etEmail = (EditText) findViewById(R.id.login_email);
        etPin = (EditText) findViewById(R.id.login_pin);
        btnSubmit = (Button) findViewById(R.id.login_submit);
        btnResend = (Button) findViewById(R.id.login_resend);
        progressBar = findViewById(R.id.login_progress);
        btnSubmit.setOnClickListener(this);
        btnResend.setOnClickListener(this);

        // Only an optional-login event picked from the event list may be entered without login.
        Button btnSkip = (Button) findViewById(R.id.login_skip);
        if (transitionFrom == Constants.TransitionFrom.EventList
                && EventDAO.getEventLoginType(eventId) == Constants.EventLoginType.LoginOptional) {
            btnSkip.setVisibility(View.VISIBLE);
            btnSkip.setOnClickListener(this);
        }

        // Pre-login reads the app-wide logo preference under scope "-1"; otherwise the event's own
        // logo is used. An empty value keeps the layout's image.
        String logo = loginType == Constants.AppLoginType.Pre ? EventPreferenceUtil.getPreference("app_logo", "-1")
                : EventDAO.getEventLogo(eventId);
        if (!TextUtils.isEmpty(logo)) {
            EventEdgeApplication.mImageLoader.get(UrlUtil.EE_BASE_URL + getString(R.string.smalllogourl) + logo,
                    (ImageView) findViewById(R.id.login_logo), ContextCompat.getDrawable(this, R.drawable.ic_launcher));
        }
        // Prefilled from the address onLoggedIn saved under the same scope on an earlier login.
        etEmail.setText(EventPreferenceUtil.getPreference("user_email", emailScope()));
        showStep(false);
    }

    /** Pre-login keeps one account for the app under "-1"; post-login keeps it per event. */
    private String emailScope() {
        return loginType == Constants.AppLoginType.Pre ? "-1" : eventId;
    }

    /**
     * Pre-login takes the text from app-wide preferences, post-login from the event; an empty or
     * null text falls back to the built-in message for that step.
     */
    private String getLoginText(boolean pin) {
        String text;
        if (loginType == Constants.AppLoginType.Pre)
            text = EventPreferenceUtil.getPreference(pin ? "pin_text" : "login_text", "-1");
        else
            text = pin ? EventDAO.getEventLoginPinText(eventId) : EventDAO.getEventLoginText(eventId);
        return TextUtils.isEmpty(text) ? getString(pin ? R.string.login_msg_pin : R.string.login_msg_email) : text;
    }

    /**
     * Switches the screen between the e-mail step and the PIN step.
     */
    private void showStep(boolean pin) {
        pinStep = pin;
        txtLoginText.setText(getLoginText(pin));
        // The e-mail is locked during the PIN step, so the PIN is checked against the address it
        // was sent to.
        etEmail.setEnabled(!pin);
        etPin.setVisibility(pin ? View.VISIBLE : View.GONE);
        btnResend.setVisibility(pin ? View.VISIBLE : View.GONE);
        btnSubmit.setText(pin ? R.string.login_btn_verify : R.string.login_btn_submit);
        if (pin) {
            // The PIN is cleared each time the step is shown, including after a successful resend.
            etPin.setText("");
            etPin.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // Skip is handled before the busy check, so it works even while a request runs.
        if (v.getId() == R.id.login_skip) {
            Intent data = new Intent();
            data.putExtra(ARG_EVENT_ID, eventId);
            setResult(RESULT_SKIPPED, data);
            finish();
            return;
        }
        // One request at a time; clicks during a request are dropped.
        if (loginTask != null)
            return;
        String email = etEmail.getText().toString().trim();
        // Checked for every action, since resend and verify send the e-mail again.
        if (!CommonUtil.isEmailValid(email)) {
            etEmail.setError(getString(R.string.login_err_email));
            return;
        }
        // Resend is tested first; that button is visible only in the PIN step.
        if (v.getId() == R.id.login_resend) {
            loginTask = new LoginTask(RESEND);
            loginTask.execute(email);
        } else if (!pinStep) {
            loginTask = new LoginTask(SIGN_UP);
            loginTask.execute(email);
        } else if (etPin.getText().toString().trim().length() == 0) {
            etPin.setError(getString(R.string.login_enter_pin));
        } else {
            loginTask = new LoginTask(VERIFY);
            loginTask.execute(email, etPin.getText().toString().trim());
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the PIN step returns to the e-mail step, e.g. to correct the address.
        if (pinStep && loginTask == null)
            showStep(false);
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the task does
        // not touch this closed screen.
        if (loginTask != null)
            loginTask.cancel(true);
    }

    /**
     * Stores what the callers read: the account e-mail (and access_token when the reply has one),
     * logged_in "-1" for pre-login, and, for a login from inside an event (its device already
     * registered), the event's profile, profile id and logged_in. From the event list the device
     * registration that follows decides the event's login state.
     */
    private void onLoggedIn(String email, JSONObject result) {
        String scope = emailScope();
        EventPreferenceUtil.savePreference("user_email", email, scope);
        // The token is saved only when present; otherwise any token saved earlier under this scope
        // stays.
        if (result.has("access_token"))
            EventPreferenceUtil.savePreference("access_token", result.optString("access_token"), scope);
        if (loginType == Constants.AppLoginType.Pre)
            EventPreferenceUtil.savePreference("logged_in", "1", "-1");
        // Needs both a dashboard caller and an event id; when the reply has no profile,
        // profile_status and logged_in are still saved.
        if (transitionFrom == Constants.TransitionFrom.Dashboard && !TextUtils.isEmpty(eventId)) {
            EventPreferenceUtil.savePreference("profile_status", String.valueOf(result.optInt("profile_status")), eventId);
            JSONObject profile = result.optJSONObject("profile");
            if (profile != null) {
                new ProfileSync(eventId, null).insertBasic(profile);
                ProfileDAO.saveLoggedInProfileIdForEvent(profile.optString("profile_id"), eventId);
            }
            EventPreferenceUtil.savePreference("logged_in", "1", eventId);
        }
        // From the splash the event list opens and no result is set; every branch ends in finish
        // below.
        if (transitionFrom == Constants.TransitionFrom.SplashScreen) {
            startActivity(new Intent(this, EventListActivity.class));
        } else if (transitionFrom == Constants.TransitionFrom.Dashboard && getCallingActivity() == null) {
            // Opened by a module screen that has closed itself: the dashboard reloads for the
            // new login, as it does for its own REQUEST_LOGIN.
            Intent intent = new Intent(this, DashBoardActivity.class);
            // CLEAR_TOP brings the existing dashboard forward and closes the screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(DashBoardActivity.ARG_NEW_LOGIN, true);
            intent.putExtra(DashBoardActivity.ARG_FLAG_RELOAD, true);
            startActivity(intent);
        } else {
            Intent data = new Intent();
            data.putExtra(ARG_EVENT_ID, eventId);
            data.putExtra(DATA_PROFILE, result.toString());
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Inner class, so it reads eventId and updates this screen's views and loginTask directly.
     */
    private class LoginTask extends AsyncTask<String, Void, JSONObject> {
        private final int action;
        /**
         * Kept from the background call so onPostExecute can pass it to onLoggedIn.
         */
        private String email;

        LoginTask(int action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Only submit is disabled; resend stays enabled, but onClick ignores it while
            // loginTask is set.
            btnSubmit.setEnabled(false);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            email = params[0];
            if (action != VERIFY)
                return AccountsAPI.signUp(email, eventId, action == RESEND);
            // The device key is read only when an event id exists; without one, null is sent.
            String deviceKey = TextUtils.isEmpty(eventId) ? null : EventPreferenceUtil.getPreference("device_key", eventId);
            return AccountsAPI.verifyPin(email, params[1], eventId, deviceKey);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Cleared first, so after any outcome a new request can start.
            loginTask = null;
            progressBar.setVisibility(View.GONE);
            btnSubmit.setEnabled(true);
            // A reply other than 200 shows the error and keeps the current step.
            if (result.optInt("code") != 200) {
                ErrorsDAO.showResponseError(LoginActivity.this, result, R.string.lable_login);
            } else if (action == VERIFY) {
                onLoggedIn(email, result);
            } else {
                if (action == RESEND)
                    Toast.makeText(LoginActivity.this, R.string.login_pin_resent, Toast.LENGTH_SHORT).show();
                // Success of sign-up or resend moves to the PIN step, which clears any PIN typed
                // before.
                showStep(true);
            }
        }
    }
}
