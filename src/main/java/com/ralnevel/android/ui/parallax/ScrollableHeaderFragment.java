package com.ralnevel.android.ui.parallax;

/**
 * A tab page under a collapsing header.
 */
public interface ScrollableHeaderFragment {
    /**
     * Scrolls the page so that its content starts below the header as it is now placed.
     *
     * @param scrollHeight           the header's full height in px
     * @param headerTranslationY     the header's current vertical translation in px (0 or less)
     */
    void adjustScroll(int scrollHeight, int headerTranslationY);
}
