/*
 * A CheckBox whose two constructors apply the app font through CustomTextView.applyFont, bold or
 * regular by the inflated typeface; before FontManager exists they keep the system font.
 */
package com.ralnevel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * CheckBox in the app font.
 */
public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context) {
        super(context);
        CustomTextView.applyFont(this);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.applyFont(this);
    }
}
