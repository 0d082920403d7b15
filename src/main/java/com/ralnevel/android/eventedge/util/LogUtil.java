package com.ralnevel.android.eventedge.util;

import android.util.Log;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.Date;

/**
 * Helper class to export log file
 * 
 */
public class LogUtil {

	private static final String TAG = "DebugLog";

	private static Process logcatProcess;

	/**
	 * Utility setting for log tracking, when enable start log tracking to store
	 * logs in file, else disable log tracking
	 * 
	 * @param enable whether log tracking should be on
	 */
	public static void enableLog(boolean enable) {

		// Stored and saved first, so the preference reflects the choice even if logcat fails to
		// start.
		SharedPreferenceUtil.putValue(
				"key_log_on_off", enable);
		SharedPreferenceUtil.save();
		if (enable) {
			startLogTracking();
		} else {
			EventEdgeApplication.isInDebug = false;
			stopLogcatProcess();
		}
		Log.d(TAG, "Log Tracking: " + enable);
	}

	/**
	 * Simple static method to start Log tracking
	 * 
	 */
	public static void startLogTracking() {
		// Mark the app as being in debug mode
		EventEdgeApplication.isInDebug = true;
		// tmpFileUrl is joined by plain concatenation, so it must end with a separator; mkdir
		// creates only the last folder.
		File dirLogs = new File(EventEdgeApplication.tmpFileUrl + "logs");
		File log = new File(dirLogs, "logcat.log");
		if (!dirLogs.exists()) {
			dirLogs.mkdir();
		}
		try {
			// Clearing first keeps older buffer entries out of the file; the "-f" process keeps
			// running and appending to logcat.log.
			stopLogcatProcess();
			Runtime.getRuntime().exec("logcat -c");
			logcatProcess = Runtime.getRuntime().exec("logcat -f " + log);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static void stopLogcatProcess() {
		if (logcatProcess != null) {
			logcatProcess.destroy();
			logcatProcess = null;
		}
	}

	/**
	 * Copies logcat.log to a backup file and empties the original.
	 * 
	 * @return path of the backup file, or null if it could not be made
	 */
	public static String exportLog() {
		FileChannel src = null;
		FileChannel dst = null;
		String url = null;
		try {
			File sd = new File(EventEdgeApplication.tmpFileUrl + "logs");
			// Also false when the folder does not exist, in which case null is returned.
			if (sd.canWrite()) {
				File current = new File(sd, "logcat.log");
				File backup = new File(sd, "_logcat.log");
				Log.d(TAG, "Preparing logfile backup : " + backup.toString()
						+ " / " + new Date());
				if (backup.exists()) {
					backup.delete();
				}
				if (current.exists()) {
					src = new FileInputStream(current).getChannel();
					dst = new FileOutputStream(backup).getChannel();
					dst.transferFrom(src, 0, src.size());
					// Opening a PrintWriter truncates the file, so logcat.log is emptied only
					// after the copy succeeded.
					PrintWriter writer = new PrintWriter(current);
					writer.print("");
					writer.close();
					if (backup.exists()) {
						return backup.toString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (src != null) {
					src.close();
				}
			} catch (Exception e) {
			}
			try {
				if (dst != null) {
					dst.close();
				}
			} catch (Exception e) {
			}
		}
		return url;
	}
}
