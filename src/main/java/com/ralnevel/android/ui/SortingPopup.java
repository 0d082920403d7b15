/*
 * Shows a list of labels in a PopupWindow anchored below a view, with one freshly built TextView
 * row per label. The constructor builds the ListView, its adapter and the focusable popup once.
 * showPopup records which row to bold and refreshes the adapter before showing.
 * setShowCategoryColor supplies optional per-row colour dots that the adapter reads on each
 * redraw. Taps are handled by whoever sets a listener on the ListView returned by
 * getSortingListview.
 */
package com.ralnevel.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A drop-down list of labels. The caller handles taps through getSortingListview(); the row
 * passed to showPopup is shown in bold.
 */
public class SortingPopup {

    private final Context context;
    private final List<String> labels;
    private final ListView sortingListview;
    private final PopupWindow popupWindow;
    private final int padding;
    /**
     * -1 matches no position, so no row is bold until showPopup passes one.
     */
    private int selectedPosition = -1;
    private List<String> categoryIds;
    private Map<String, Integer> categoryColors;

    public SortingPopup(Context context, String[] labels) {
        this(context, Arrays.asList(labels));
    }

    public SortingPopup(Context context, List<String> labels) {
        this.context = context;
        this.labels = labels;
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp in px, e.g. 36 px at density 3. It is used for the row padding and also as the
        // dot's size and its gap from the text.
        padding = (int) (12 * density);
        sortingListview = new ListView(context);
        sortingListview.setBackgroundColor(Color.WHITE);
        sortingListview.setAdapter(new LabelAdapter());
        // 200 dp wide until setWidth changes it, as tall as its rows need; the last argument makes
        // the popup focusable.
        popupWindow = new PopupWindow(sortingListview, (int) (200 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // a background lets a touch outside or Back close the popup
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public ListView getSortingListview() {
        return sortingListview;
    }

    public void setWidth(int width) {
        popupWindow.setWidth(width);
    }

    /**
     * Row i gets a dot in the colour that colors holds for categoryIds.get(i).
     */
    public void setShowCategoryColor(List<String> categoryIds, Map<String, Integer> colors) {
        // Both are only stored here and read by getView, so a change made while the popup is open
        // shows at the next redraw.
        this.categoryIds = categoryIds;
        this.categoryColors = colors;
    }

    public void showPopup(View anchor, int selectedPosition) {
        showPopup(anchor, 0, 0, selectedPosition);
    }

    /**
     * @param selectedPosition row shown as selected, -1 for none
     */
    public void showPopup(View anchor, int xOffset, int yOffset, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        ((BaseAdapter) sortingListview.getAdapter()).notifyDataSetChanged();
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public void hidePopup() {
        popupWindow.dismiss();
    }

    private class LabelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // a new row each time, so a bold style never carries over to another row
            TextView row = new CustomTextView(context);
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(Color.BLACK);
            row.setText(labels.get(position));
            if (position == selectedPosition) {
                row.setTypeface(row.getTypeface(), Typeface.BOLD);
            }
            // No dot unless both are set, the row has an id at its position and the map holds a
            // colour for that id. E.g. with three ids and five labels, rows 3 and 4 get none.
            Integer color = categoryIds != null && categoryColors != null && position < categoryIds.size()
                    ? categoryColors.get(categoryIds.get(position)) : null;
            if (color != null) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(color);
                // Sets the dot's intrinsic size, which setCompoundDrawablesWithIntrinsicBounds
                // uses as its bounds.
                dot.setSize(padding, padding);
                row.setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
                row.setCompoundDrawablePadding(padding);
            }
            return row;
        }
    }
}
