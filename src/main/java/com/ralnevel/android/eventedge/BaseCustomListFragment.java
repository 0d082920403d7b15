/*
 * Gives list fragments a shared base: static toast helpers, a white list background applied once
 * the host activity exists, and two ways to set the empty-list text together with a drawable.
 */
package com.ralnevel.android.eventedge;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ralnevel.android.ui.CustomListFragment;

public class BaseCustomListFragment extends CustomListFragment {
    protected static void showMessage(FragmentActivity context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    protected static void showMessage(FragmentActivity context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * getListView is available here; the transparent cache hint keeps the list from drawing a
     * different colour over the white background while it scrolls.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setBackgroundColor(Color.WHITE);

    }

    /**
     * Resolves both resource ids before handing them to setEmptyText; the String overload below
     * skips the string lookup.
     */
    protected void setEmptyViewToListFragment(int emptyStringResource,
                                              int emptyDrawable) {
        setEmptyText(getString(emptyStringResource),
                getResources().getDrawable(emptyDrawable));
    }

    protected void setEmptyViewToListFragment(String emptyStringResource,
                                              int emptyDrawable) {
        setEmptyText(emptyStringResource,
                getResources().getDrawable(emptyDrawable));
    }

}
