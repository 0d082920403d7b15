// Stand-in for Todd Davies' ProgressWheel (com.todddavies.components.progressbar): a ring that shows a
// progress arc of 0-360 degrees or spins a short arc, with a text in its centre.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {

    private static final int BAR_LENGTH = 60;
    private static final float SPIN_DEGREES_PER_MS = 0.36f;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;
    private boolean mSpinning;
    private long mLastFrame;
    private String mText = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colours, widths and text size are fixed, and the wheel's own XML attributes are ignored,
        // unlike the library.
        float density = getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(4 * density);
        mRimPaint.setColor(Color.LTGRAY);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(4 * density);
        mBarPaint.setColor(Color.DKGRAY);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(16 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows an arc of the given degrees (0-360) and stops spinning. */
    public void setProgress(int degrees) {
        mSpinning = false;
        mProgress = degrees;
        invalidate();
    }

    public void resetCount() {
        mProgress = 0;
        setText("0%");
    }

    public void startSpinning() {
        mSpinning = true;
        mLastFrame = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        mProgress = 0;
        invalidate();
    }

    public void setText(String text) {
        mText = text != null ? text : "";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mRimPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        mBounds.set(left, top, left + size, top + size);
        canvas.drawArc(mBounds, 360, 360, false, mRimPaint);
        if (mSpinning) {
            long now = SystemClock.uptimeMillis();
            mProgress = (mProgress + (now - mLastFrame) * SPIN_DEGREES_PER_MS) % 360;
            mLastFrame = now;
            canvas.drawArc(mBounds, mProgress - 90, BAR_LENGTH, false, mBarPaint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
        }
        float textY = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        // Drawn as one line, whereas the library splits the text at newlines.
        canvas.drawText(mText, getWidth() / 2f, textY, mTextPaint);
    }
}
