// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView: shows a bitmap with a
// crop window that is moved by dragging inside it and resized by dragging its corners (keeping the aspect
// ratio when fixed); getCroppedImage cuts that window out of the bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Takes images only through setImageBitmap: the URI listener interfaces are declared, but nothing
 * here loads a URI or calls them, unlike the library's setImageUriAsync.
 */
public class CropImageView extends ImageView {

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** Result of an asynchronous crop; this stand-in crops only synchronously (getCroppedImage). */
    public static class CropResult {
    }

    private static final int NONE = -2, MOVE = -1;

    private Bitmap mBitmap;
    /** The crop window in bitmap pixels. */
    private final RectF mCrop = new RectF();
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mFixAspectRatio;
    private int mDragMode = NONE;
    private float mLastX, mLastY;
    private final Matrix mToView = new Matrix();
    private final Matrix mToBitmap = new Matrix();
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTouchRadius;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mDimPaint.setColor(0xAA000000);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mBorderPaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mBitmap = bitmap;
        resetCropWindow();
    }

    /** Fixes the crop window to aspectRatioX:aspectRatioY. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        mFixAspectRatio = true;
        resetCropWindow();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        resetCropWindow();
    }

    /** The part of the bitmap inside the crop window, or null without a bitmap. */
    public Bitmap getCroppedImage() {
        // Cuts straight from the bitmap last set, with no rotation applied as the library's
        // cropping would.
        if (mBitmap == null) return null;
        int left = Math.max(0, Math.round(mCrop.left)), top = Math.max(0, Math.round(mCrop.top));
        int width = Math.max(1, Math.min(mBitmap.getWidth() - left, Math.round(mCrop.width())));
        int height = Math.max(1, Math.min(mBitmap.getHeight() - top, Math.round(mCrop.height())));
        return Bitmap.createBitmap(mBitmap, left, top, width, height);
    }

    /** A centred window over 80% of the bitmap, shaped by the aspect ratio when it is fixed. */
    private void resetCropWindow() {
        if (mBitmap == null) return;
        float width = mBitmap.getWidth() * 0.8f, height = mBitmap.getHeight() * 0.8f;
        if (mFixAspectRatio) {
            float ratio = (float) mAspectRatioY / mAspectRatioX;
            if (width * ratio > height) width = height / ratio;
            else height = width * ratio;
        }
        float left = (mBitmap.getWidth() - width) / 2, top = (mBitmap.getHeight() - height) / 2;
        mCrop.set(left, top, left + width, top + height);
        invalidate();
    }

    /** Maps bitmap pixels to view coordinates (and back), as ImageView draws the drawable. */
    private boolean updateMatrices() {
        Drawable drawable = getDrawable();
        if (mBitmap == null || drawable == null) return false;
        mToView.set(getImageMatrix());
        mToView.preScale((float) drawable.getIntrinsicWidth() / mBitmap.getWidth(),
                (float) drawable.getIntrinsicHeight() / mBitmap.getHeight());
        mToView.postTranslate(getPaddingLeft(), getPaddingTop());
        return mToView.invert(mToBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!updateMatrices()) return;
        RectF window = new RectF();
        mToView.mapRect(window, mCrop);
        // Draws only the dimmed surround and a plain border, without the library's corner marks or
        // guidelines.
        canvas.drawRect(0, 0, getWidth(), window.top, mDimPaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, mDimPaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, mDimPaint);
        canvas.drawRect(window, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !updateMatrices()) return false;
        float[] point = {event.getX(), event.getY()};
        mToBitmap.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragMode = hitTest(event.getX(), event.getY());
                if (mDragMode == NONE) return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragMode == MOVE) moveWindow(point[0] - mLastX, point[1] - mLastY);
                else if (mDragMode >= 0) resizeWindow(mDragMode, point[0], point[1]);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragMode = NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        mLastX = point[0];
        mLastY = point[1];
        return true;
    }

    /** Corner 0..3 (clockwise from top left) near the touch, MOVE inside the window, else NONE. */
    private int hitTest(float x, float y) {
        RectF window = new RectF();
        mToView.mapRect(window, mCrop);
        float[] xs = {window.left, window.right, window.right, window.left};
        float[] ys = {window.top, window.top, window.bottom, window.bottom};
        // Only the corners and the inside respond to touch, whereas the library also lets each
        // side be dragged on its own.
        for (int corner = 0; corner < 4; corner++) {
            if (Math.hypot(x - xs[corner], y - ys[corner]) <= mTouchRadius) return corner;
        }
        return window.contains(x, y) ? MOVE : NONE;
    }

    private void moveWindow(float dx, float dy) {
        dx = Math.max(-mCrop.left, Math.min(dx, mBitmap.getWidth() - mCrop.right));
        dy = Math.max(-mCrop.top, Math.min(dy, mBitmap.getHeight() - mCrop.bottom));
        mCrop.offset(dx, dy);
    }

    /** Moves the corner to (x, y) in bitmap pixels; the opposite corner stays. */
    private void resizeWindow(int corner, float x, float y) {
        boolean right = corner == 1 || corner == 2, bottom = corner >= 2;
        float anchorX = right ? mCrop.left : mCrop.right, anchorY = bottom ? mCrop.top : mCrop.bottom;
        float maxWidth = right ? mBitmap.getWidth() - anchorX : anchorX;
        float maxHeight = bottom ? mBitmap.getHeight() - anchorY : anchorY;
        // The smallest window side is a tenth of the bitmap's shorter side, not the library's
        // fixed minimum in dp.
        float min = Math.min(mBitmap.getWidth(), mBitmap.getHeight()) / 10f;
        float width = right ? x - anchorX : anchorX - x, height = bottom ? y - anchorY : anchorY - y;
        if (mFixAspectRatio) {
            float ratio = (float) mAspectRatioY / mAspectRatioX;
            width = Math.max(width, height / ratio);
            width = Math.max(Math.min(min, maxWidth), Math.min(width, Math.min(maxWidth, maxHeight / ratio)));
            height = width * ratio;
        } else {
            width = Math.max(Math.min(min, maxWidth), Math.min(width, maxWidth));
            height = Math.max(Math.min(min, maxHeight), Math.min(height, maxHeight));
        }
        float left = right ? anchorX : anchorX - width, top = bottom ? anchorY : anchorY - height;
        mCrop.set(left, top, left + width, top + height);
    }
}
