/*
 * Shows the city guide categories read from local storage, and opens a location list for a tapped
 * category or a typed search. The category list field is shared by the adapter and the item click
 * listener, which both read it by position. Search typing is debounced through a delayed runnable
 * that starts a search across all locations. An empty category list shows the error view with
 * configured empty text instead.
 */
package com.ralnevel.android.eventedge.cityguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.CustomSearchView;
import com.ralnevel.android.ui.ErrorView;
import com.ralnevel.android.ui.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * CityGuide list fragment that shows category list
 */
public class CitiGuideListFragment extends BaseFragment {
    private ListView listView;
    private CustomSearchView searchView;
    private EditText etSearch;
    private ErrorView errorView;
    /**
     * Created in init from the activity; ItemAdapter uses it to inflate every new row.
     */
    private LayoutInflater inflater;
    /**
     * Set by getLocationsContentView; the adapter and the click listener both index into it by row
     * position.
     */
    private ArrayList<CategoryVO> list;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cityguide_category_list, container, false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the inflater and views must exist before setListeners uses searchView and
        // setValues fills listView.
        init();
        findAllViews();
        setListeners();
        setValues();
    }
    private void findAllViews() {
        View view = getView();
        listView = (ListView) view.findViewById(R.id.locationList);
        listView.setOnItemClickListener(itemClickListener);
        searchView = (CustomSearchView) view.findViewById(R.id.customSearchView);
        etSearch = (EditText) searchView.findViewById(R.id.et_search);
        errorView = (ErrorView) view.findViewById(R.id.errorView);
    }
    private void init() {
        inflater = LayoutInflater.from(getActivity());
    }
    private void setListeners() {
        // Sorting is switched off, and the clear and sort callbacks do nothing, so only typed text
        // triggers work.
        searchView.setSortEnable(false);
        searchView.setSearchListener(new CustomSearchView.SearchViewListener() {

            @Override
            public void onSearchClear() {
            }

            @Override
            public void onSort(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onSearch(CharSequence s, int categoryID) {
                // Each change cancels the pending search and reschedules it 400 ms later, so
                // typing "caf" then "cafe" quickly launches one search for "cafe".
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 400);
            }

        });
    }

    private void setValues() {
        getLocationsContentView();
    }


    private class ItemAdapter extends BaseAdapter {
        boolean isPopUpListAdapter;

        ItemAdapter(boolean isPopUpListAdapter) {
            this.isPopUpListAdapter = isPopUpListAdapter;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CategoryVO getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryVO categoryVO = getItem(position);
            ViewHolder holder;
            // Rows are recycled: a new view and ViewHolder are built only when convertView is
            // null, otherwise the holder stored in the tag avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.cityguide_category_list_item, null);
                holder.ivCategoryIcon = (RoundedImageView) convertView.findViewById(R.id.ivCategoryIcon);
                holder.txtCategoryName = (TextView) convertView.findViewById(R.id.txtCategoryName);
                // The default image is set once per newly built row, not on every bind.
                holder.ivCategoryIcon.setDefaultImageResId(R.drawable.speakerstandard);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Type "y" categories load their icon from one image path and all other types from the
            // event category path; each URL is the base URL, then that path, then the icon name.
            if (categoryVO.getCategoryType().equalsIgnoreCase("y")) {
                holder.ivCategoryIcon.setImageUrl(UrlUtil.EE_BASE_URL + getString(R.string.yelp_cat_img_url) + categoryVO.getCategoryIconName(), EventEdgeApplication.mImageLoader);
            } else {
                holder.ivCategoryIcon.setImageUrl(UrlUtil.EE_BASE_URL + getString(R.string.event_cat_img_url) + categoryVO.getCategoryIconName(), EventEdgeApplication.mImageLoader);
            }

            holder.txtCategoryName.setText(categoryVO.getCategoryName());
            return convertView;
        }


        private class ViewHolder {
            RoundedImageView ivCategoryIcon;
            TextView txtCategoryName;
        }
    }

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs after the 400 ms delay and does nothing for empty text; the box is cleared
            // after the location list is launched.
            if (etSearch.getText().length() > 0) {
                Intent intent = new Intent(getActivity(), LocationListActivity.class);
                intent.putExtra("SearchTerm", etSearch.getText().toString());
                // isAllSearch asks the location list to search every category rather than one.
                intent.putExtra("isAllSearch", true);
                startActivity(intent);
                etSearch.setText("");
            }

        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position maps straight into list, matching the adapter's getItemId, which
            // returns the position.
            CategoryVO categoryVO = list.get(position);
            Intent intent = new Intent(getActivity(), LocationListActivity.class);
            // Type "Y" categories pass their category value and id under two extras and log one
            // event name. Every other type passes only the id as CategoryID and logs a different
            // name. Each event goes to both analytics APIs with the category name.
            if (categoryVO.getCategoryType().equalsIgnoreCase("Y")) {
                intent.putExtra("Category", categoryVO.getCategoryValue());
                intent.putExtra("YelpCategoryID", categoryVO.getId());
                HashMap<String, String> params = new HashMap<>();
                params.put("yelp_cat_name",categoryVO.getCategoryName());
                FlurryAgent.logEvent("AgYelpCatDetail",params);
                AnalyticsUtil.logEvent("AgYelpCatDetail",params);
            } else {
                intent.putExtra("CategoryID", categoryVO.getId());
                HashMap<String, String> params = new HashMap<>();
                params.put("custom_cat_name",categoryVO.getCategoryName());
                FlurryAgent.logEvent("AgCustomCatDetail",params);
                AnalyticsUtil.logEvent("AgCustomCatDetail",params);
            }
            startActivity(intent);
        }
    };

    private void getLocationsContentView() {
        // Loads every category through the ALL filter and attaches a new adapter on each call.
        list = CityGuideDAO.getCategoryList(Constants.AREA_GUIDE_CATEGORY.ALL);
        ItemAdapter adapter = new ItemAdapter(false);
        listView.setAdapter(adapter);
        // A null or zero-size result shows the error view; nothing here hides it again.
        if (list == null || list.size() == 0) {
            setErrorView(true);
        }
    }

    private void setErrorView(boolean isErrorVisible) {
        if (isErrorVisible) {
            errorView.setVisibility(View.VISIBLE);
            ImageView img = (ImageView) errorView.findViewById(R.id.img_blank);
            img.setImageResource(R.drawable.blank_cityguide_indicator);
            // The empty-state text is looked up by module id, with the noinfo string as the
            // fallback.
            String emptyText = CommonsDAO.getModuleEmptyText(10, getString(R.string.noinfo));
            TextView txt_err = (TextView) errorView.findViewById(R.id.txt_err);
            txt_err.setText(emptyText);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }



}
