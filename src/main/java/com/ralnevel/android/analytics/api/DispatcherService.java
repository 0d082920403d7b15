/*
 * Background service that uploads queued analytics data and then stops itself. onCreate starts one
 * thread that runs uploadQueuedData and then calls stopSelf. The upload reads the stored device
 * ID, fetches the queued data for the current event, and posts it. It passes each validated reply
 * to AnalyticsDAO.parseResponse and re-reads the queue, repeating until the queue is empty or a
 * post fails. The static isRunning flag stops a second upload from starting while one is in
 * progress. compress gzips a string and returns the bytes as an ISO-8859-1 string, so that each
 * byte maps to one char.
 */
package com.ralnevel.android.analytics.api;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.util.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class DispatcherService extends Service {

	private final IBinder mBinder = new ServiceBinder();

	public static boolean isRunning = false;
	AnalyticsHttpRequest request;

	/**
	 * Returns null or empty input unchanged, and returns the original string if writing the gzip
	 * stream throws.
	 */
	public static String compress(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}

		String outStr = str;
		ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		GZIPOutputStream gzip;
		try {
			gzip = new GZIPOutputStream(out);

			gzip.write(str.getBytes());
			gzip.close();
			outStr = out.toString("ISO-8859-1");

		} catch (IOException e) {
			e.printStackTrace();
		}
		return outStr;
	}

	@Override
	public void onCreate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					uploadQueuedData();
				} catch (Exception e) {
				}
				// Runs whether the upload finished, returned early or threw.
				stopSelf();

			}
		}).start();
	}

	public class ServiceBinder extends Binder {
		DispatcherService getService() {
			return DispatcherService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void uploadQueuedData() {
		// Set before any work and cleared in finally, so overlapping service starts skip the
		// upload instead of posting the same queue twice.
		if (isRunning) {
			return;
		}
		isRunning = true;
		try {
			String deviceid = AnalyticsDAO.getMyDeviceID(UrlUtil.ANALYTICS_APP_KEY);
			if (!TextUtils.isEmpty(deviceid)) {
				String eventId = EventEdgeApplication.EVENT_ID;
				String data = AnalyticsDAO.getQueuedData(this, deviceid, eventId);

				if (AnalyticsUtil.DEBUG)
					Log.d(AnalyticsUtil.TAG, "Starting Sync : " + new Date());

				if (!TextUtils.isEmpty(data)) {
					request = new AnalyticsHttpRequest(UrlUtil.ANALYTICS_UPLOAD_URL);
					try {
						// keep posting until the queue is drained
						while (true) {
							if (AnalyticsUtil.DEBUG)
								Log.d(AnalyticsUtil.TAG, "POSTING : " + data);
							String response = request.doPost(null, data, 1);
							if (AnalyticsUtil.DEBUG)
								Log.d(AnalyticsUtil.TAG, "RESPONSE : " + response);

							if (response == null)
								return;

							JSONObject json = AnalyticsUtil.validateResponse(response);
							if (json == null)
								return;

							// The loop ends only when the re-read queue is empty or a post fails,
							// so it depends on parseResponse changing what getQueuedData returns
							// next.
							AnalyticsDAO.parseResponse(json);
							data = AnalyticsDAO.getQueuedData(this, deviceid, eventId);

							if (data == null || data.length() <= 0)
								return;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (AnalyticsUtil.DEBUG)
						Log.d(AnalyticsUtil.TAG, "No Data to post");
				}
			} else {
				if (AnalyticsUtil.DEBUG)
					Log.d(AnalyticsUtil.TAG, "No Device id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Clears the flag on every exit, including the early returns inside the loop.
			isRunning = false;
		}
	}
}
