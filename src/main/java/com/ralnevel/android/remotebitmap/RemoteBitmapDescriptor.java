/*
 * Per-request settings passed to RemoteBitmapHandler and BitmapDownload. They hold the placeholder
 * shown while loading, the bitmap shown after a failed download, the callback told when a download
 * ends, and whether and where images are stored as files. Every constructor chains to the
 * eight-argument one, with -1 for unset width and height, and saving turned off unless it is
 * given.
 */
package com.ralnevel.android.remotebitmap;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Holds default, error bitmaps, height, width and Listener.
 *
 */
public class RemoteBitmapDescriptor {

    private static final int DEFAULT_HEIGHT_WIDTH = -1;

    public int width = DEFAULT_HEIGHT_WIDTH;
    public int height = DEFAULT_HEIGHT_WIDTH;
    public Bitmap defaultBitmap = null;
    public Bitmap errorBitmap = null;
    public RemoteBitmapCallback bitmapCallback = null;
    /**
     * Package-private and read by BitmapDownload. It holds the absolute directory, or null when no
     * path was given.
     */
    String path;
    /**
     * Package-private and read by BitmapDownload. When true, BitmapDownload checks a local file
     * before the network and saves downloaded images.
     */
    boolean saveToSD = false;


    public RemoteBitmapDescriptor(Context context, RemoteBitmapCallback callback, Bitmap defaultBitmap, Bitmap errorBitmap) {
        this(context, callback, defaultBitmap, errorBitmap, DEFAULT_HEIGHT_WIDTH, DEFAULT_HEIGHT_WIDTH, false, null);
    }

    public RemoteBitmapDescriptor(Context context, RemoteBitmapCallback callback, Bitmap defaultBitmap, Bitmap errorBitmap, boolean saveToSD, String path) {
        this(context, callback, defaultBitmap, errorBitmap, DEFAULT_HEIGHT_WIDTH, DEFAULT_HEIGHT_WIDTH, saveToSD, path);
    }

    public RemoteBitmapDescriptor(Context context, RemoteBitmapCallback callback, Bitmap defaultBitmap, Bitmap errorBitmap, int width, int height) {
        this(context, callback, defaultBitmap, errorBitmap, width, height, false, null);
    }

    public RemoteBitmapDescriptor(Context context, RemoteBitmapCallback callback, Bitmap defaultBitmap, Bitmap errorBitmap, int width, int height, boolean saveToSD, String path) {
        super();
        this.defaultBitmap = defaultBitmap;
        this.errorBitmap = errorBitmap;
        this.bitmapCallback = callback;
        this.width = width;
        this.height = height;
        this.saveToSD = saveToSD;
        // A null or empty path leaves this.path null, so saved files use a bare file name.
        if ((path != null) && (path.length() > 0)) {
            try {
                // The path is resolved under the app's internal files directory. Example: "thumbs"
                // becomes that directory plus "/thumbs".
                this.path = context.getFilesDir() + "/" + path;
                File wallpaperDirectory = new File(this.path);
                if (!wallpaperDirectory.exists()) {
                    // mkdirs also creates missing parents; its result is not checked.
                    wallpaperDirectory.mkdirs();
                }
            } catch (Exception e) {
                // Errors are only printed, and construction still completes.
                System.out.println("*********Error creating directory for bitmap:" + e);
            }
        }
    }
}
