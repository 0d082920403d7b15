/*
 * A RadioButton whose two constructors apply the app font through CustomTextView.applyFont, bold
 * or regular by the inflated typeface; before FontManager exists they keep the system font.
 */
package com.ralnevel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton in the app font.
 */
public class CustomRadioButton extends RadioButton {

    public CustomRadioButton(Context context) {
        super(context);
        CustomTextView.applyFont(this);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.applyFont(this);
    }
}
