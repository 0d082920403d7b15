/*
 * Activity that sets no layout, starts a DownloadFileTask for the record id from its intent, and
 * finishes once onDownload fires, whatever the status. getIntent adds FLAG_ACTIVITY_NEW_TASK so it
 * can be launched from a non-activity context.
 */
package com.ralnevel.android.eventedge.materials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

public class TransparentActivity extends AppCompatActivity implements DownloadFileTask.DownloadCallBack {
    public static final String ARG_REC_ID = "recordId";

    public static Intent getIntent(Context context, long recordId) {
        final Intent intent = new Intent(context, TransparentActivity.class);
        intent.putExtra(ARG_REC_ID, recordId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


     @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadFileTask downloadFileTask = new DownloadFileTask(this, this);
        // A missing record id extra reaches the task as -1.
        downloadFileTask.exe(getIntent().getLongExtra(ARG_REC_ID, -1));
    }

    @Override public void onDownload(boolean status, File file) {
        finish();
    }
}
