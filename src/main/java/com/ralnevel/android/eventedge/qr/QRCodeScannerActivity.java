/*
 * Standalone full-screen scanner that returns the first non-empty decoded text to its caller. The
 * scanner view sits in the middle content on a black background. Camera permission is requested at
 * creation; the camera starts on each resume while permission is granted and stops on pause.
 * Denying permission ends the activity, through either a non-cancelable dialog or a short message.
 */
package com.ralnevel.android.eventedge.qr;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.GraphicsUtil;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Result key the caller reads. MainQRActivity uses it for typed codes as well.
     */
    public static final String EXTRA_CODE = "extra_scanned_code";
    /**
     * Request code matched in onRequestPermissionsResult. Any other code is ignored there.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1501;
    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);
        setLeftActionBtn1Resource(R.drawable.close, false, false);
        // The close drawable set just before is replaced by whatever the theme's cancel attribute
        // points to. getResourceId falls back to -1 when the attribute is missing.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{R.attr.cancel});
        int attributeResourceId = a.getResourceId(0, -1);
        setLeftActionBtn1Resource(attributeResourceId, false, false);
        // A TypedArray must be recycled once its values are read.
        a.recycle();
        getMiddleContent().addView(mScannerView);
        setModuleName(R.string.module_profile_connect_via_qr_code_title);
        GraphicsUtil.setBackground(getMiddleContent(), new ColorDrawable(Color.BLACK));
        // The return value is not used. If permission is already granted, onResume, which runs
        // after onCreate, starts the camera.
        assertCameraPermission();
    }

    @Override
    public void onLeftActionButton1Click() {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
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

    @Override
    public void onResume() {
        super.onResume();
        // Checks again on every resume, because permission may not be granted yet. The first grant
        // is handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            loadCameraPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground.
        mScannerView.stopCamera();
    }

    /**
     * Called by the scanner view with a decoded barcode. Non-empty text is returned at once, with
     * no validation here. Empty text resumes the preview with this as handler so scanning goes on.
     */
    @Override
    public void handleResult(Result rawResult) {
        String code = rawResult.getText();
        if (!TextUtils.isEmpty(code)) {
            Intent result = new Intent();
            result.putExtra(EXTRA_CODE, code);
            setResult(RESULT_OK, result);
            finish();
        } else {
            mScannerView.resumeCameraPreview(this);
        }
    }

    /**
     * Returns true only when permission is already granted. Otherwise it starts a request, either
     * directly or after an explanation dialog whose single OK button makes the request.
     */
    private boolean assertCameraPermission() {
        boolean permissionGranted = false;
        if (ContextCompat.checkSelfPermission(QRCodeScannerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(QRCodeScannerActivity.this, Manifest.permission.CAMERA)) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_required_title)
                        .setMessage(R.string.permission_required_camera_message_rationale)
                        .setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(QRCodeScannerActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                            }
                        })
                        .setCancelable(false)
                        .create();
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(QRCodeScannerActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } else {
            permissionGranted = true;
        }
        return permissionGranted;
    }

    /**
     * Stopping before starting prevents a second camera open when both onResume and the permission
     * callback call this.
     */
    private void loadCameraPreview() {
        mScannerView.setResultHandler(this);
        mScannerView.stopCamera();
        mScannerView.startCamera();
    }

    /**
     * On a grant the camera starts. On a denial where no rationale would now be shown (for example
     * after "don't ask again"), a non-cancelable dialog explains how to enable the permission and
     * OK finishes. Any other denial shows a short message and finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {
                // The length check covers an interrupted request, which returns empty arrays.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadCameraPreview();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(QRCodeScannerActivity.this, Manifest.permission.CAMERA)) {
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.permission_denied_title)
                                .setMessage(getString(R.string.permission_denied_camera_message) + getString(R.string.permission_grant_howto_hint, getString(R.string.app_name)))
                                .setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        dialog.show();
                    } else {
                        showMessage(this, R.string.permission_denied_simple_msg);
                        finish();
                    }
                }
                break;
            }

            default:
                break;
        }
    }
}
