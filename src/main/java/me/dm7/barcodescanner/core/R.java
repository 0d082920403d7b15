package me.dm7.barcodescanner.core;

public final class R {
    public static final class id {
        public static final int camera_preview = 0x7f090091;
        public static final int view_finder_view = 0x7f0903d3;
    }
    public static final class layout {
        public static final int merge_camera_preview_view_finder = 0x7f0b00a8;
    }
    public static final class color {
        public static final int viewfinder_border = 0x7f06010b;
        public static final int viewfinder_laser = 0x7f06010c;
        public static final int viewfinder_mask = 0x7f06010d;
    }
    public static final class integer {
        public static final int viewfinder_border_length = 0x7f0a0012;
        public static final int viewfinder_border_width = 0x7f0a0013;
    }
}
