/*
 * Builds a search bar in code: a search box that takes the spare width, a clear button shown only
 * while the box holds text, and a sort button shown only when sorting is enabled and a non-empty
 * label array is set. Text changes flow from the TextWatcher to onSearch along with the current
 * sorting position; a pick in the SortingPopup stores the new position and reports it through
 * onSort. The listener is optional and each callback checks for null.
 */
package com.ralnevel.android.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralnevel.android.eventedge.publicis_media2018.R;

/**
 * Search box (id et_search) with a clear button and an optional sort button. Each change of the
 * text is reported through onSearch while incremental search is on; the sort button lists the
 * labels of setSortArray and reports the choice through onSort.
 */
public class CustomSearchView extends LinearLayout {

    public interface SearchViewListener {
        void onSearch(CharSequence text, int sortingPosition);

        void onSearchClear();

        void onSort(AdapterView<?> parent, View view, int position, long id);
    }

    private final EditText searchBox;
    private final ImageButton clearButton;
    private final ImageButton sortingButton;
    private SearchViewListener searchListener;
    private String[] sortArray;
    /**
     * Index into sortArray of the last pick, starting at 0; sent with each onSearch and handed to
     * the popup. setSortingPosition stores any value unchecked.
     */
    private int sortingPosition;
    /**
     * Together with sortArray, decides whether the sort button shows; see updateSortingButton.
     */
    private boolean sortEnable = true;
    private boolean incrementalSearch = true;

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        searchBox = new CustomEditText(context);
        // Gives the box a fixed id, so it can be found by findViewById.
        searchBox.setId(R.id.et_search);
        searchBox.setSingleLine(true);
        searchBox.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button follows the text length on every change, setText from code
                // included, whether incremental search is on or off.
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (incrementalSearch && searchListener != null) {
                    // Passes the live Editable, so a listener that keeps it sees later edits to
                    // the box.
                    searchListener.onSearch(s, sortingPosition);
                }
            }
        });
        addView(searchBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Buttons are added in call order, so the clear button sits before the sort button.
        clearButton = addButton(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });
        sortingButton = addButton(android.R.drawable.ic_menu_sort_by_size);
        sortingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortingPopup();
            }
        });
        // Hides the sort button at the start, as no labels are set yet.
        updateSortingButton();
    }

    private ImageButton addButton(int drawable) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(drawable);
        // Colour 0 is fully transparent and removes the default button background.
        button.setBackgroundColor(0);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    private void showSortingPopup() {
        // A new popup is built on each tap from the labels as they stand now.
        final SortingPopup popup = new SortingPopup(getContext(), sortArray);
        popup.getSortingListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the popup before storing the pick and reporting it.
                popup.hidePopup();
                sortingPosition = position;
                if (searchListener != null) {
                    searchListener.onSort(parent, view, position, id);
                }
            }
        });
        // Anchored to the sort button and given the stored position.
        popup.showPopup(sortingButton, sortingPosition);
    }

    private void updateSortingButton() {
        // All three conditions must hold; for example, an empty array resource leaves the button
        // gone.
        sortingButton.setVisibility(sortEnable && sortArray != null && sortArray.length > 0 ? VISIBLE : GONE);
    }

    public void setSearchListener(SearchViewListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * While off, text changes (e.g. a setText) do not call onSearch.
     */
    public void setIncrementalSearch(boolean incrementalSearch) {
        this.incrementalSearch = incrementalSearch;
    }

    public void setHint(String hint) {
        searchBox.setHint(hint);
    }

    public String getText() {
        return searchBox.getText().toString();
    }

    public void setText(String text) {
        searchBox.setText(text);
        // Puts the cursor after the last character; for empty text that is position 0.
        searchBox.setSelection(searchBox.length());
    }

    /**
     * Empties the box (reported through onSearch like any change) and calls onSearchClear.
     */
    public void clearSearch() {
        // With incremental search on, this first reports onSearch with empty text, and
        // onSearchClear follows.
        setText("");
        if (searchListener != null) {
            searchListener.onSearchClear();
        }
    }

    public EditText getSearchBox() {
        return searchBox;
    }

    public View getSortingButton() {
        return sortingButton;
    }

    public void setSortArray(int arrayResource) {
        // The stored sortingPosition is left as it is.
        sortArray = getResources().getStringArray(arrayResource);
        updateSortingButton();
    }

    public void setSortEnable(boolean sortEnable) {
        this.sortEnable = sortEnable;
        updateSortingButton();
    }

    public int getSortingPosition() {
        return sortingPosition;
    }

    public void setSortingPosition(int sortingPosition) {
        this.sortingPosition = sortingPosition;
    }
}
