package com.ralnevel.android.eventedge.dispatcher;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * Starts DispatcherService, which posts the requests queued in t_http_request_queue.
 */
public class DispatcherHelper {

    /** SyncDataService uses job id 1. */
    static final int JOB_ID = 2;

    public static void checkNow(Context context) {
        JobIntentService.enqueueWork(context, DispatcherService.class, JOB_ID,
                new Intent(context, DispatcherService.class));
    }
}
