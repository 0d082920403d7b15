package com.ralnevel.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.FontManager;

/**
 * TextView in the app font.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        applyFont(this);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    /**
     * Bold text gets the bold font file, all other text the regular one. Does nothing before
     * FontManager.init has run.
     */
    static void applyFont(TextView view) {
        FontManager fonts = FontManager.getInstance();
        if (fonts == null) {
            return;
        }
        Typeface current = view.getTypeface();
        boolean bold = current != null && current.isBold();
        view.setTypeface(fonts.getFont(view.getContext().getString(bold ? R.string.font_bold : R.string.font_regular)));
    }
}
