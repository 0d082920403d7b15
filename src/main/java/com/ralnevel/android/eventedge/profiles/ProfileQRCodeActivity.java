/*
 * Shows the user's own code as a QR image and as text, and sends another attendee's code to the
 * server to connect with them. The typed code is sent with method "C" and a scanned code with
 * method "Q", both through ConnectTask. A scan starts QRCodeScannerActivity for a result, and
 * onActivityResult passes its code on. ConnectTask shows a blocking progress dialog, calls
 * AccountsAPI off the main thread, and on a 200 reply stores the connection and closes this screen
 * with RESULT_OK.
 */
package com.ralnevel.android.eventedge.profiles;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.qr.QRCodeScannerActivity;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.util.GraphicsUtil;

import org.json.JSONObject;

/**
 * Contact swap by code: shows my code (acnt_profiles.pin) as a QR code and as text, and connects
 * with another attendee by scanning their QR code (method Q) or typing their code (method C).
 */
public class ProfileQRCodeActivity extends BaseActivity {

    /**
     * Request code for the scanner; onActivityResult reacts only to results carrying this code.
     */
    private static final int REQUEST_SCAN = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.profile_qrcode, getMiddleContent());
        setModuleName(R.string.qr_title);
        setBackButton();

        // An empty or null code shows the no-code message and leaves the QR image unset.
        String code = ProfileDAO.getMyQRCode(EventEdgeApplication.PROFILE_ID);
        TextView txtCode = (TextView) view.findViewById(R.id.qr_code_text);
        if (TextUtils.isEmpty(code)) {
            txtCode.setText(R.string.qr_no_code);
        } else {
            // The image size is 240 density-independent pixels turned into device pixels, e.g. 480
            // px on a screen with density 2.0.
            int size = (int) (240 * getResources().getDisplayMetrics().density);
            ((ImageView) view.findViewById(R.id.qr_image)).setImageBitmap(createQRCode(code, size));
            txtCode.setText(getString(R.string.qr_my_code, code));
        }

        // Final so the click listener can read the typed code.
        final EditText etCode = (EditText) view.findViewById(R.id.qr_code_input);
        View btnConnect = view.findViewById(R.id.qr_connect);
        GraphicsUtil.setDefaultSelector(btnConnect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed; a blank field shows an error on the field and
                // sends no request.
                String other = etCode.getText().toString().trim();
                if (other.length() == 0)
                    etCode.setError(getString(R.string.err_blank_code));
                else
                    new ConnectTask(ProfileQRCodeActivity.this, "C").execute(other);
            }
        });
        View btnScan = view.findViewById(R.id.qr_scan);
        GraphicsUtil.setDefaultSelector(btnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanned code comes back through onActivityResult under REQUEST_SCAN.
                startActivityForResult(new Intent(ProfileQRCodeActivity.this, QRCodeScannerActivity.class), REQUEST_SCAN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request code or missing data does nothing, and an empty
        // scanned code is ignored too.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            String scanned = data.getStringExtra(QRCodeScannerActivity.EXTRA_CODE);
            if (!TextUtils.isEmpty(scanned))
                new ConnectTask(this, "Q").execute(scanned);
        }
    }

    /** Null when the text cannot be encoded. */
    private static Bitmap createQRCode(String text, int size) {
        try {
            // The matrix is encoded at the requested size on both sides, but the loops read its
            // width and height back from the matrix instead of reusing size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major layout: pixel (x, y) goes to index y * width + x, so in a 480-wide
                    // matrix (3, 2) lands at 963; set cells are black and the rest white.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            // A null bitmap leaves the image view without a picture.
            return null;
        }
    }

    /**
     * Sends connectionRequest with the other attendee's code and the swap method (Q, C or S). On
     * success the connection is stored and the screen closes with RESULT_OK.
     */
    public static class ConnectTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Static nested class, so the screen to show the dialog on and to close is passed in
         * rather than taken from an enclosing instance.
         */
        private final Activity activity;
        /**
         * Swap method letter sent with the request.
         */
        private final String method;
        private ProgressDialog dialog;

        public ConnectTask(Activity activity, String method) {
            this.activity = activity;
            this.method = method;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss it while the request runs.
            dialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait), true, false);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // params[0] is the other attendee's code; the user's own profile id goes with it.
            return AccountsAPI.connectViaCode(params[0], method, EventEdgeApplication.PROFILE_ID);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The dialog is dismissed before the finishing check, so it is closed even when the
            // screen is already going away.
            if (dialog.isShowing())
                dialog.dismiss();
            // A screen already closing gets no toast, result or second finish.
            if (activity.isFinishing())
                return;
            // Only a reply code of 200 counts as success; anything else goes to the shared error
            // display under the connect label.
            if (result.optInt("code") == 200) {
                ProfileDAO.parseQrConnectResponse(result);
                Toast.makeText(activity, R.string.attendee_connected, Toast.LENGTH_SHORT).show();
                activity.setResult(RESULT_OK);
                activity.finish();
            } else {
                ErrorsDAO.showResponseError(activity, result, R.string.label_connect);
            }
        }
    }

    /**
     * Left empty: this screen reacts to none of the action buttons.
     */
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
