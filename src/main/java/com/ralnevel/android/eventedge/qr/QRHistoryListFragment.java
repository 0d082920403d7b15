/*
 * List page that shows profiles returned by ProfileDAO.getQRHistory. The query runs on a
 * background AsyncTask started once the host activity exists. Each row shows only the non-empty
 * text fields of a ProfileVO and loads its picture from the base URL plus the profile image path.
 * The host must be a MainQRActivity: the fragment sets its module name and back button on resume
 * and finishes it on destroy.
 */
package com.ralnevel.android.eventedge.qr;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.social.ProfileVO;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.RoundedImageView;

import java.util.ArrayList;

public class QRHistoryListFragment extends BaseCustomListFragment {

    private QRHistoryAdapter adapter;
    /**
     * Host activity, cast in init. Its being non-null also tells onDestroy that init ran.
     */
    private MainQRActivity qrHistoryListActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first so the adapter exists when LoadData.onPostExecute hands it the list.
        init();
        new LoadData().execute();
    }


    private void init() {
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        qrHistoryListActivity = (MainQRActivity) getActivity();
        adapter = new QRHistoryAdapter(getActivity());
        // Keeps the list hidden until data arrives.
        setListShown(false);
        // Sets the empty-state text from CommonsDAO for feature 50, with the no_entries string as
        // a fallback, plus a drawable, shown when the adapter has no rows.
        setEmptyViewToListFragment(CommonsDAO.getModuleEmptyText(50, getString(R.string.no_entries)), R.drawable.blank_qr_code_indicator);
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        qrHistoryListActivity.setBackButtonVisibility(false);
        // On every resume, the host's back button is hidden and its module title is set for
        // feature 50, regardless of the feature id in the arguments.
        qrHistoryListActivity.setModuleNameByFeature(50);
    }

    /**
     * list stays null until setList. getCount reports 0 while it is null, so the empty view shows.
     */
    private class QRHistoryAdapter extends BaseAdapter {
        ArrayList<ProfileVO> list;
        /**
         * Built when the adapter is constructed. A picture value is appended to this prefix to
         * form each image URL.
         */
        private String imageUrl = UrlUtil.EE_BASE_URL + getString(R.string.profile_image_path);
        LayoutInflater inflater;
        Context context;

        QRHistoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        /**
         * Replaces the whole list. The caller must call notifyDataSetChanged for the rows to
         * refresh.
         */
        private void setList(ArrayList<ProfileVO> list) {
            this.list = list;
        }

        @Override
        public ProfileVO getItem(int i) {
            return list.get(i);
        }

        // the position serves as the item id
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles row views with a ViewHolder stored in the tag. Each field sets both text and
         * visibility in both branches, because a recycled row still carries the previous profile's
         * state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ProfileVO profileVO = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated without a parent, so the list view attaches the row itself.
                convertView = inflater.inflate(R.layout.qr_history_listitem, null);
                viewHolder = new ViewHolder();
                viewHolder.salutation = (CustomTextView) convertView.findViewById(R.id.txt_salutation);
                viewHolder.first_name = (CustomTextView) convertView.findViewById(R.id.txt_fname);
                viewHolder.last_name = (CustomTextView) convertView.findViewById(R.id.txt_lname);
                viewHolder.job_title = (CustomTextView) convertView.findViewById(R.id.txt_jobTitle);
                viewHolder.company_name = (CustomTextView) convertView.findViewById(R.id.txt_company);
                viewHolder.person_image = (RoundedImageView) convertView.findViewById(R.id.iv_userPic);
                viewHolder.person_image.setDefaultImageResId(R.drawable.default_people);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (!TextUtils.isEmpty(profileVO.getSalutation())) {
                viewHolder.salutation.setVisibility(View.VISIBLE);
                viewHolder.salutation.setText(profileVO.getSalutation());
            } else {
                viewHolder.salutation.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(profileVO.getFirstName())) {
                viewHolder.first_name.setVisibility(View.VISIBLE);
                viewHolder.first_name.setText(profileVO.getFirstName());
            } else {
                viewHolder.first_name.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(profileVO.getLastName())) {
                viewHolder.last_name.setVisibility(View.VISIBLE);
                viewHolder.last_name.setText(profileVO.getLastName());
            } else {
                viewHolder.last_name.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(profileVO.getDesignation())) {
                viewHolder.job_title.setVisibility(View.VISIBLE);
                viewHolder.job_title.setText(profileVO.getDesignation());
            } else {
                viewHolder.job_title.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(profileVO.getCompany())) {
                viewHolder.company_name.setVisibility(View.VISIBLE);
                viewHolder.company_name.setText(profileVO.getCompany());
            } else {
                viewHolder.company_name.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(profileVO.getPicture())) {
                viewHolder.person_image.setImageUrl(imageUrl + profileVO.getPicture(), EventEdgeApplication.mImageLoader);
            } else {
                // Passing null replaces any URL left over from a recycled row, so an old picture
                // is not shown for this profile.
                viewHolder.person_image.setImageUrl(null, EventEdgeApplication.mImageLoader);
            }
            return convertView;
        }

        class ViewHolder {
            CustomTextView salutation, first_name, last_name, company_name, job_title;
            RoundedImageView person_image;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Finishes the host activity whenever this fragment is destroyed after init ran.
        if(qrHistoryListActivity != null){
            getActivity().finish();
        }
    }

    /**
     * Loads history off the main thread and hands the result to the adapter on the main thread.
     */
    private class LoadData extends AsyncTask<Void, Void, ArrayList<ProfileVO>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list again in case the task runs while it is visible.
            setListShown(false);
        }

        @Override
        protected ArrayList<ProfileVO> doInBackground(Void... voids) {
            // Runs on a background thread, so nothing here touches views.
            return ProfileDAO.getQRHistory();
        }

        @Override
        protected void onPostExecute(ArrayList<ProfileVO> arrayList) {
            super.onPostExecute(arrayList);
            // A null result leaves the list hidden, and setList(null) gives the adapter a count of
            // 0.
            if (arrayList != null) {
                setListShown(true);
            }
            adapter.setList(arrayList);
            adapter.notifyDataSetChanged();
        }
    }

}
