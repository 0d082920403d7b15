/*
 * Reads the alert's extras once in onCreate, keeps the three ids in fields, and shows a dialog
 * titled with the event's name; the button callbacks then route on those fields. OK opens the
 * schedule session when scheduleid is set, otherwise the feature record when hasTarget allows it,
 * and OK, Cancel and back all finish the activity, so it never outlives its dialog.
 */
package com.ralnevel.android.eventedge.geofence;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleDetailsActivity;
import com.ralnevel.android.eventedge.util.ModuleUtil;

/**
 * Shows one in-app alert over the running app and ends with it: a My Schedule reminder
 * (agendatitle, scheduleid; OK opens the session) or a geofence alert (geofenceMessage, featureId,
 * rawId; OK opens the linked record).
 */
public class DialogActivity extends AppCompatActivity implements ISimpleDialogListener, ISimpleDialogCancelListener {

    /**
     * Set in onCreate on every creation, including after rotation, and read later by hasTarget and
     * the button callbacks.
     */
    private String scheduleId, featureId, rawId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity closes at once.
        if (extras == null) {
            finish();
            return;
        }
        scheduleId = extras.getString("scheduleid");
        featureId = extras.getString("featureId");
        rawId = extras.getString("rawId");
        // GeofenceAlarmReceiver copies all its extras here, so a geofence alert carries
        // geofenceMessage; otherwise the reminder's agendatitle is the message.
        String message = extras.containsKey("geofenceMessage") ? extras.getString("geofenceMessage")
                : extras.getString("agendatitle");
        // Either key names the event; the geofence alarm's extras use event_id.
        String eventId = extras.containsKey("eventID") ? extras.getString("eventID") : extras.getString("event_id");
        // Rotation recreates the activity while the dialog fragment survives on its own.
        if (savedInstanceState == null) {
            SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setTitle(EventDAO.getEventName(this, eventId))
                    .setMessage(message)
                    .setPositiveButtonText(R.string.alert_btn_ok);
            // Cancel is offered only when OK leads somewhere; a plain message gets OK alone.
            if (hasTarget()) {
                builder.setNegativeButtonText(getString(R.string.alert_btn_cancel));
            }
            builder.show();
        }
    }

    /**
     * True for a set schedule id, or for a non-empty featureId other than "0". Example: scheduleid
     * null and featureId "0" gives false.
     */
    private boolean hasTarget() {
        return !TextUtils.isEmpty(scheduleId) || (!TextUtils.isEmpty(featureId) && !"0".equals(featureId));
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // A schedule id wins when both a schedule id and a feature are set.
        if (!TextUtils.isEmpty(scheduleId)) {
            startActivity(ScheduleDetailsActivity.getIntent(this, scheduleId, true));
        } else if (hasTarget()) {
            // An empty rawId opens the feature with record 0.
            ModuleUtil.openDetail(this, Integer.parseInt(featureId), TextUtils.isEmpty(rawId) ? 0 : Long.parseLong(rawId));
        }
        // Finishes after navigating as well, so this host activity doesn't stay under the opened
        // screen.
        finish();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        finish();
    }

    /**
     * No neutral button is set on the dialog, so this is never needed.
     */
    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    @Override
    public void onCancelled(int requestCode) {
        // Back or a touch outside cancels the dialog; finishing leaves no empty activity behind.
        finish();
    }
}
