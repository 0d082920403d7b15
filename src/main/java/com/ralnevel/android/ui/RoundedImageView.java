/*
 * Clips the network image to a circle centred in the view whose diameter is the shorter side, so a
 * 200x100 view shows a 100 px circle in its middle.
 */
package com.ralnevel.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.ui.NetworkImageView;

/**
 * NetworkImageView drawn inside the largest circle that fits the view.
 */
public class RoundedImageView extends NetworkImageView {

    private final Path clip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving before the clip and restoring after keeps the circle from limiting anything drawn
        // on this canvas later.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
