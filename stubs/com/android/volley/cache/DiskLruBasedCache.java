// Stand-in for VolleyPlus' com.android.volley.cache.DiskLruBasedCache: decoded bitmaps in a memory LRU
// cache, downloaded image files in an LRU-trimmed folder of the app's cache dir.
package com.android.volley.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class DiskLruBasedCache implements ImageLoader.ImageCache {

    public static class ImageCacheParams {
        final File diskCacheDir;
        float memCacheSizePercent = 0.1f;
        long diskCacheSize = 10 * 1024 * 1024;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /** Share of the app's maximum heap given to the memory cache, from 0.01 to 0.8. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSizePercent = percent;
        }
    }

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDir;
    private final long mDiskCacheSize;

    public DiskLruBasedCache(ImageCacheParams params) {
        mMemoryCache = new LruCache<String, Bitmap>((int) (params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        mDir = params.diskCacheDir;
        mDiskCacheSize = params.diskCacheSize;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return mMemoryCache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    /** The stored file of the URL, or null. */
    public synchronized byte[] getData(String url) {
        File file = fileFor(url);
        if (!file.isFile()) return null;
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            for (int n; read < data.length && (n = in.read(data, read, data.length - read)) != -1; ) read += n;
            if (read < data.length) return null;
        } catch (IOException e) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return data;
    }

    /** Stores the file, then drops the least recently used files above the size limit. */
    public synchronized void putData(String url, byte[] data) {
        if (!mDir.isDirectory() && !mDir.mkdirs()) return;
        try (FileOutputStream out = new FileOutputStream(fileFor(url))) {
            out.write(data);
        } catch (IOException e) {
            fileFor(url).delete();
            return;
        }
        File[] files = mDir.listFiles();
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; total > mDiskCacheSize && i < files.length - 1; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File fileFor(String url) {
        return new File(mDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }
}
