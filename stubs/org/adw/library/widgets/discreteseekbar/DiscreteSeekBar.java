// Stand-in for AnderWeb's DiscreteSeekBar (org.adw.library.widgets.discreteseekbar): a seek bar over whole
// values from min to max that reports the picked value to its listener.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Extends the platform SeekBar, whereas AnderWeb's DiscreteSeekBar extends View, so SeekBar's own
 * API works on it here.
 */
public class DiscreteSeekBar extends SeekBar {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private boolean mIndicatorPopupEnabled = true;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIndicatorPaint.setTextAlign(Paint.Align.CENTER);
        mIndicatorPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        mIndicatorPaint.setColor(0xff333333);
    }

    /** Whether the value is shown above the thumb while it is dragged. */
    public void setIndicatorPopupEnabled(boolean enabled) {
        mIndicatorPopupEnabled = enabled;
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // AbsSeekBar keeps the view pressed while the thumb is dragged
        if (mIndicatorPopupEnabled && isPressed() && getThumb() != null) {
            // Draws the value as text at the view's top edge, not in the library's floating
            // bubble.
            canvas.drawText(String.valueOf(getProgress()), getPaddingLeft() + getThumb().getBounds().centerX(),
                    -mIndicatorPaint.ascent(), mIndicatorPaint);
        }
    }
}
