/*
 * Lists the members of one pod other than the logged-in profile. newInstance stores the pod id in
 * the arguments, and onActivityCreated builds an ArrayAdapter of PodAttendeeVO rows, marks the
 * list as not shown and starts LoadMembersTask. That task sends a getPodMembers request in the
 * background and turns the response into value objects. onPostExecute then fills the adapter and
 * picks the empty text, and a tap on a row opens ProfileDetailActivity for that member.
 * PodAttendeeVO is also the serializable extra that AttendeePodDetailActivity reads and the row
 * type that PodDAO returns.
 */
package com.ralnevel.android.eventedge.pod;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.profiles.ProfileDetailActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The other members of a pod, fetched from the server (getPodMembers). A tap opens the member's
 * profile.
 */
public class PodDetailsListFragment extends BaseCustomListFragment {

    private static final String ARG_POD_ID = "arg_pod_id";

    private ArrayAdapter<PodAttendeeVO> adapter;

    /**
     * An attendee with the pod he belongs to.
     */
    public static class PodAttendeeVO implements Serializable {
        /**
         * All fields are final and set once in the constructor. Values from PodDAO's cursor may be
         * null, while server rows get empty strings from optString instead.
         */
        private final String profileId, firstName, lastName, company, designation, picture, podId;

        public PodAttendeeVO(String profileId, String firstName, String lastName, String company, String designation,
                             String picture, String podId) {
            this.profileId = profileId;
            this.firstName = firstName;
            this.lastName = lastName;
            this.company = company;
            this.designation = designation;
            this.picture = picture;
            this.podId = podId;
        }

        public String getProfileId() {
            return profileId;
        }

        public String getName() {
            // Missing parts count as empty and trim drops the joining space, so firstName "Ana"
            // with lastName null gives "Ana", and both null gives "".
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }

        public String getCompany() {
            return company;
        }

        public String getDesignation() {
            return designation;
        }

        public String getPicture() {
            return picture;
        }

        public String getPodId() {
            return podId;
        }
    }

    /**
     * The pod id goes into the arguments bundle rather than a field, so it survives the framework
     * recreating the fragment.
     */
    public static PodDetailsListFragment newInstance(String podId) {
        PodDetailsListFragment fragment = new PodDetailsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POD_ID, podId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once per creation, and each row appends its picture name to this base.
        final String imageUrl = UrlUtil.EE_BASE_URL + getString(R.string.profile_image_path);
        adapter = new ArrayAdapter<PodAttendeeVO>(getActivity(), R.layout.thumb_list_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when given. Otherwise the row is inflated against the
                // parent for its layout params but not attached, since the list attaches it.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.thumb_list_item, parent, false);
                PodAttendeeVO vo = getItem(position);
                NetworkImageView picture = (NetworkImageView) view.findViewById(R.id.iv_otherPic);
                picture.setDefaultImageResId(R.drawable.default_people);
                // An empty picture name passes null, so the default drawable shows.
                picture.setImageUrl(TextUtils.isEmpty(vo.getPicture()) ? null : imageUrl + vo.getPicture(),
                        EventEdgeApplication.mImageLoader);
                setText(view, R.id.txtTitle, vo.getName());
                setText(view, R.id.txtSubTitle, vo.getDesignation());
                setText(view, R.id.txtDescription, vo.getCompany());
                return view;
            }
        };
        setListAdapter(adapter);
        // The list stays hidden until onPostExecute shows it after the request ends, whether the
        // request succeeded or failed.
        setListShown(false);
        new LoadMembersTask().execute(getArguments().getString(ARG_POD_ID));
    }

    /**
     * Empty or null text hides the view with GONE, so a row without a designation or company
     * closes up. Non-empty text sets VISIBLE again, so a recycled row that had hidden the view
     * shows it.
     */
    private static void setText(View row, int id, String text) {
        TextView view = (TextView) row.findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The profile id comes from the server's profile_id field, and the detail screen loads
        // that attendee by it.
        startActivity(ProfileDetailActivity.getIntent(getActivity(), adapter.getItem(position).getProfileId()));
    }

    /**
     * Null when the request failed.
     */
    private class LoadMembersTask extends AsyncTask<String, Void, ArrayList<PodAttendeeVO>> {
        @Override
        protected ArrayList<PodAttendeeVO> doInBackground(String... podId) {
            try {
                // The shared request object gets pod_id added, and only the first task argument is
                // used.
                JSONObject request = AccountsAPI.getEERequestJSONObject().put("pod_id", podId[0]);
                JSONObject response = AccountsAPI.getResponseFromWebservice("getPodMembers", request);
                // Any code other than 200 counts as a failure and returns null, including a
                // missing code, which optInt reads as 0.
                if (response.optInt("code") != 200) {
                    return null;
                }
                ArrayList<PodAttendeeVO> members = new ArrayList<PodAttendeeVO>();
                JSONArray array = response.optJSONArray("members");
                // A missing members array gives an empty list rather than a failure, so the screen
                // shows the no-members text.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject m = array.getJSONObject(i);
                    String profileId = m.optString("profile_id");
                    // The logged-in profile is left out so only the other members are listed. If
                    // PROFILE_ID is null, equals returns false and every member is kept.
                    if (!profileId.equals(EventEdgeApplication.PROFILE_ID)) {
                        members.add(new PodAttendeeVO(profileId, m.optString("fname"), m.optString("lname"),
                                m.optString("company"), m.optString("title"), m.optString("pic"), podId[0]));
                    }
                }
                return members;
            } catch (JSONException e) {
                // One malformed member object drops the whole list and returns null, which shows
                // the error text.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PodAttendeeVO> members) {
            // The task can finish after the fragment is detached, and getString or getActivity
            // would then not work, so the result is dropped.
            if (!isAdded()) {
                return;
            }
            if (members == null) {
                // Null means failure, and the current connectivity decides between the no-internet
                // text and the generic error.
                setEmptyText(getString(NetworkUtil.isOnline(getActivity()) ? R.string.generic_error
                        : R.string.err_msg_no_internet), null);
            } else {
                adapter.addAll(members);
                // This text only appears if the list stays empty, that is when the pod has no
                // members besides the logged-in profile.
                setEmptyText(CommonsDAO.getModuleEmptyText(44, getString(R.string.pod_no_members)), null);
            }
            setListShown(true);
        }
    }
}
