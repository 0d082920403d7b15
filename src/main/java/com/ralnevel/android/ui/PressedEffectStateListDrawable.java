/*
 * Holds one drawable under an empty state set, so it matches every state; onStateChange sets or
 * clears a colour filter by the pressed state.
 */
package com.ralnevel.android.ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Shows one drawable, tinted with the given colour while pressed.
 */
public class PressedEffectStateListDrawable extends StateListDrawable {

    private final int pressedColor;

    public PressedEffectStateListDrawable(Drawable drawable, int pressedColor) {
        this.pressedColor = pressedColor;
        addState(new int[]{}, drawable);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int state : states) {
            // Scans every entry, because the pressed state can be at any index of the array.
            pressed |= state == android.R.attr.state_pressed;
        }
        if (pressed) {
            // SRC_ATOP paints the colour only over the drawable's non-transparent pixels, so its
            // shape stays.
            setColorFilter(new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP));
        } else {
            clearColorFilter();
        }
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Always stateful, so views send their state changes and the pressed tint can follow.
        return true;
    }
}
