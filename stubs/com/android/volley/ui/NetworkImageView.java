// Stand-in for VolleyPlus' com.android.volley.ui.NetworkImageView: an ImageView that loads its image
// from a URL through an ImageLoader, with default and error images.
package com.android.volley.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class NetworkImageView extends ImageView {

    private int mDefaultImageId;
    private int mErrorImageId;
    private int mMaxImageWidth;
    private int mMaxImageHeight;
    private ImageLoader.ImageContainer mImageContainer;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A null or empty URL cancels any load and shows the default image. */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (TextUtils.isEmpty(url)) {
            cancel();
            showDefault();
            return;
        }
        if (mImageContainer != null && url.equals(mImageContainer.getRequestUrl())) {
            return;
        }
        cancel();
        // The load starts here at once, whether or not the view has been laid out. Volley's
        // NetworkImageView waits for layout, sizes the request from the view, and cancels it when
        // the view is detached; none of that happens in this stub.
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else {
                    showDefault();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mErrorImageId != 0) setImageResource(mErrorImageId);
            }
        }, mMaxImageWidth, mMaxImageHeight);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /** Applies to the loads started after it. */
    public void setMaxImageSize(int maxImageWidth, int maxImageHeight) {
        mMaxImageWidth = maxImageWidth;
        mMaxImageHeight = maxImageHeight;
    }

    private void cancel() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
    }

    private void showDefault() {
        if (mDefaultImageId != 0) setImageResource(mDefaultImageId);
        else setImageBitmap(null);
    }
}
