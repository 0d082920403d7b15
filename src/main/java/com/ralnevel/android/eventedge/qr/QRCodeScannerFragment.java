/*
 * Camera scanner page embedded in MainQRActivity's pager. It builds the scanner view in
 * onCreateView and checks permission there; it loads the preview on resume when permission is
 * granted and stops the camera on pause. The host calls callStopCamera and callResumeCamera on
 * page changes and around its code dialog. Each posts its work on the handler with a 150 ms delay.
 * Scanned codes are checked the same way as typed ones, and an accepted code becomes the host's
 * result before the host finishes.
 */
package com.ralnevel.android.eventedge.qr;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.ProfileDAO;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeScannerFragment extends BaseFragment implements ZXingScannerView.ResultHandler {

    /**
     * The same string as QRCodeScannerActivity.EXTRA_CODE, so a caller reads either path with one
     * key.
     */
    public static final String EXTRA_CODE = "extra_scanned_code";
    private static final int REQUEST_CAMERA_PERMISSION = 1501;
    /**
     * Delay in milliseconds for every handler.postDelayed call below.
     */
    private static final int DELAY_TIME = 150;
    /**
     * Created in onCreateView. The public camera calls rely on onCreateView having run first.
     */
    private ZXingScannerView mScannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScannerView = new ZXingScannerView(getActivity());
        // The returned flag is unused. onResume starts the preview once permission is present.
        assertCameraPermission();
        return mScannerView;
    }

    /**
     * Resuming also registers this fragment as the result handler again, so decoded codes reach
     * handleResult.
     */
    public void callResumeCamera() {
        handler.postDelayed(new Runnable() {
            public void run() {
                mScannerView.resumeCameraPreview(QRCodeScannerFragment.this);
            }
        }, DELAY_TIME);
    }

    /**
     * Stops only the preview and keeps the camera open, so callResumeCamera can restart it without
     * reopening the camera. Equal delays run in the order they were posted.
     */
    public void callStopCamera() {
        handler.postDelayed(new Runnable() {
            public void run() {
                mScannerView.stopCameraPreview();
            }
        }, DELAY_TIME);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks again on each resume, because permission may have been granted while the system
        // dialog had the fragment paused.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            loadCameraPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fully releases the camera. loadCameraPreview starts it again on the next resume.
        mScannerView.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A code is accepted only if it is non-empty, passes ProfileDAO.isValidQRCode, and maps to a
     * profile id other than the current PROFILE_ID. A code mapping to the user's own id is
     * rejected. Only Resources.NotFoundException is caught here; other exceptions are not.
     */
    @Override
    public void handleResult(Result rawResult) {
        try {
            String code = rawResult.getText();
            if (!TextUtils.isEmpty(code)){
                  if (ProfileDAO.isValidQRCode(code) && ProfileDAO.getProflieInfoFORCode(code)!= Integer.parseInt(EventEdgeApplication.PROFILE_ID)) {
                      Intent result = new Intent();
                      result.putExtra(EXTRA_CODE, code);
                      // Sets the result on the host activity and finishes it, so the code goes to
                      // whoever started MainQRActivity.
                      getActivity().setResult(Activity.RESULT_OK, result);
                      getActivity().finish();
                  }else{
                      showMessage(getActivity(), R.string.err_msg_qr_not_valid);
                      // After a rejected code, resuming the preview keeps this fragment as the
                      // handler so the next scan is processed.
                      mScannerView.resumeCameraPreview(this);
                  }
            } else {
                showMessage(getActivity(), R.string.err_msg_qr_not_valid);
                mScannerView.resumeCameraPreview(this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the standalone activity, but the host activity is passed as the context for the
     * check, the dialog and the request.
     */
    private boolean assertCameraPermission() {
        boolean permissionGranted = false;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.permission_required_title)
                        .setMessage(R.string.permission_required_camera_message_rationale)
                        .setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                            }
                        })
                        .setCancelable(false)
                        .create();
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } else {
            permissionGranted = true;
        }
        return permissionGranted;
    }

    /**
     * Runs on every resume while permission is granted. It is undone by the stopCamera call in
     * onPause.
     */
    private void loadCameraPreview() {
        // Resume the preview and register ourselves as a handler for scan results.
        mScannerView.resumeCameraPreview(this);
        mScannerView.setResultHandler(this);
        handler.postDelayed(new Runnable() {

            public void run() {
                //Start camera after a short delay
                mScannerView.startCamera();
            }
        }, DELAY_TIME);

    }

    /**
     * When it gets the REQUEST_CAMERA_PERMISSION result, a grant loads the preview. A denial ends
     * the host activity, either through a non-cancelable dialog (when no rationale would be shown)
     * or after a short message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadCameraPreview();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.permission_denied_title)
                                .setMessage(getString(R.string.permission_denied_camera_message) + getString(R.string.permission_grant_howto_hint, getString(R.string.app_name)))
                                .setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        getActivity().finish();
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        dialog.show();
                    } else {
                        showMessage(getActivity(), R.string.permission_denied_simple_msg);
                        getActivity().finish();
                    }
                }
                break;
            }

            default:
                break;
        }
    }
}
