package com.ralnevel.android.ui.parallax;

import android.widget.AbsListView;

/**
 * Hears the scrolling of the tab pages under a collapsing header.
 */
public interface FragmentScrollListner {
    /**
     * @param view             the scrolled list, or null for a page that is a scroll view
     * @param scrollPosition   the scroll view's scroll position (used when view is null)
     * @param page             the page's position in the pager
     * @param firstVisibleItem the list's first visible position
     */
    void onScroll(AbsListView view, int scrollPosition, int page, int firstVisibleItem);
}
