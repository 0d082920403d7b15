package com.ralnevel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnevel.android.eventedge.publicis_media2018.R;

/**
 * ListView that asks its Pagingable for the next page when the last row comes into view, as
 * long as setHasMoreItems(true) was the last word. A footer shows a spinner while more items
 * may come, or a "tap to retry" row after showRetryView.
 */
public class PageListView extends ListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private final ProgressBar progress;
    private final TextView retry;
    private Pagingable pagingableListener;
    private OnClickListener retryListener;
    private boolean hasMoreItems;
    private boolean isLoading;

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout footer = new FrameLayout(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context);
        progress.setPadding(0, padding, 0, padding);
        progress.setVisibility(GONE);
        footer.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        retry = new CustomTextView(context);
        retry.setText(R.string.views_tap_to_retry);
        retry.setGravity(Gravity.CENTER);
        retry.setPadding(0, padding, 0, padding);
        retry.setVisibility(GONE);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setHasMoreItems(true);
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
        footer.addView(retry, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addFooterView(footer, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMoreItems && !isLoading && pagingableListener != null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    public void setRetryListener(OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Ends the running page load; true lets the next scroll to the end load again.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        isLoading = false;
        retry.setVisibility(GONE);
        progress.setVisibility(hasMoreItems ? VISIBLE : GONE);
    }

    /**
     * Ends the running page load with the retry row in place of the spinner.
     */
    public void showRetryView() {
        hasMoreItems = false;
        isLoading = false;
        progress.setVisibility(GONE);
        retry.setVisibility(VISIBLE);
    }
}
