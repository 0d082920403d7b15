// Stand-in for PhotoView's uk.co.senab.photoview.PhotoViewAttacher, whose served 1.2.4 lacks the
// OnPhotoZoomListener: pinch and double-tap zoom and drag of an ImageView through its image matrix.
// Pinch and drag come from the served library's gestures detector.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import uk.co.senab.photoview.gestures.GestureDetector;
import uk.co.senab.photoview.gestures.OnGestureListener;
import uk.co.senab.photoview.gestures.VersionedGestureDetector;

/**
 * Zooms and drags an ImageView's drawable by combining a base placement matrix with a user
 * zoom-and-pan matrix, and snaps the result back to the view's edges after each change. Unlike
 * PhotoView, every zoom here jumps straight to its new scale with no animation.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnMatrixChangedListener {
        /** rect: the displayed drawable's bounds in view coordinates. */
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        /** x, y: the tap as fractions (0-1) of the drawable's width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnPhotoZoomListener {
        /** scaleFactor: the change of scale of this zoom step. */
        void onPhotoZoom(float scaleFactor);
    }

    /**
     * Mid and max zoom are fixed in this stub, whereas PhotoView lets them be set.
     */
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;

    private ImageView mImageView;
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private float mMinScale = 1f;
    private boolean mZoomEnabled = true;
    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    private boolean mAtLeftEdge, mAtRightEdge;
    private int mLastWidth, mLastHeight;
    private OnMatrixChangedListener mMatrixChangeListener;
    private OnPhotoTapListener mPhotoTapListener;
    private OnPhotoZoomListener mPhotoZoomListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mScaleDragDetector = VersionedGestureDetector.newInstance(imageView.getContext(), this);
        mTapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // steps through mid, max and back to the base scale
                        float scale = getScale();
                        // After max, a double tap returns to scale 1 here, not to the minimum
                        // scale that PhotoView's double tap goes back to.
                        float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : 1f;
                        zoom(target / scale, e.getX(), e.getY());
                        return true;
                    }
                });
        update();
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnPhotoZoomListener(OnPhotoZoomListener listener) {
        mPhotoZoomListener = listener;
    }

    /** How the drawable is placed at scale 1: CENTER (unscaled) or fitted into the view. */
    public void setScaleType(ScaleType scaleType) {
        // MATRIX is silently ignored in this stub, unlike PhotoView, which throws
        // IllegalArgumentException for it.
        if (scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
            mScaleType = scaleType;
            update();
        }
    }

    /** Smallest zoom, relative to the placement of the scale type. */
    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    public void setZoomable(boolean zoomable) {
        mZoomEnabled = zoomable;
        update();
    }

    /** The current zoom relative to the scale type's placement. */
    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return (float) Math.hypot(mMatrixValues[Matrix.MSCALE_X], mMatrixValues[Matrix.MSKEW_Y]);
    }

    /** The displayed drawable's bounds in view coordinates, or null without a drawable. */
    public RectF getDisplayRect() {
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    /** Re-places the drawable; call after the view's image changes. Resets the zoom. */
    public void update() {
        if (mImageView == null) return;
        if (mZoomEnabled) {
            mImageView.setScaleType(ScaleType.MATRIX);
            updateBaseMatrix();
        } else {
            resetMatrix();
        }
    }

    /** Detaches from the view. */
    public void cleanup() {
        if (mImageView == null) return;
        mImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mImageView.setOnTouchListener(null);
        mMatrixChangeListener = null;
        mPhotoTapListener = null;
        mPhotoZoomListener = null;
        mImageView = null;
    }

    @Override
    public void onGlobalLayout() {
        if (mImageView != null && mZoomEnabled
                && (mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight)) {
            updateBaseMatrix();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!mZoomEnabled || mImageView == null || mImageView.getDrawable() == null) return false;
        ViewParent parent = view.getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getScale() < mMinScale) {
                    RectF rect = getDisplayRect();
                    zoom(mMinScale / getScale(), rect.centerX(), rect.centerY());
                }
                break;
        }
        mScaleDragDetector.onTouchEvent(event);
        mTapDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (mImageView == null || mScaleDragDetector.isScaling()) return;
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // at a horizontal edge the parent (e.g. a pager) may take over the drag
        ViewParent parent = mImageView.getParent();
        if (parent != null && ((mAtLeftEdge && dx >= 1f) || (mAtRightEdge && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Flings are dropped in this stub, whereas PhotoView keeps scrolling the image after a fling.
     */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > mMinScale || scaleFactor > 1f)) {
            zoom(scaleFactor, focusX, focusY);
        }
    }

    private void zoom(float scaleFactor, float focusX, float focusY) {
        mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        checkAndDisplayMatrix();
        if (mPhotoZoomListener != null) mPhotoZoomListener.onPhotoZoom(scaleFactor);
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = mImageView != null ? mImageView.getDrawable() : null;
        if (d == null) return null;
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void updateBaseMatrix() {
        Drawable d = mImageView.getDrawable();
        mLastWidth = mImageView.getWidth();
        mLastHeight = mImageView.getHeight();
        if (d == null) return;
        float viewWidth = mLastWidth - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float viewHeight = mLastHeight - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        // Every type but CENTER is fitted and centred here, while PhotoView also handles
        // CENTER_CROP, CENTER_INSIDE, FIT_START, FIT_END and FIT_XY each in its own way.
        if (mScaleType == ScaleType.CENTER) {
            mBaseMatrix.postTranslate((viewWidth - d.getIntrinsicWidth()) / 2f, (viewHeight - d.getIntrinsicHeight()) / 2f);
        } else {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        resetMatrix();
    }

    private void resetMatrix() {
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    private void checkAndDisplayMatrix() {
        if (mImageView == null) return;
        checkMatrixBounds();
        Matrix matrix = getDrawMatrix();
        mImageView.setImageMatrix(matrix);
        RectF rect = getDisplayRect(matrix);
        if (mMatrixChangeListener != null && rect != null) mMatrixChangeListener.onMatrixChanged(rect);
    }

    /** Centres the drawable on an axis where it is smaller than the view, else keeps the view covered. */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) return;
        float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        float dx = 0, dy = 0;
        if (rect.height() <= viewHeight) dy = (viewHeight - rect.height()) / 2 - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < viewHeight) dy = viewHeight - rect.bottom;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
            mAtLeftEdge = mAtRightEdge = true;
        } else if (rect.left >= 0) {
            dx = -rect.left;
            mAtLeftEdge = true;
            mAtRightEdge = false;
        } else if (rect.right <= viewWidth) {
            dx = viewWidth - rect.right;
            mAtLeftEdge = false;
            mAtRightEdge = true;
        } else {
            mAtLeftEdge = mAtRightEdge = false;
        }
        mSuppMatrix.postTranslate(dx, dy);
    }
}
