/*
 * Runs one background sync for an event. It downloads the query log newer than the saved log id
 * and applies its SQL statements in one database transaction, then refreshes profile and language
 * data. Each stage is reported by a local broadcast on SYNC_BROADCAST_ACTION with a status code in
 * SYNC_SERVICE_STATUS. The run ends with STATUS_FINISH, or with STATUS_FAIL when the query log or
 * language stage throws. A static interrupt flag, set through interrupt(), is shared with the
 * request class and is cleared when onHandleWork returns.
 */
package com.ralnevel.android.syncutility;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.materials.MaterialsDAO;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.ProfileSync;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.json.JSONArray;

/**
 * Download and install the latest data from server
 */
public class SyncDataService extends JobIntentService {

    public static final String SYNC_SERVICE_EXTRA_PROGRESS_VALUE="SyncDataServiceProgress";
    public static final String SYNC_BROADCAST_ACTION = "com.ralnevel.android.eventedge"+".SyncDataService";
    public static final String SYNC_SERVICE_STATUS = "SyncDataServiceStatus" ;
    public static final int STATUS_FINISH = 6;
    public static final int STATUS_DOWNLOAD_STARTED=1;
    public static final int STATUS_INSTALL_STARTED=2;
    public static final int STATUS_FAIL=-1;
    /**
     * Set by interrupt() and checked once after the download returns, before the response is
     * parsed; reset in onHandleWork's finally so the next job starts uninterrupted.
     */
    private static boolean interrupt=false;


    public static final int STATUS_PROGRESS = 5;
    private String eventId, profileId;
    private LocalBroadcastManager localBroadcastManager;
    public static final int STATUS_QUERY_LOG_DONE = 4;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Context context = getApplicationContext();
        eventId = intent.getStringExtra("eventID");
        profileId = EventPreferenceUtil.getPreference("profileid", eventId);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        try {
            syncQuerylogs(context);
            sendStatus(STATUS_QUERY_LOG_DONE);



           // Profile sync failures are logged and swallowed, so they neither skip the language
           // step nor turn the result into STATUS_FAIL.
           try{
               new ProfileSync(eventId, profileId, true)
                       .fetchAll(
                               true);

           }catch (Exception e){
               e.printStackTrace();
           }

            getLanguageData(context);
            sendStatus(STATUS_FINISH);
            localBroadcastManager.sendBroadcast(new Intent("com.ralnevel.android.eventedge.SyncUpdates"));

        } catch (Exception e) {
            e.printStackTrace();
            sendStatus(STATUS_FAIL);
        }
        finally {
            interrupt=false;
        }


    }
    /**
     * Raises both flags: this service's flag is checked after the download, the request's flag
     * before and during it.
     */
    public static void interrupt(){
        interrupt=true;
        SyncQuerylogRequestNew.interrupt = true;
    }
    private void sendStatus(int status) {
        Intent intent1=new Intent(SYNC_BROADCAST_ACTION);
        intent1.putExtra(SYNC_SERVICE_STATUS,status);
        localBroadcastManager.sendBroadcast(intent1);
    }

    /**
     * To sync data from server, install response to local db
     *
     * @return true if the server returned any updates
     * @throws InterruptedException
     * @throws IOException
     *
     */
    private boolean syncQuerylogs(Context context) throws InterruptedException,
            IOException {

        SyncQuerylogRequestNew syncQuerylogRequestNew=new SyncQuerylogRequestNew(context);
        String response = syncQuerylogRequestNew.doGet(eventId);
        String latestLogId = null;
        boolean isQuerylogUpdated = false;

        // checking whether the response is null or not
        if (TextUtils.isEmpty(response)) {
            // doGet returns null when the request or decryption failed, so a failed download ends
            // here and onHandleWork reports STATUS_FAIL.
            throw new IOException("Empty Response");
        } else { // else process response
            try {
                // The InterruptedIOException is wrapped below as an IOException, so an interrupt
                // also ends in STATUS_FAIL.
                if(interrupt){
                    throw  new InterruptedIOException();
                }
                //returning sql query
                JSONArray responseArray = new JSONArray(response);
                // An empty array opens no transaction and leaves the saved log id unchanged.
                if (responseArray.length() > 0) {
                    isQuerylogUpdated = true;
                    if (EventEdgeApplication.isInDebug) {
                        Log.d("Sync", "No of updates:"
                                + responseArray.length());
                        Log.d("QuerySync", responseArray
                                .toString());
                    }
                    sendStatus(STATUS_INSTALL_STARTED);
                    SyncDAO.initSync(); // begin transaction install
                    latestLogId = SyncDAO.saveData(responseArray); // running query and
                    //populating data base
                }

            } catch (Exception e) { // catching Exception while
                // installing
                e.printStackTrace();
                throw new IOException(e);

            } finally {
                // Runs on every path. It commits whatever statements ran in an open transaction
                // and stores latestLogId only when it is non-empty, so the next request sends the
                // id of the last applied statement. Example: statements with log ids 10, 11 and
                // 12, where 12 fails, commit 10 and 11 and save 11.
                SyncDAO
                        .finishInstall(latestLogId,eventId);

            }
        }
        return isQuerylogUpdated;
    }

    private  void getLanguageData(Context context) {
        int languageID = LanguagesDAO.getSelectedLanguage(eventId);
        // Only a selected language id above 1 triggers a full SyncUpdates run, executed
        // synchronously on this worker thread, followed by that language's data sync.
        if (languageID > 1) {
            new SyncUpdates(context, null, true,eventId,profileId).run();
            LanguagesDAO.syncLanguageData(
                    String.valueOf(languageID),eventId, true);
        }
        MaterialsDAO.updateAlreadyDownloadedMaterialStatus();

        // The flag is cleared and saved right after the calendar update, so the refresh runs once
        // each time the flag is set.
        if (SharedPreferenceUtil.getBoolean("key_reload_for_lang_change", false)) {

            ScheduleDAO.updateDeviceCalendarEvents(context, eventId);
            SharedPreferenceUtil.putValue("key_reload_for_lang_change", false);
            SharedPreferenceUtil.save();
        }

    }
}
