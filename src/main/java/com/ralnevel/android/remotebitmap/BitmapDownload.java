/*
 * Thread-pool task that produces the bitmap for one URL and reports back to RemoteBitmapHandler.
 * When the descriptor enables file saving, it first decodes a local file named after the URL's
 * last path segment. Otherwise it reads the whole HTTP response into memory, decodes it, and
 * writes it back as PNG for next time. The bitmap is then put into the handler's cache, and
 * onDownload receives the success flag together with the caller's fieldIndex.
 */
package com.ralnevel.android.remotebitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ralnevel.android.eventedge.EventEdgeApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Check whether image exist in SD card then loads and decodes to bitmap otherwise
 * downloads bitmap from over network using standard http client.
 *
 */
public class BitmapDownload implements Runnable {

    protected String url;
    private int fieldIndex;
    private RemoteBitmapHandler remoteBitmapHandler;
    private RemoteBitmapDescriptor descriptor;

    public BitmapDownload(String url, RemoteBitmapHandler bitmap, RemoteBitmapDescriptor descriptor, int fieldIndex) {
        this.url = url;
        this.fieldIndex = fieldIndex;
        this.descriptor = descriptor;
        remoteBitmapHandler = bitmap;
    }

    /**
     * Failures are swallowed. A failed save only means the next run downloads the image again. PNG
     * is lossless, so the quality argument has no effect.
     */
    private static void saveBitmap(Bitmap bitmap, String filepath) {
        File file = new File(filepath);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 95, outputStream);
            outputStream.flush();
        } catch (Exception e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void run() {

        // A null or empty URL returns without calling onDownload, so the handler's status for it
        // stays SUBMITTED.
        if (url!=null && url.length()>0) {

            if (EventEdgeApplication.isInDebug)
                Log.d("Bitmap", "" + url);

            StringBuffer imageSaveFilePath = null;
            Bitmap bitmap = null;

            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            boolean fileDowloaded = false;

            try {

                // first look up in SD Card
                if (descriptor.saveToSD) {
                    imageSaveFilePath = new StringBuffer();
                    if (descriptor.path != null) {
                        imageSaveFilePath.append(descriptor.path).append("/");
                    }
                    imageSaveFilePath.append(url.substring(url.lastIndexOf('/') + 1));
                    try {
                        // A missing or unreadable file leaves bitmap null, so control falls
                        // through to the network fetch.
                        bitmap = loadImageFromSD(imageSaveFilePath.toString());
                    } catch (Exception ex) {
                    }
                }

                // not found in SD lookup in Network
                if (bitmap == null) {
                    URL uri = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                    conn.setInstanceFollowRedirects(true);
                    conn.connect();
                    in = new BufferedInputStream(conn.getInputStream(), 6000);
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    out = new BufferedOutputStream(bo, 6000);
                    byte[] buffer = new byte[6000];
                    int bytesRead = -1;
                    // The whole body is buffered in memory because decodeByteArray needs all the
                    // bytes at once.
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                    out.flush();
                    byte[] data = bo.toByteArray();
                    // Returns null when the bytes are not a decodable image.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (descriptor.saveToSD) {
                        saveBitmap(bitmap, imageSaveFilePath.toString());
                    }
                }

                // if remote bitmap handler is missing don't put in bitmap cache otherwise add.
                if (remoteBitmapHandler != null) {
                    // putImage hashes the URL itself, which matches the key the handler computes.
                    remoteBitmapHandler.getBitmapCache().putImage(url, bitmap);
                }
                fileDowloaded = true;
                if (EventEdgeApplication.isInDebug)
                    Log.d("Bitmap", fileDowloaded + " : " + url);

                if (imageSaveFilePath != null) {
                    imageSaveFilePath.setLength(0);
                }

            } catch (Exception e) {

                // Any exception in lookup, download, decode or caching counts as a failed
                // download.
                fileDowloaded = false;

            } finally {

                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {

                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ex) {

                    }
                }
            }

            // Runs after the streams are closed and on both outcomes, so the handler always learns
            // the result of a non-empty URL.
            if (remoteBitmapHandler != null) {
                remoteBitmapHandler.onDownload(url, fileDowloaded, descriptor, fieldIndex);
            }
        }
    }


    /**
     * Returns null for a missing file; decode errors are left for the caller's catch.
     */
    private Bitmap loadImageFromSD(String imageSaveFilePath) {
        Bitmap bitmap = null;
        File file = new File(imageSaveFilePath);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(imageSaveFilePath);
        }
        return bitmap;
    }
}
