/*
 * Shows a confirmation dialog when created. Connect saves a pair of random UUIDs as the Flickr
 * token and secret through FlickrUtil and sets RESULT_OK; Cancel sets no result. Every way of
 * closing the dialog, both buttons included, reaches the dismiss listener, which finishes the
 * activity, so the screen never stays open without its dialog.
 */
package com.ralnevel.android.eventedge.flickr;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;

import java.util.UUID;

/**
 * Flickr sign-in. Flickr's OAuth pages can't be reached here, so signing in is a local
 * confirmation that stores a token for this device (FlickrUtil); it finishes with RESULT_OK once
 * signed in.
 */
public class FlickrAuthActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackButton();
        setModuleName(R.string.flickr_login_title);
        new AlertDialog.Builder(this).setTitle(R.string.flickr_login_title)
                .setMessage(R.string.flickr_login_message)
                .setPositiveButton(R.string.label_connect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Token and secret are fresh random UUIDs, so each confirmation writes a
                        // new pair under the same preference keys.
                        FlickrUtil.saveOAuthToken(FlickrAuthActivity.this, UUID.randomUUID().toString(),
                                UUID.randomUUID().toString());
                        setResult(RESULT_OK);
                    }
                })
                .setNegativeButton(R.string.alert_btn_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs after either button and also on back or an outside tap, so the
                        // caller sees RESULT_OK only when Connect was pressed first and the
                        // default cancelled result otherwise.
                        finish();
                    }
                }).show();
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
