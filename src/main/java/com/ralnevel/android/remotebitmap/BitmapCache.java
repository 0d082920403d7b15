/*
 * Keys are the decimal string of url.hashCode(), and a FIFO queue records insertion order
 * alongside the table. putImage hashes the URL itself, but getImage expects a key that is already
 * hashed, as RemoteBitmapHandler passes it.
 */
package com.ralnevel.android.remotebitmap;

import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Holds bitmaps downloaded over network. Fixed size cache is maintained. Oldest are removed first.
 */

public class BitmapCache {
    private static final int MAX_CACHE = 100;
    private Hashtable<String,Bitmap> hashtable = new Hashtable<String,Bitmap>(MAX_CACHE);
    private Queue<String> queue = new LinkedList<String>();

    public synchronized void putImage(String url, Bitmap bitmap) {
        // Different URLs with equal hash codes share one entry.
        url = String.valueOf(url.hashCode());

        // The oldest entry is evicted before the duplicate check. Re-putting an existing key into
        // a full cache still drops the oldest key.
        if (queue.size() == MAX_CACHE) {
            String oldUrl = queue.poll();
            hashtable.remove(oldUrl);
        }

        // For a duplicate key, the first bitmap is kept and the new one is ignored.
        if (!queue.contains(url)) {
            queue.add(url);
            hashtable.put(url, bitmap);
        }
    }

    public Bitmap getImage(String url) {
        Bitmap bitmap = hashtable.get(url);
        return bitmap;
    }

    public synchronized void clearCache() {
        Iterator<String> keys = hashtable.keySet().iterator();
        String key;
        while(keys.hasNext()) {
            key = keys.next();
            Bitmap bitmap = hashtable.get(key);
            // Recycled bitmaps must not be drawn afterwards by anyone still holding them.
            if (bitmap!=null)
                bitmap.recycle();
        }
        hashtable.clear();
        queue.clear();
    }
}
