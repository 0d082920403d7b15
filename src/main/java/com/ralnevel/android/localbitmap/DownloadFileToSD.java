/*
 * Downloads one URL into a local file on whatever thread runs it, and reports progress and the
 * outcome through the nested Callback. Bytes are copied from the HTTP response stream to the file
 * in 1024-byte chunks, and whole-percent progress is reported as it rises. A partial file is
 * deleted when any step fails. onDownload is called last in every case, including a null or empty
 * URL, with success false unless the whole body was written and flushed.
 */
package com.ralnevel.android.localbitmap;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileToSD implements Runnable {

	private String url;
	private Callback callback;
	private String localFilePath;
	private int id;

	public DownloadFileToSD(int id, String url, String localPath, Callback callback) {

		this.id = id;
		this.url = url;
		localFilePath = localPath;
		this.callback = callback;
	}

	@Override
	public void run() {

		boolean success = false;
		if (!TextUtils.isEmpty(url)) {

			BufferedInputStream is = null;
			BufferedOutputStream bo = null;
			try {
				URL uri = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) uri
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(15000);
				if (conn != null) {
					// When the server sends no length this is -1, so the computed progress is
					// negative and never exceeds last, and no progress is reported.
					long totalbytes = conn.getContentLength();
					is = new BufferedInputStream(conn.getInputStream(), 6000);
					bo = new BufferedOutputStream(new FileOutputStream(
							localFilePath));

					byte[] buffer = new byte[1024];
					int len = 0;
					int downloaded = 0;
					int last = -1;
					while ((len = is.read(buffer)) > 0) {
						if (callback != null) {
							downloaded += len;
							// Example: with 512000 total bytes, the first 1024-byte chunk gives
							// 102400 / 512000 = 0, so last becomes 0 silently, and the next
							// increase to 1 is reported.
							int progress = (int) ((downloaded * 100L) / totalbytes);
							if (progress > last) {
								// the first computed value is not reported
								if (last != -1) {
									callback.onProgress(id, progress);
								}
								last = progress;
							}
						}
						bo.write(buffer, 0, len);

					}
					bo.flush();
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {

					}
				}

				if (bo != null) {
					try {
						bo.close();
					} catch (Exception e) {

					}
				}
				// Runs after both streams are closed, so the file can be deleted and no truncated
				// file is left behind.
				if (!success) {
					File file = new File(localFilePath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}

		// Outside the URL check, so an empty URL still gets a failure callback.
		if (callback != null) {
			callback.onDownload(success, id, url, localFilePath);
		}
	}

	public static interface Callback {
		void onDownload(boolean success, int id, String url,
				String localFilePath);

		void onProgress(int id, int value);
	}
}
