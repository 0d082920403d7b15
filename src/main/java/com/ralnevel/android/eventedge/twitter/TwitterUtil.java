package com.ralnevel.android.eventedge.twitter;

import com.ralnevel.android.storage.SharedPreferenceUtil;

/**
 * The tweet text size the user picks in the Twitter settings (small, medium, large).
 */
public class TwitterUtil {

    private static final String KEY_TEXT_SIZE = "twitter_text_size";
    /**
     * Sizes in sp by the stored choice; medium when nothing is stored.
     */
    private static final int[] TEXT_SIZES = {13, 15, 18};

    public static float getDefaultTextSize() {
        return TEXT_SIZES[getTextSizeChoice()];
    }

    static int getTextSizeChoice() {
        int choice = SharedPreferenceUtil.getInt(KEY_TEXT_SIZE, 1);
        return choice >= 0 && choice < TEXT_SIZES.length ? choice : 1;
    }

    static void setTextSizeChoice(int choice) {
        SharedPreferenceUtil.putValue(KEY_TEXT_SIZE, choice);
        SharedPreferenceUtil.save();
    }
}
