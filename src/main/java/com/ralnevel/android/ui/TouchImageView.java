/*
 * Displays a drawable through an image matrix that starts fitted and centred in the view, then
 * changes with pinch zoom and one-finger drag. scale tracks zoom relative to the fitted size, and
 * fitImage resets it to 1 whenever the drawable or the view size changes. Every zoom or drag
 * passes through applyMatrix, which shifts the matrix so the picture stays centred or fills the
 * view. canScrollHorizontally reports whether a zoomed picture can still move, and onTouchEvent
 * turns a touch that never moved into a click.
 */
package com.ralnevel.android.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView whose picture is fitted to the view, zoomed by pinching (up to 4x) and dragged
 * while zoomed. A tap without movement is a click.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted picture, where 1 means fitted; onScale keeps it between 1 and
     * MAX_SCALE.
     */
    private float scale = 1f;
    private float lastX, lastY;
    private boolean moved;
    private int touchSlop;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so scale stays in range. At scale 3 a factor of 2 becomes
                // min(2, 4/3) = 1.333, landing exactly on 4. At scale 1 a factor of 0.5 becomes
                // max(1, 0.5) = 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Marks the gesture as moved, so lifting the fingers after a pinch is not taken as
                // a click.
                moved = true;
                applyMatrix();
                return true;
            }
        });
        // The width is still 0 here, so this only resets the matrix; onSizeChanged fits the
        // picture once the view has a size.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // also called by the super constructor, before matrix exists
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        scale = 1f;
        // With no drawable, no size, or a drawable without an intrinsic size, the identity matrix
        // is used.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            matrix.reset();
        } else {
            // CENTER scales uniformly to fit inside the view and centres the result: a 1000x500
            // picture in a 400x400 view becomes 400x200 with 100 px above and below.
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Keeps the picture centred along an axis where it is smaller than the view, and keeps its
     * edges at or beyond the view's edges where it is larger.
     */
    private void applyMatrix() {
        RectF bounds = imageBounds();
        // When the picture is narrower than the view it is centred. When wider, it moves only if
        // an edge shows a gap: in a 400 px view with bounds 50..850, max(min(0, -50), 400 - 850) =
        // -50 brings the left edge back to 0.
        float dx = bounds.width() <= getWidth() ? (getWidth() - bounds.width()) / 2 - bounds.left
                : Math.max(Math.min(0, -bounds.left), getWidth() - bounds.right);
        float dy = bounds.height() <= getHeight() ? (getHeight() - bounds.height()) / 2 - bounds.top
                : Math.max(Math.min(0, -bounds.top), getHeight() - bounds.bottom);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * A zoomed picture scrolls itself while it has more to show, so a pager holding it waits.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (scale <= 1f || getDrawable() == null) {
            return false;
        }
        RectF bounds = imageBounds();
        // A negative direction asks about the content to the left, which exists while the left
        // edge is off-screen.
        return direction < 0 ? bounds.left < 0 : bounds.right > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // imageBounds needs a drawable, so without one the default handling is used.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Every event goes to the detector first so it can follow the pointers that make up a
        // pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                // Until the finger passes touchSlop from where it went down, nothing moves and the
                // touch can still become a click.
                if (!moved && Math.hypot(dx, dy) < touchSlop) {
                    break;
                }
                moved = true;
                // Only a single-finger drag on a zoomed picture pans; during a pinch, onScale
                // alone changes the matrix.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > 1f) {
                    matrix.postTranslate(dx, dy);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger continues the drag from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        return true;
    }
}
