/*
 * A Spinner that adds only a constructor for inflation, plus an immutable LabelValue holder
 * pairing the label the user sees with the value it stands for.
 */
package com.ralnevel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner of option labels; its LabelValue pairs an option's label with its value.
 */
public class MultiSelectSpinner extends Spinner {

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both fields are final and set once; the constructor takes any strings, null included.
     */
    public static class LabelValue {
        private final String label;
        private final String value;

        public LabelValue(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
