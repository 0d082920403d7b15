/*
 * Shows a modal dialog that runs a data sync for one event and tracks its progress until the sync
 * ends. The event ID travels in the fragment arguments from show() to both build() and
 * onActivityCreated(). onActivityCreated() registers a local broadcast receiver and starts the
 * sync job. The receiver turns each status code into dialog changes, and on finish or failure
 * setupComplete() closes the dialog and moves the host activity on. The "installing" argument
 * keeps the non-cancelable state when the fragment is recreated, and onDestroy() unregisters the
 * receiver.
 */
package com.ralnevel.android.eventedge.events;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.geofence.GeoFenceAddService;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.syncutility.SyncDataService;
import com.todddavies.components.progressbar.ProgressWheel;

public class SyncEventFragment extends SimpleDialogFragment {

    public static String TAG = SyncEventFragment.class.getSimpleName();

    private ProgressWheel progressWheel;

    private TextView textMsg;

    private Button btnCancel;

    /**
     * Both build() and onActivityCreated() read the "eventID" argument, so this factory must be
     * used instead of a bare constructor; TAG also serves as the fragment manager tag.
     */
    public static void show(FragmentActivity activity, String eventId) {
        SyncEventFragment syncEventFragment = new SyncEventFragment();
        Bundle bundle = new Bundle();
        bundle.putString("eventID", eventId);
        syncEventFragment.setArguments(bundle);
        syncEventFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Runs after build() has set the content view, so the layout views and the library's positive
     * button (used here as Cancel) can be looked up from getView().
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View v = getView();
        textMsg = (TextView) v.findViewById(R.id.textMsg);
        progressWheel = (ProgressWheel) v.findViewById(R.id.progressWheel);
        progressWheel.setProgress(300);
        progressWheel.resetCount();
        progressWheel.startSpinning();
        progressWheel.setText("");
        v.findViewById(R.id.sdl_button_positive);
        btnCancel = (Button) v.findViewById(R.id.sdl_button_positive);

        Bundle bundle = getArguments();

        // The receiver sets this flag on status 2; because arguments survive recreation, a rebuilt
        // dialog disables Cancel and blocks dismissal again instead of offering a cancel that the
        // install phase no longer allows.
        if (bundle.getBoolean("installing")) {
            textMsg.setText(getString(R.string.sync_installing_updates));
            btnCancel.setEnabled(false);
            btnCancel.setTextColor(Color.GRAY);
            getDialog().setCancelable(false);
        }

        // The filter action must match the action the sync service broadcasts with; registering
        // before enqueueing the job means the new job's status updates already have a listener.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("com.ralnevel.android.eventedge.SyncDataService"));
        // savedInstanceState is null only on first creation; after a configuration change the job
        // is already running, and enqueueing again would start a second sync under job ID 1.
        if (savedInstanceState == null) {
            Intent dataSyncIntent = new Intent(getContext(), SyncDataService.class);
            dataSyncIntent.putExtra("eventID", bundle.getString("eventID"));
            JobIntentService.enqueueWork(getContext(), SyncDataService.class, 1, dataSyncIntent);
        }
    }

    @Override
    public Builder build(Builder builder) {
        Bundle bundle = getArguments();
        String eventId = bundle.getString("eventID");
        builder.setTitle(EventDAO.getEventName(getActivity(), eventId));

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.event_register_sync_layout, null);

        builder.setView(contentView);
        builder.setPositiveButton(R.string.alert_btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the running sync first, then reports the click to listeners with the
                // request code. dismissAllowingStateLoss lets the dismissal go ahead even after
                // state was saved. In single-event mode the host activity is closed too.
                SyncDataService.interrupt();
                for (IPositiveButtonDialogListener listerner : getPositiveButtonDialogListeners()) {
                    listerner.onPositiveButtonClicked(mRequestCode);
                }
                dismissAllowingStateLoss();
                if (EventEdgeApplication.singleEvent) {
                    getActivity().finish();
                }
            }
        });
        return builder;
    }

    /**
     * A broadcast can arrive after the fragment has detached; getActivity() is then null and the
     * result is dropped without touching the UI.
     */
    private void setupComplete(boolean syncSuccess) {
        Activity activity = getActivity();
        if (activity != null) {
            dismissAllowingStateLoss();
            if (!syncSuccess) {
                Toast.makeText(getActivity(), R.string.err_msg_connection_lost, Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {
                // On success the geofence service is started before the dashboard opens; on
                // failure a toast is shown and the activity is closed.
                getActivity().startService(new Intent(getActivity(), GeoFenceAddService.class));
                EventListActivity.goToDashboard(activity);
            }
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("SyncDataServiceStatus")) {
                    int SyncDataServiceStatus = bundle.getInt("SyncDataServiceStatus");
                    switch (SyncDataServiceStatus) {

                        case -1: // sync failed
                            setupComplete(false);
                            break;
                        case 6: // sync finished
                            setupComplete(true);
                            break;
                        case 5: // download progress in percent
                            int progressValue = bundle.getInt("SyncDataServiceProgress");

                            // Progress is scaled by 3.6, so a percent value maps onto 0–360; for
                            // example 50% gives (int) 180.0 = 180, and 100% gives 360.
                            progressWheel.setProgress((int) (3.6 * progressValue));
                            progressWheel.setText(progressValue + "%");

                            break;
                        case 1: // downloading updates
                            textMsg.setText(getString(R.string.sync_downloading_updates));
                            progressWheel.stopSpinning();
                            break;
                        case 2: // installing updates, no longer cancelable
                            progressWheel.setProgress(300);
                            textMsg.setText(getString(R.string.sync_installing_updates));
                            progressWheel.resetCount();
                            progressWheel.startSpinning();
                            progressWheel.setText("");
                            btnCancel.setEnabled(false);
                            btnCancel.setTextColor(Color.GRAY);
                            // Writing the flag into the arguments lets onActivityCreated restore
                            // this state if the fragment is recreated during installation.
                            getArguments().putBoolean("installing", true);
                            getDialog().setCancelable(false);
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressWheel.stopSpinning();
        // Unregistering here pairs with the registration in onActivityCreated, so no status
        // broadcast reaches a destroyed fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }
}
