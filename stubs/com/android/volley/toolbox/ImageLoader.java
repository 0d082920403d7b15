// Stand-in for VolleyPlus' com.android.volley.toolbox.ImageLoader: loads bitmaps over HTTP on the queue's
// threads, keeps them in a memory cache and calls the listeners on the main looper.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.RequestQueue;
import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoader {

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    /** Memory cache of decoded bitmaps by cache key. */
    public interface ImageCache {
        Bitmap getBitmap(String key);

        void putBitmap(String key, Bitmap bitmap);
    }

    public class ImageContainer {
        private Bitmap mBitmap;
        private ImageListener mListener;
        private final String mRequestUrl;
        private final String mCacheKey;

        public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
            mCacheKey = cacheKey;
            mListener = listener;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        /** The listener is no longer called; the download itself still fills the cache. */
        public void cancelRequest() {
            mListener = null;
            // Only this container leaves the batch, and the download always runs to the end.
            // Volley's ImageLoader cancels the underlying request once no container of the batch
            // is left.
            List<ImageContainer> batch = mInFlight.get(mCacheKey);
            if (batch != null) batch.remove(this);
        }
    }

    protected final RequestQueue mRequestQueue;
    private final ImageCache mCache;
    /** Requests under way by cache key; later requests for the same key join the first. */
    private final HashMap<String, List<ImageContainer>> mInFlight = new HashMap<String, List<ImageContainer>>();

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        mRequestQueue = queue;
        mCache = cache;
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        return get(requestUrl, listener, 0, 0);
    }

    public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight) {
        return get(requestUrl, listener, maxWidth, maxHeight, Bitmap.Config.RGB_565);
    }

    public ImageContainer get(String requestUrl, ImageListener listener, Bitmap.Config config) {
        return get(requestUrl, listener, 0, 0, config);
    }

    /**
     * Must be called on the main thread. The listener is first called at once (isImmediate true) with
     * the cached bitmap or null; on a cache miss it is called again when the download ends. A width
     * and height of 0 keep the image unscaled.
     */
    public ImageContainer get(final String requestUrl, ImageListener listener, final int maxWidth,
                              final int maxHeight, final Bitmap.Config config) {
        // Nothing here checks the calling thread. Volley's ImageLoader.get throws
        // IllegalStateException when called off the main thread.
        final String cacheKey = "#W" + maxWidth + "#H" + maxHeight + requestUrl;
        Bitmap cached = mCache.getBitmap(cacheKey);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, requestUrl, cacheKey, null);
            listener.onResponse(container, true);
            return container;
        }
        ImageContainer container = new ImageContainer(null, requestUrl, cacheKey, listener);
        listener.onResponse(container, true);
        List<ImageContainer> batch = mInFlight.get(cacheKey);
        if (batch != null) {
            batch.add(container);
            return container;
        }
        batch = new ArrayList<ImageContainer>();
        batch.add(container);
        mInFlight.put(cacheKey, batch);
        mRequestQueue.add(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                VolleyError error = null;
                try {
                    bitmap = decode(load(requestUrl), maxWidth, maxHeight, config);
                    if (bitmap == null) error = new VolleyError("Cannot decode image " + requestUrl);
                } catch (VolleyError e) {
                    error = e;
                } catch (OutOfMemoryError e) {
                    error = new VolleyError(e);
                }
                final Bitmap result = bitmap;
                final VolleyError failure = error;
                // The result is posted as soon as its download ends. Volley's ImageLoader batches
                // responses and delivers them after a short delay.
                mRequestQueue.deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) mCache.putBitmap(cacheKey, result);
                        for (ImageContainer waiting : mInFlight.remove(cacheKey)) {
                            ImageListener target = waiting.mListener;
                            if (target == null) continue;
                            if (result != null) {
                                waiting.mBitmap = result;
                                target.onResponse(waiting, false);
                            } else {
                                target.onErrorResponse(failure);
                            }
                        }
                    }
                });
            }
        });
        return container;
    }

    /** The encoded image; runs on a queue thread. */
    protected byte[] load(String requestUrl) throws VolleyError {
        return mRequestQueue.download(requestUrl);
    }

    private static Bitmap decode(byte[] data, int maxWidth, int maxHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        if (maxWidth == 0 && maxHeight == 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth, height = options.outHeight;
        if (width <= 0 || height <= 0) return null;
        // fit inside maxWidth x maxHeight keeping the aspect ratio (0 = no limit on that side)
        float ratio = Math.min(maxWidth > 0 ? (float) maxWidth / width : Float.MAX_VALUE,
                maxHeight > 0 ? (float) maxHeight / height : Float.MAX_VALUE);
        int sample = 1;
        while (ratio < 1f && sample * 2 <= 1f / ratio) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap != null && ratio < 1f) {
            int w = Math.max(1, Math.round(width * ratio)), h = Math.max(1, Math.round(height * ratio));
            if (bitmap.getWidth() > w || bitmap.getHeight() > h) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                if (scaled != bitmap) bitmap.recycle();
                bitmap = scaled;
            }
        }
        return bitmap;
    }
}
