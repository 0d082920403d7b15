/*
 * Builds its whole view in code: a root frame holding a progress frame and, on top, a list frame
 * that stacks the empty text under the list. The adapter lives in a field, so setListAdapter may
 * run before or after onCreateView; onCreateView applies a kept adapter, or starts on the spinner
 * when there is none. The view fields are null outside the span between onCreateView and
 * onDestroyView, so getListView returns null then and the empty-text setters need a live view.
 */
package com.ralnevel.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list fragment like the support ListFragment whose empty view shows a picture above its
 * text. Until an adapter is set it shows a progress spinner in place of the list.
 */
public class CustomListFragment extends Fragment {

    /**
     * Outlives the view: it is not cleared in onDestroyView, so a recreated view gets the same
     * adapter back.
     */
    private ListAdapter adapter;
    private ListView list;
    private TextView emptyView;
    private View progressContainer;
    private View listContainer;
    /**
     * True while the list frame is the visible one; setListShown compares against it, so a
     * repeated call with the same value does nothing.
     */
    private boolean listShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        FrameLayout progressFrame = new FrameLayout(context);
        progressFrame.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleLarge),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
        // Hidden at first to match listShown being set to true below.
        progressFrame.setVisibility(View.GONE);
        root.addView(progressFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout listFrame = new FrameLayout(context);
        emptyView = new CustomTextView(context);
        emptyView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        emptyView.setPadding(padding, padding, padding, padding);
        emptyView.setCompoundDrawablePadding(padding);
        listFrame.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        list = new ListView(context);
        list.setDrawSelectorOnTop(false);
        // ListView itself then hides the list and shows this text while the adapter is null or has
        // no items.
        list.setEmptyView(emptyView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because this listener is only ever set on the fragment's
                // ListView.
                onListItemClick((ListView) parent, view, position, id);
            }
        });
        listFrame.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(listFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressContainer = progressFrame;
        listContainer = listFrame;
        // Must be true before the setListShown(false, false) below, or the equal-state check would
        // skip the switch to the spinner.
        listShown = true;
        if (adapter != null) {
            list.setAdapter(adapter);
        } else {
            // Without animation, as the view is not on screen yet.
            setListShown(false, false);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        list = null;
        emptyView = null;
        progressContainer = null;
        listContainer = null;
        listShown = false;
        super.onDestroyView();
    }

    /**
     * Called when a row is tapped; does nothing here.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void setListAdapter(ListAdapter adapter) {
        // Only the first adapter set while the spinner shows reveals the list; replacing one
        // adapter with another leaves the visibility alone.
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
            if (!listShown && !hadAdapter) {
                // Fades only while the view is attached to a window (it has a window token);
                // otherwise the switch is instant.
                setListShown(true, getView().getWindowToken() != null);
            }
        }
    }

    public ListView getListView() {
        return list;
    }

    /**
     * @param drawable shown above the text; null for none
     */
    public void setEmptyText(CharSequence text, Drawable drawable) {
        // Needs the view: emptyView is null before onCreateView and after onDestroyView, so a call
        // then throws NullPointerException.
        emptyView.setText(text);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public void setEmptyTextColor(int color) {
        emptyView.setTextColor(color);
    }

    /**
     * Shows the list (or its empty view), or the progress spinner in its place, fading between them.
     */
    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    private void setListShown(boolean shown, boolean animate) {
        // Returns early when there is no view yet or the requested state is already showing.
        if (progressContainer == null || listShown == shown) {
            return;
        }
        listShown = shown;
        View show = shown ? listContainer : progressContainer;
        View hide = shown ? progressContainer : listContainer;
        if (animate) {
            show.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            hide.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        } else {
            // Cancels any fade still running, so it cannot play over the new visibility.
            show.clearAnimation();
            hide.clearAnimation();
        }
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);
    }
}
