/*
 * Walks the user through two steps on one screen: an address step that sends the typed address to
 * the server, and a PIN step that sends that address together with the PIN the server mailed.
 * showStep switches the widgets and the pinStep flag. onClick picks the request from that flag and
 * from the tapped button, then runs it as an EmailTask, one at a time. The task's reply either
 * shows an error, moves to the PIN step, or finishes with RESULT_OK after a verified PIN.
 */
package com.ralnevel.android.eventedge.events;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;

import org.json.JSONObject;

/**
 * Adds an e-mail address to the pre-login account: addEmail mails a PIN to the new address and
 * verifyEmail confirms it. Returns RESULT_OK once the address is verified.
 */
public class AddEmailActivity extends AppCompatActivity implements View.OnClickListener {

	private EditText etEmail, etPin;
	private TextView txtMessage;
	private Button btnSubmit, btnResend;
	private View progressBar;
	/**
	 * True while the PIN field is shown; onClick reads it to choose between sending the address
	 * and verifying the PIN, and onBackPressed reads it to decide whether Back returns to the
	 * address step.
	 */
	private boolean pinStep;
	/**
	 * The running request, or null. onClick sets it and onPostExecute clears it, so a second tap
	 * cannot start another request while one is in flight.
	 */
	private EmailTask emailTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LanguagesDAO.updateResources(getBaseContext(), null);
		super.onCreate(savedInstanceState);
		// A light app colour gets the light theme and dark title text, and a dark one the dark
		// theme and white text, so the title stays readable on the top bar painted in that colour.
		boolean light = ThemeUtil.isColorTooLight(ThemeUtil.appColor);
		setTheme(light ? R.style.AppBaseTheme : R.style.AppBaseThemeDark);
		// The login layout serves here too, without its logo and skip button.
		setContentView(R.layout.login_main);

		findViewById(R.id.login_toplayout).setBackgroundColor(ThemeUtil.appColor);
		GraphicsUtil.setStatusBarColor(this, ThemeUtil.appColor);
		TextView title = (TextView) findViewById(R.id.login_title);
		title.setText(R.string.add_email_title);
		title.setTextColor(light ? Color.DKGRAY : Color.WHITE);
		findViewById(R.id.login_logo).setVisibility(View.GONE);

		txtMessage = (TextView) findViewById(R.id.login_text);
		etEmail = (EditText) findViewById(R.id.login_email);
		etPin = (EditText) findViewById(R.id.login_pin);
		btnSubmit = (Button) findViewById(R.id.login_submit);
		btnResend = (Button) findViewById(R.id.login_resend);
		progressBar = findViewById(R.id.login_progress);
		btnSubmit.setOnClickListener(this);
		btnResend.setOnClickListener(this);
		showStep(false);
	}

	/**
	 * Both steps share one layout. With pin true, the PIN field and Resend appear, the address
	 * field is locked so the PIN stays tied to the address it was sent to, and any earlier PIN is
	 * cleared.
	 */
	private void showStep(boolean pin) {
		pinStep = pin;
		txtMessage.setText(pin ? R.string.add_email_msg_pin : R.string.add_email_msg_email);
		etEmail.setEnabled(!pin);
		etPin.setVisibility(pin ? View.VISIBLE : View.GONE);
		btnResend.setVisibility(pin ? View.VISIBLE : View.GONE);
		btnSubmit.setText(pin ? R.string.login_btn_verify : R.string.login_btn_submit);
		if (pin) {
			etPin.setText("");
			etPin.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while a request runs.
		if (emailTask != null)
			return;
		String email = etEmail.getText().toString().trim();
		// The address is checked on every tap in both steps; in the PIN step it is the locked
		// address from the first step.
		if (!CommonUtil.isEmailValid(email)) {
			etEmail.setError(getString(R.string.login_err_email));
		} else if (!pinStep || v.getId() == R.id.login_resend) {
			emailTask = new EmailTask(v.getId() == R.id.login_resend);
			emailTask.execute(email);
		} else if (etPin.getText().toString().trim().length() == 0) {
			etPin.setError(getString(R.string.login_enter_pin));
		} else {
			emailTask = new EmailTask(false);
			// Passing two parameters makes doInBackground verify instead of sending.
			emailTask.execute(email, etPin.getText().toString().trim());
		}
	}

	@Override
	public void onBackPressed() {
		// Back from the PIN step returns to the address step instead of leaving, except while a
		// request is running, when it leaves.
		if (pinStep && emailTask == null)
			showStep(false);
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the task means AsyncTask does not call its onPostExecute, so nothing touches
		// the destroyed screen.
		if (emailTask != null)
			emailTask.cancel(true);
	}

	private class EmailTask extends AsyncTask<String, Void, JSONObject> {
		private final boolean resend;
		private boolean verify;

		EmailTask(boolean resend) {
			this.resend = resend;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			btnSubmit.setEnabled(false);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// The parameter count picks the call: one value (the address) asks for the PIN mail,
			// and two (address, PIN) verify.
			verify = params.length > 1;
			return verify ? AccountsAPI.verifyNewEmailByPin(params[0], params[1]) : AccountsAPI.addEmail(params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Cleared first, so the next tap is accepted whatever the outcome.
			emailTask = null;
			progressBar.setVisibility(View.GONE);
			btnSubmit.setEnabled(true);
			// Any code other than 200 shows the server's error and keeps the current step.
			if (result.optInt("code") != 200) {
				ErrorsDAO.showResponseError(AddEmailActivity.this, result, R.string.add_email_title);
			} else if (verify) {
				Toast.makeText(AddEmailActivity.this, R.string.add_email_added, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				if (resend)
					Toast.makeText(AddEmailActivity.this, R.string.login_pin_resent, Toast.LENGTH_SHORT).show();
				// A successful send or resend moves to, or stays in, the PIN step, which also
				// clears the PIN field.
				showStep(true);
			}
		}
	}
}
