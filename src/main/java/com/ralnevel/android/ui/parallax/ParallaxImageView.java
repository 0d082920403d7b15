package com.ralnevel.android.ui.parallax;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.android.volley.ui.NetworkImageView;

/**
 * Header picture that moves at half the speed of its header: given the header's translation,
 * it draws itself shifted back by half of it.
 */
public class ParallaxImageView extends NetworkImageView {

    private int currentTranslation;

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param currentTranslation the header's vertical translation in px (0 or less)
     */
    public void setCurrentTranslation(int currentTranslation) {
        this.currentTranslation = currentTranslation;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, -currentTranslation / 2f);
        super.draw(canvas);
        canvas.restore();
    }
}
