// Stand-in for VolleyPlus' com.android.volley.cache.SimpleImageLoader: the image loader with memory and
// disk caches that also fills ImageViews, showing a placeholder until the image arrives.
package com.android.volley.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.WeakHashMap;

public class SimpleImageLoader extends ImageLoader {

    private static final String DEFAULT_CACHE_DIR = "images";

    private final DiskLruBasedCache mCache;
    /** The request each view waits for, so a recycled view shows only its latest image. */
    private final WeakHashMap<ImageView, ImageContainer> mViewRequests = new WeakHashMap<ImageView, ImageContainer>();

    /** A null queue gets a new one; null params use the default cache folder and sizes. */
    public SimpleImageLoader(Context context, RequestQueue queue, DiskLruBasedCache.ImageCacheParams params) {
        this(queue != null ? queue : Volley.newRequestQueue(context),
                new DiskLruBasedCache(params != null ? params : new DiskLruBasedCache.ImageCacheParams(context, DEFAULT_CACHE_DIR)));
    }

    private SimpleImageLoader(RequestQueue queue, DiskLruBasedCache cache) {
        super(queue, cache);
        mCache = cache;
    }

    @Override
    protected byte[] load(String requestUrl) throws VolleyError {
        byte[] data = mCache.getData(requestUrl);
        if (data == null) {
            data = mRequestQueue.download(requestUrl);
            mCache.putData(requestUrl, data);
        }
        return data;
    }

    public ImageContainer get(String requestUrl, ImageView imageView) {
        return get(requestUrl, imageView, null);
    }

    /**
     * Shows the image in the view once loaded; until then, and on a null URL or an error, the
     * placeholder (when given).
     */
    public ImageContainer get(String requestUrl, final ImageView imageView, final Drawable placeHolder) {
        ImageContainer previous = mViewRequests.remove(imageView);
        if (previous != null) previous.cancelRequest();
        if (TextUtils.isEmpty(requestUrl)) {
            if (placeHolder != null) imageView.setImageDrawable(placeHolder);
            return new ImageContainer(null, requestUrl, null, null);
        }
        ImageContainer container = get(requestUrl, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else if (placeHolder != null) {
                    imageView.setImageDrawable(placeHolder);
                }
                if (!isImmediate) mViewRequests.remove(imageView);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (placeHolder != null) imageView.setImageDrawable(placeHolder);
                mViewRequests.remove(imageView);
            }
        });
        if (container.getBitmap() == null) mViewRequests.put(imageView, container);
        return container;
    }
}
