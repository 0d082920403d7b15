/*
 * Fetches the query log for one event with an HTTP GET, starting from the log id saved in the
 * event's preferences. It returns the response body as a string, decrypted when
 * EventEdgeApplication.encrptd is set. While reading, it broadcasts download start and percentage
 * progress with the same action and extras as SyncDataService. Any failure other than an interrupt
 * yields null. The shared static interrupt flag aborts the read with InterruptedException and is
 * reset after every call.
 */
package com.ralnevel.android.syncutility;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.http.AES256Cipher;
import com.ralnevel.android.http.HttpURLConnectionUtility;
import com.ralnevel.android.http.RSAEncryption;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class SyncQuerylogRequestNew {
    private LocalBroadcastManager localBroadcastManager = null;
    /**
     * Set by SyncDataService.interrupt(); checked before and during the body read.
     */
    static boolean interrupt=false;

    /**
     * With a null context no broadcast manager exists, so doGet sends no start or progress
     * broadcasts.
     */
    SyncQuerylogRequestNew(Context context){
        if(context!=null)
            localBroadcastManager=LocalBroadcastManager.getInstance(context);
    }

    String doGet(String eventId) throws InterruptedException {


        HttpURLConnection conexion = null;
        StringBuilder stringUrl = new StringBuilder(UrlUtil.EE_BASE_URL);
        InputStream inputStream = null;
        long contentSize = 0;
        ByteArrayOutputStream arrayOutputStream = null;
        Intent intent;
        String responseString = null;
        //log_id
        String logid=EventPreferenceUtil.getPreference("log_id",eventId);
        stringUrl.append(UrlUtil.QUERY_LOG_COMPRESSED)
                .append("?log_id=")
                .append(logid)
                .append("&event_id=")
                .append(eventId);
        try {
            URL url = new URL(stringUrl.toString());
            conexion = HttpURLConnectionUtility.createConnection(url);
            conexion.setRequestMethod("GET");
            conexion.addRequestProperty("Content-Type", "application/json");
            // In encrypted mode the keys held by RSAEncryption and AES256Cipher are sent as
            // headers, and the returned body is decrypted after reading.
            if (EventEdgeApplication.encrptd) {
                conexion.addRequestProperty("pub-key", RSAEncryption.MY_PUBLIC_KEY);
                conexion.addRequestProperty("semm-key", AES256Cipher.mySecrectKey);
            }
            inputStream = conexion
                    .getInputStream();

            // broadcasting download started
            if (localBroadcastManager != null) {
                intent =new Intent(SyncDataService.SYNC_BROADCAST_ACTION);
                intent.putExtra(SyncDataService.SYNC_SERVICE_STATUS, SyncDataService.STATUS_DOWNLOAD_STARTED);
                localBroadcastManager.sendBroadcast(intent);
            }

            // A missing or non-numeric Content-Length makes parseLong throw, which the generic
            // catch turns into a null result.
            contentSize = Long.parseLong( conexion.getHeaderField("Content-Length"));
            arrayOutputStream = new ByteArrayOutputStream(
                    (int) contentSize);
         if(interrupt){
             throw new InterruptedException();
         }

            // to find progress of the response
            boolean progressive = false;

            if (localBroadcastManager != null) // for progress data
                progressive = true;

            // to read the master data response goes here
            StringBuilder outString = new StringBuilder();
            int intRead;
            int percentageComplete = -1, readComplete = 0, percentage = 0;
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));

            intRead = bufferedReader.read();
            while (intRead >= 0) {
                // Checked on every character, so an interrupt stops the read at once and is
                // rethrown past the generic catch.
                if(interrupt){
                    throw new InterruptedException();
                }
                if (progressive) {
                    readComplete++;
                    // Progress counts decoded characters against Content-Length. The first value
                    // only seeds percentageComplete, and after that a broadcast goes out each time
                    // the integer percentage rises. Example: with 200, char 1 gives 0% and sends
                    // nothing, char 2 sends 1%, char 3 is still 1% and sends nothing, and char 4
                    // sends 2%.
                    percentage = (int) (readComplete * 100L / contentSize);
                    if (percentage > percentageComplete) {
                        if (percentageComplete != -1) {
                            intent =new Intent(SyncDataService.SYNC_BROADCAST_ACTION);
                            intent.putExtra(SyncDataService.SYNC_SERVICE_STATUS,SyncDataService.STATUS_PROGRESS);
                            intent.putExtra(SyncDataService.SYNC_SERVICE_EXTRA_PROGRESS_VALUE,percentage);

                            localBroadcastManager.sendBroadcast(intent);
                        }
                        percentageComplete = percentage;

                    }
                }
                outString.append((char) intRead);
                intRead = bufferedReader.read();
            }

            responseString = outString.toString();
            if (EventEdgeApplication.encrptd) {


                // The body's AES key arrives in the Semm-key response header and is RSA-decrypted
                // before use.
                String decryptKey = conexion.getHeaderField("Semm-key");
                responseString = AES256Cipher.decrypt(
                        responseString.getBytes(), RSAEncryption.decryptKey(decryptKey));
            }
        } catch (InterruptedException e){
            e.printStackTrace();
            // Interrupts are rethrown so SyncDataService reports STATUS_FAIL; every other failure
            // returns null.
            throw e;
        }catch (Exception e) {

            e.printStackTrace();
            // A body that could not be decrypted is not handed on.
            responseString = null;
        } finally {
            // Cleared on every exit, so an interrupt raised after this point cancels only the next
            // call.
            interrupt=false;
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (arrayOutputStream != null)
                    arrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return responseString;
    }

}
