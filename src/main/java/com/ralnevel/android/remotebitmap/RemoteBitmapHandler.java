/*
 * Non-blocking front end for remote images. getRemoteImage answers at once with a cached,
 * placeholder or error bitmap, and on a miss submits a BitmapDownload to a five-thread pool. When
 * a download ends, onDownload records DOWNLOADED or ERROR under the URL's hash and calls the
 * descriptor's callback, so the caller can ask again. The status map is shared between callers and
 * pool threads and is guarded by this object's lock. terminate shuts the pool, drops the map and
 * recycles cached bitmaps, after which lookups return null.
 */
package com.ralnevel.android.remotebitmap;

import android.graphics.Bitmap;

import com.ralnevel.android.threadpool.ThreadPool;

import java.util.HashMap;

public class RemoteBitmapHandler {

	private HashMap<String,Enum<?>> hashMap = null;
	private ThreadPool pool = null;
	private BitmapCache bitmapCache = null;
	private enum status {DOWNLOADED,SUBMITTED,ERROR};
	private boolean isTerminated = false;

	public RemoteBitmapHandler() {
		hashMap = new HashMap<String,Enum<?>>();
		isTerminated = false;
		pool = ThreadPool.getNewIntance(5);
		bitmapCache = new BitmapCache();
	}


	/**
	 * Called only from synchronized methods. The status is set before execution, so repeated
	 * requests during a download return the placeholder without submitting it again.
	 */
	private void submitForDownload(String key, String url, RemoteBitmapDescriptor remoteBitmapDescriptor, int fieldIndex) {
		BitmapDownload bd = new BitmapDownload(url,this,remoteBitmapDescriptor, fieldIndex);
		hashMap.put(key, status.SUBMITTED);
		pool.execute(bd);
	}

	public void onDownload(String url, boolean fileDowloaded, RemoteBitmapDescriptor remoteBitmapDescriptor, int fieldIndex) {
		// Hashing the URL yields the same key form used in getRemoteImage and BitmapCache.
		url = String.valueOf(url.hashCode());
		synchronized (this) {
			// The map is null after terminate. A late download is then dropped, and the callback
			// is not called.
			if (hashMap == null) {
				return;
			}
			hashMap.put(url, fileDowloaded ? status.DOWNLOADED : status.ERROR);
		}
		// Called outside the lock on the pool thread. bitmapCallback must not be null.
		remoteBitmapDescriptor.bitmapCallback.onImageDownload(fieldIndex);
	}

	public synchronized Bitmap getRemoteImage(String url, RemoteBitmapDescriptor remoteBitmapDescriptor, int fieldIndex) {

		Bitmap bitmap = null;

		if (isTerminated) {
			return null;
		}

		String key = String.valueOf(url.hashCode());
		Enum<?> enumStatus = hashMap.get(key);

		bitmap = remoteBitmapDescriptor.defaultBitmap;
		if (enumStatus!=null) {
			if (enumStatus.equals(status.DOWNLOADED)) {
				bitmap = bitmapCache.getImage(key);
				// Marked downloaded but evicted from the 100-entry cache, so it is fetched again.
				// This call returns the default bitmap.
				if (bitmap == null) {
					submitForDownload(key, url, remoteBitmapDescriptor, fieldIndex);
					bitmap = remoteBitmapDescriptor.defaultBitmap;
				}
			}
			else if (enumStatus.equals(status.SUBMITTED)) {
				bitmap = remoteBitmapDescriptor.defaultBitmap;
			}
			else if (enumStatus.equals(status.ERROR)) {
				// ERROR stays until terminate, or until getImage finds the key cached, so failed
				// URLs are not retried here.
				bitmap = remoteBitmapDescriptor.errorBitmap;
			}
		}
		else {
			bitmap = bitmapCache.getImage(key);
			if (bitmap != null) {
				// A cached bitmap with no status gets its status rebuilt without any download.
				hashMap.put(key, status.DOWNLOADED);
			}
			else {
				submitForDownload(key, url, remoteBitmapDescriptor, fieldIndex);
				bitmap = remoteBitmapDescriptor.defaultBitmap;
			}
		}
		return bitmap;
	}

	public void terminate() {
		// Set first so that callers arriving during shutdown get null.
		isTerminated = true;
		if (pool != null) {
			pool.shutdown();
			pool = null;
		}

		synchronized (this) {
			if (hashMap != null) {
				hashMap.clear();
				hashMap = null;
			}
		}

		bitmapCache.clearCache();
	}

	/**
	 * Cache-only lookup that never starts a download. A miss returns the placeholder.
	 */
	public synchronized Bitmap getImage(String url, RemoteBitmapDescriptor remoteBitmapDescriptor) {

		Bitmap bitmap = null;

		if (isTerminated) {
			return null;
		}

		String key = String.valueOf(url.hashCode());
		bitmap = bitmapCache.getImage(key);
		if (bitmap != null) {
			hashMap.put(key, status.DOWNLOADED);
		}
		else {
			bitmap = remoteBitmapDescriptor.defaultBitmap;
		}

		return bitmap;
	}


	public BitmapCache getBitmapCache() {
		return bitmapCache;
	}

}
