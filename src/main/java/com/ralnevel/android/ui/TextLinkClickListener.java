package com.ralnevel.android.ui;

import android.view.View;

/**
 * Told when a link gathered by LinkEnabledTextView is tapped.
 */
public interface TextLinkClickListener {
    /**
     * @param clickedString the linked text, e.g. "#event", "@name" or "http://..."
     */
    void onTextLinkClick(View textView, String clickedString);
}
