/*
 * Takes a stamp serial the user types and, according to the launch extras, hands it back to the
 * caller, registers it with the server, or connects with its owner. onCreate reads the mode once,
 * sets the title and the message, and wires the submit button, which then dispatches by mode.
 * Registration runs in RegisterTask off the main thread behind a progress dialog, and connecting
 * reuses ProfileQRCodeActivity.ConnectTask with method "S".
 */
package com.ralnevel.android.eventedge.snowshoe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.profiles.ProfileQRCodeActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.GraphicsUtil;

import org.json.JSONObject;

/**
 * SnowShoe stamp screen. The stamp is read by a touch-screen device this machine lacks, so its
 * serial is typed in instead. Three uses: register my stamp (IS_NEW_REGISTER true), connect with
 * the owner of a stamp (IS_NEW_REGISTER false, contact-swap method S), or only read it
 * (arg_scan_only: RESULT_OK with the serial as extra_data).
 */
public class SnowShoeActivity extends BaseActivity {

    public static final String IS_NEW_REGISTER = "is_new_register";
    public static final String ARG_SCAN_ONLY = "arg_scan_only";
    public static final String EXTRA_DATA = "extra_data";

    /**
     * Both stay false when there are no extras, which makes the screen a connect screen.
     */
    private boolean scanOnly, newRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.snowshoe_main, getMiddleContent());
        Bundle extras = getIntent().getExtras();
        CharSequence title = null;
        if (extras != null) {
            scanOnly = extras.getBoolean(ARG_SCAN_ONLY, false);
            newRegister = extras.getBoolean(IS_NEW_REGISTER, false);
            // A missing or empty title falls back to the default module name below.
            title = extras.getCharSequence("moduleName");
        }
        if (TextUtils.isEmpty(title))
            setModuleName(R.string.snowshoe_title);
        else
            setModuleName(title.toString());
        setBackButton();

        ((TextView) view.findViewById(R.id.snowshoe_message)).setText(scanOnly ? R.string.snowshoe_msg_scan
                : newRegister ? R.string.snowshoe_msg_register : R.string.snowshoe_msg_connect);
        final EditText etSerial = (EditText) view.findViewById(R.id.snowshoe_serial);
        View btnSubmit = view.findViewById(R.id.snowshoe_submit);
        GraphicsUtil.setDefaultSelector(btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a serial made only of spaces counts as blank.
                String serial = etSerial.getText().toString().trim();
                if (serial.length() == 0) {
                    etSerial.setError(getString(R.string.err_blank_code));
                } else if (scanOnly) {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_DATA, serial));
                    finish();
                } else if (newRegister) {
                    new RegisterTask().execute(serial);
                } else {
                    // The shared connect task gets the serial and method "S"; what it shows and
                    // does with the result is up to that task.
                    new ProfileQRCodeActivity.ConnectTask(SnowShoeActivity.this, "S").execute(serial);
                }
            }
        });
    }

    private class RegisterTask extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user waits for the server's answer.
            dialog = ProgressDialog.show(SnowShoeActivity.this, "", getString(R.string.please_wait), true, false);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on a worker thread; onPostExecute reads the result on the main thread.
            return AccountsAPI.registerSnowShoe(params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (dialog.isShowing())
                dialog.dismiss();
            // Only code 200 counts as success; any other code shows the server's error and leaves
            // the screen open for another try.
            if (result.optInt("code") == 200) {
                Toast.makeText(SnowShoeActivity.this, R.string.snowshoe_registered, Toast.LENGTH_SHORT).show();
                // RESULT_OK carries no data here, unlike scan-only mode.
                setResult(RESULT_OK);
                finish();
            } else {
                ErrorsDAO.showResponseError(SnowShoeActivity.this, result, R.string.snowshoe_title);
            }
        }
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
}
