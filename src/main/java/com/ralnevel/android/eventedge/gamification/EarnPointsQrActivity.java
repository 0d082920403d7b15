package com.ralnevel.android.eventedge.gamification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.ralnevel.android.eventedge.qr.QRCodeScannerActivity;

/**
 * Scans a task's redeem QR code for GamificationDetailActivity: the scanner of QRCodeScannerActivity
 * titled with the redeem method's instruction ("type_description"), returning the text under
 * GamificationDetailActivity.ARG_CODE with RESULT_OK. The detail screen checks the code.
 */
public class EarnPointsQrActivity extends QRCodeScannerActivity {

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        String description = getIntent().getStringExtra("type_description");
        if (!TextUtils.isEmpty(description)) {
            setModuleName(description);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        if (TextUtils.isEmpty(rawResult.getText())) {
            // The scanner resumes its preview for an empty result.
            super.handleResult(rawResult);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(GamificationDetailActivity.ARG_CODE, rawResult.getText()));
        finish();
    }
}
