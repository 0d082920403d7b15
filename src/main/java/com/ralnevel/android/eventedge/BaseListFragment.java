/*
 * List fragment base that gives lists a white background and manages a full-screen empty-state
 * view (image plus text) laid over the activity's content. setEmptyViewToListFragment creates and
 * registers that view, and removeEmptyViewFromListFragment detaches it; the removal also runs on
 * every pause, so subclasses must set it again after resuming.
 */
package com.ralnevel.android.eventedge;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevel.android.eventedge.publicis_media2018.R;

public class BaseListFragment extends ListFragment {

    /**
     * The empty-state view last added; it stays referenced after removal but is no longer
     * attached.
     */
    private View emptyView;

    /**
     * Unlike BaseFragment, both variants here show the toast directly and need a non-null activity
     * on the UI thread.
     */
    protected static void showMessage(final FragmentActivity context,
                                      final String message) {

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }

    protected static void showMessage(final FragmentActivity context,
                                      final int message) {

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hint 0 is transparent, so scrolling draws no cached color over the white list
        // background.
        getListView().setCacheColorHint(0);
        getListView().setBackgroundColor(Color.WHITE);
    }


    protected void setEmptyViewToListFragment(FragmentActivity activity, int emptyStringResource, int emptyDrawable) {
        setEmptyViewToListFragment(activity, getString ( emptyStringResource ), emptyDrawable);
    }

    protected void setEmptyViewToListFragment(FragmentActivity activity, String emptyStringResource, int emptyDrawable) {
        // Removing first keeps repeated calls from stacking several empty views over the activity.
        removeEmptyViewFromListFragment();

        // Inflated without a parent, so the MATCH_PARENT params given to addContentView below set
        // its size.
        emptyView = activity.getLayoutInflater().inflate(R.layout.blank_view, null, false);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.img_blank);
        TextView textView = (TextView) emptyView.findViewById(R.id.txt_err);

        imageView.setImageResource(emptyDrawable);
        textView.setText(emptyStringResource);

        // Added on top of the whole activity content, not inside the list's own layout.
        activity.addContentView(emptyView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The ListView then shows this view only while its adapter is empty and hides the list in
        // that case.
        getListView().setEmptyView(emptyView);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeEmptyViewFromListFragment();
    }

    /**
     * Clears the list's empty view first so the list is not hidden by a view that is off screen; a
     * view never added, or already removed, has no parent and is skipped.
     */
    protected void removeEmptyViewFromListFragment() {
        ViewGroup vg = null;
        getListView().setEmptyView(null);
        if (emptyView != null) {
            vg = (ViewGroup) emptyView.getParent();
            vg = (ViewGroup) vg;
        }
        if (vg != null) {
            vg.removeView(emptyView);
        }
    }
}
