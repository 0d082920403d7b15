/*
 * A Button whose two constructors apply the app font through CustomTextView.applyFont, picking
 * bold or regular from its current typeface; setTypeface(String) can switch to another asset font
 * later.
 */
package com.ralnevel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralnevel.android.eventedge.util.FontManager;

/**
 * Button in the app font.
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        CustomTextView.applyFont(this);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.applyFont(this);
    }

    /**
     * @param asset font path in the assets, e.g. getString(R.string.font_regular)
     */
    public void setTypeface(String asset) {
        // Before FontManager has an instance, the call does nothing and the current typeface
        // stays.
        if (FontManager.getInstance() != null) {
            setTypeface(FontManager.getInstance().getFont(asset));
        }
    }
}
