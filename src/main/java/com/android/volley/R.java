package com.android.volley;

public final class R {

    /**
     * Volley attributes
     */
    public static final class styleable {
        public static final int[] AnimateImageView = {com.android.volley.R.attr.animate_changes, com.android.volley.R.attr.in_animation, com.android.volley.R.attr.out_animation};
        public static final int AnimateImageView_animate_changes = 0;
        public static final int AnimateImageView_in_animation = 1;
        public static final int AnimateImageView_out_animation = 2;
        /** network image with default and error image
         */
        public static final int[] NetworkImageView = {com.android.volley.R.attr.default_image, com.android.volley.R.attr.error_image};
        public static final int NetworkImageView_default_image = 0;
        public static final int NetworkImageView_error_image = 1;
    }

    /**
     * Volley colors
     */
    public static final class color {
        public static final int photo_crop_dim_color = 2131099840;
        public static final int photo_crop_highlight_color = 2131099841;
        public static final int solid_black = 2131099883;
    }

    /**
     * Volley dimens
     */
    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131165430;
        public static final int photo_crop_width = 2131165431;
        public static final int photo_preview_size = 2131165432;
    }

    /**
     * Volley strings
     */
    public static final class string {
        public static final int generic_error = 2131689806;
        public static final int generic_server_down = 2131689807;
        public static final int no_internet = 2131689997;
        public static final int no_network_connection_toast = 2131689998;
    }

    /**
     * Volley attrs
     */
    public static final class attr {
        public static final int animate_changes = 2130968626;
        public static final int default_image = 2130968786;
        public static final int error_image = 2130968837;
        public static final int in_animation = 2130968917;
        public static final int out_animation = 2130968999;
    }
}
