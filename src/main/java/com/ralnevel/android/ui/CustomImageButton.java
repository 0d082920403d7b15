package com.ralnevel.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton that dims its picture while pressed. The picture is the image, or the background
 * once setDrawableAsBackground(true) says the drawable was set as background.
 */
public class CustomImageButton extends ImageButton {

    private static final int PRESSED_ALPHA = 0x80;
    private boolean drawableAsBackground;

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableAsBackground(boolean drawableAsBackground) {
        this.drawableAsBackground = drawableAsBackground;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int alpha = isPressed() ? PRESSED_ALPHA : 0xFF;
        if (drawableAsBackground) {
            Drawable background = getBackground();
            if (background != null) {
                background.mutate().setAlpha(alpha);
            }
            setImageAlpha(0xFF);
        } else {
            setImageAlpha(alpha);
        }
    }
}
