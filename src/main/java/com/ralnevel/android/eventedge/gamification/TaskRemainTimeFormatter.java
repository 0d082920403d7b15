package com.ralnevel.android.eventedge.gamification;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.DateUtil2;

/**
 * Turns a task's end time (event time, "yyyy-MM-dd HH:mm:ss") into the time left to complete it.
 */
public class TaskRemainTimeFormatter {

    private final Context context;

    public TaskRemainTimeFormatter(Context context) {
        this.context = context;
    }

    /**
     * "" for an open task ('0000-00-00 00:00:00', empty or unreadable); otherwise e.g. "Ends in
     * 2 days", "Ends in 3 hours", "Ends in 1 minute", or "Ended" once the time has passed.
     */
    public String format(String endTime) {
        if (TextUtils.isEmpty(endTime) || endTime.startsWith("0000")) {
            return "";
        }
        long millis;
        try {
            millis = DateUtil2.parseDBDateInEventTime(endTime).getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            return "";
        }
        if (millis < 0) {
            return context.getString(R.string.gamification_task_ended);
        }
        long minutes = millis / 60000;
        Resources res = context.getResources();
        String left;
        if (minutes >= 24 * 60) {
            int days = (int) (minutes / (24 * 60));
            left = res.getQuantityString(R.plurals.gamification_remain_days, days, days);
        } else if (minutes >= 60) {
            int hours = (int) (minutes / 60);
            left = res.getQuantityString(R.plurals.gamification_remain_hours, hours, hours);
        } else {
            int mins = (int) Math.max(1, minutes);
            left = res.getQuantityString(R.plurals.gamification_remain_minutes, mins, mins);
        }
        return context.getString(R.string.gamification_task_ends_in, left);
    }
}
