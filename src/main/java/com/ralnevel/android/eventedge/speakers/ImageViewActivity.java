/*
 * Shows one image from a URL, fetched through the application's shared Volley ImageLoader, in a
 * zoomable TouchImageView that fills the base activity's middle content area. Callers build the
 * launch intent with getIntent; the optional title becomes the module name. A progress bar runs
 * until a bitmap arrives or the load fails.
 */
package com.ralnevel.android.eventedge.speakers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.ui.TouchImageView;

/**
 * One image from a URL, full screen and zoomable, under the given title (or "Details").
 */
public class ImageViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";

    /**
     * With no title, onCreate falls back to the default detail name.
     */
    public static Intent getIntent(Context context, String url) {
        return getIntent(context, url, null);
    }

    public static Intent getIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackButton();
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A null or empty title both fall back to setDetailModuleName.
        if (TextUtils.isEmpty(title)) {
            setDetailModuleName();
        } else {
            setModuleName(title);
        }
        final TouchImageView imageView = new TouchImageView(this, null);
        getMiddleContent().addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        showProgressBar();
        // Volley's ImageLoader can call onResponse at once with a null bitmap and again when the
        // download ends. The spinner therefore stops only when a bitmap arrives or on error.
        EventEdgeApplication.mImageLoader.get(getIntent().getStringExtra(EXTRA_URL), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    stopProgressBar();
                    imageView.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgressBar();
                showMessage(ImageViewActivity.this, R.string.screens9a_image_error);
            }
        });
    }

    /**
     * These base-activity button callbacks are left empty, so taps on them do nothing here.
     */
    @Override
    public void onLeftActionButton1Click() {
    }

    @Override
    public void onLeftActionButton2Click() {
    }

    @Override
    public void onRightActionButton1Click() {
    }

    @Override
    public void onRightActionButton2Click() {
    }
}
