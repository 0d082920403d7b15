/*
 * Builds a settings row in code: a label that fills the width and a check box at the end, inside
 * 12dp of padding. Taps land on the row, which flips the box and then reports the new state with
 * the row itself as the view. The public setters change the box without calling the listener.
 */
package com.ralnevel.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: a label and a check box. A tap on the row toggles the box and tells the
 * OnPreferenceChecked; setCheck and toggle change it silently.
 */
public class CheckboxPreference extends LinearLayout {

    public interface OnPreferenceChecked {
        void onCheck(View view, boolean checked);
    }

    private final TextView label;
    private final CheckBox checkBox;
    private OnPreferenceChecked onPreferenceChecked;

    public CheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp is turned into pixels and the cast drops any fraction; at density 1.5 this gives 18
        // px, at 2.0 it gives 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        label = new CustomTextView(context);
        label.setTextColor(Color.BLACK);
        // Width 0 with weight 1 gives the label all the width the check box leaves.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkBox = new CheckBox(context);
        // the row takes the taps
        checkBox.setClickable(false);
        // Not focusable either, so focus stays on the row instead of the box.
        checkBox.setFocusable(false);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle runs first, so isChecked below already reports the new state.
                checkBox.toggle();
                // The listener is optional; with none, a tap only flips the box.
                if (onPreferenceChecked != null) {
                    onPreferenceChecked.onCheck(CheckboxPreference.this, checkBox.isChecked());
                }
            }
        });
    }

    public void setCheckBoxText(String text) {
        label.setText(text);
    }

    public void setCheck(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void toggle() {
        checkBox.toggle();
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setOnPreferenceChecked(OnPreferenceChecked onPreferenceChecked) {
        this.onPreferenceChecked = onPreferenceChecked;
    }
}
