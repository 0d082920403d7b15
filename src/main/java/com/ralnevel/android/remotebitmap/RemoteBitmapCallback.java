package com.ralnevel.android.remotebitmap;

/**
 * Told by RemoteBitmapHandler, on a pool thread, that the bitmap asked for with fieldIndex has been
 * downloaded or has failed; the caller then asks the handler again.
 */
public interface RemoteBitmapCallback {

    void onImageDownload(int fieldIndex);
}
