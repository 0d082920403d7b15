/*
 * Builds a centred vertical column in code: an image, a message, and a CustomButton labelled from
 * views_try_again. The constructor fills the image and message with the same values
 * showOfflineError uses. showError replaces both and makes the view visible, while hideError only
 * hides it and keeps the contents. The retry listener goes straight onto the button.
 */
package com.ralnevel.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevel.android.eventedge.publicis_media2018.R;

/**
 * Error state with a picture, a message and a "Try again" button that calls the retry
 * listener. It starts out showing the offline error.
 */
public class RetryErrorView extends LinearLayout {

    private final ImageView image;
    private final TextView message;
    private final Button retryButton;

    public RetryErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 16dp in pixels, used for the outer padding and as the message's top and bottom gap.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        message = new CustomTextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.DKGRAY);
        // Vertical padding spaces the message from the image above and the button below.
        message.setPadding(0, padding, 0, padding);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        retryButton = new CustomButton(context);
        retryButton.setText(R.string.views_try_again);
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        image.setImageResource(R.drawable.ic_error_unknown);
        message.setText(R.string.err_msg_no_internet);
    }

    public void setOnRetryListener(OnClickListener listener) {
        // A later call replaces the earlier listener.
        retryButton.setOnClickListener(listener);
    }

    public void showOfflineError() {
        showError(R.drawable.ic_error_unknown, getContext().getString(R.string.err_msg_no_internet));
    }

    public void showError(int drawable, int messageResource) {
        // Resolves the string resource with the view's context, then delegates to the String
        // overload.
        showError(drawable, getContext().getString(messageResource));
    }

    public void showError(int drawable, String text) {
        image.setImageResource(drawable);
        message.setText(text);
        // Makes the view visible on each call, so showError after hideError brings it back.
        setVisibility(VISIBLE);
    }

    public void hideError() {
        // GONE also gives up the layout space; the image and message stay set for the next show.
        setVisibility(GONE);
    }
}
