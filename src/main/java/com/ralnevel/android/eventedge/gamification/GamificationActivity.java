/*
 * Sets the title from the feature in the intent and adds the "me" shortcut for logged-in
 * attendees. It then builds one of two layouts from "arg_tabs_info": either the leaderboard
 * fragment placed straight into the middle layout, or a two-page ViewPager with a tab strip
 * holding the challenge list and the leaderboard. LeaderBoardFragment fetches the ranking on an
 * AsyncTask each time it is created and fills its own BaseAdapter, reusing the task row layout and
 * TaskAdapter.setText for display.
 */
package com.ralnevel.android.eventedge.gamification;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.PressedEffectStateListDrawable;
import com.ralnevel.android.ui.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gamification module: the challenges (EarnPointListFragment) and the leaderboard as two tabs
 * (TabsInfo.Both, feature 25), or the leaderboard alone (TabsInfo.LeaderBoard, feature 34). The
 * title is the name of the feature in "arg_feature_id"; a logged-in attendee gets the "me" shortcut
 * to the points profile.
 */
public class GamificationActivity extends BaseActivity {

    public enum TabsInfo {
        Both, LeaderBoard
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the title falls back to feature 25, the two-tab module.
        setModuleNameByFeature(getIntent().getIntExtra("arg_feature_id", 25));
        setHomeButton();

        // The shortcut is added only when the logged_in preference is true for the current event;
        // otherwise this code leaves the right-hand text alone.
        if (EventPreferenceUtil.getBoolean("logged_in", EventEdgeApplication.EVENT_ID)) {
            txtRightText.setText(getString(R.string.me));
            setRightActionTextVisible(true);
            txtRightText.setCompoundDrawablesWithIntrinsicBounds(new PressedEffectStateListDrawable(
                    getDrawableByTheme(R.drawable.ic_social_person, R.drawable.ic_social_person_black), Color.GRAY),
                    null, ContextCompat.getDrawable(this, R.drawable.transparent_padding), null);
            txtRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(GamificationActivity.this, GamificationProfileActivity.class));
                }
            });
        }

        // Any other value, including a missing extra, falls through to the two tabs.
        if (getIntent().getSerializableExtra("arg_tabs_info") == TabsInfo.LeaderBoard) {
            // After recreation the fragment manager restores the fragment itself, so adding it
            // again would stack a second leaderboard.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.middlelayout, new LeaderBoardFragment()).commit();
            }
            return;
        }
        View view = inflater.inflate(R.layout.tab_pager_layout, getMiddleContent());
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager calls this only when it has no fragment for the position yet. Page 0
                // is the open task list sorted by name, with no search text and parent id 0; page
                // 1 is the leaderboard.
                return position == 0 ? EarnPointListFragment.newInstance(GamificationDAO.SORT_BY_ON_TASKNAME, "", 0)
                        : new LeaderBoardFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.gamification_tab_challenges : R.string.gamification_tab_leaderboard);
            }
        });
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        GraphicsUtil.setThemeColor(tabs);
        tabs.setViewPager(pager);
    }

    @Override
    public void onLeftActionButton1Click() {
    }

    @Override
    public void onLeftActionButton2Click() {
    }

    @Override
    public void onRightActionButton1Click() {
    }

    @Override
    public void onRightActionButton2Click() {
    }

    /**
     * The event's leaderboard from the backend (getLeaderboard: leaders[] with rank, fname, lname,
     * company, pic, points, most points first), loaded each time the tab is created.
     */
    public static class LeaderBoardFragment extends BaseCustomListFragment {

        /**
         * Created with the fragment and empty until the reply arrives, when getCount changes from
         * 0 to the number of leaders.
         */
        private final LeaderAdapter adapter = new LeaderAdapter();

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Each creation starts a new request; nothing is cached between them.
            new LeaderBoardTask().execute();
        }

        private class LeaderBoardTask extends AsyncTask<Void, Void, JSONObject> {
            @Override
            protected JSONObject doInBackground(Void... params) {
                return AccountsAPI.getResponseFromWebservice("getLeaderboard", AccountsAPI.getEERequestJSONObject());
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // The reply can arrive after the fragment is detached. In that case nothing is
                // touched, because the empty view and the error text need the activity.
                if (getActivity() == null) {
                    return;
                }
                // Only code 200 fills the list. Any other reply shows the backend's error message
                // as the empty text, with an empty list.
                if (result.optInt("code") == 200) {
                    adapter.leaders = result.optJSONArray("leaders");
                    setEmptyViewToListFragment(R.string.no_entries, R.drawable.blank_leaderboard_indicator);
                } else {
                    setEmptyViewToListFragment(ErrorsDAO.getErrorMessage(getActivity(), result),
                            R.drawable.blank_leaderboard_indicator);
                }
                // The adapter is attached only after the reply, on success and on failure alike.
                setListAdapter(adapter);
            }
        }

        private class LeaderAdapter extends BaseAdapter {
            JSONArray leaders;

            @Override
            public int getCount() {
                // A null array, including a 200 reply without "leaders", counts as no rows.
                return leaders == null ? 0 : leaders.length();
            }

            @Override
            public JSONObject getItem(int position) {
                return leaders.optJSONObject(position);
            }

            @Override
            public long getItemId(int position) {
                // A leader without a profile_id gets id 0.
                return getItem(position).optLong("profile_id");
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    // Time and tag are hidden only when a row is first inflated; recycled rows
                    // keep them hidden because nothing shows them again.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamification_task_listitem, parent, false);
                    ((RoundedImageView) view.findViewById(R.id.taskImage)).setDefaultImageResId(R.drawable.default_people);
                    view.findViewById(R.id.txtTime).setVisibility(View.GONE);
                    view.findViewById(R.id.txtPointTag).setVisibility(View.GONE);
                }
                // The title joins the ranking label and the trimmed full name with two spaces.
                // With rank "3" and an empty last name, the name part ends without a trailing
                // space. An empty pic passes a null URL instead of a bare profile path.
                JSONObject leader = getItem(position);
                String pic = leader.optString("pic");
                ((RoundedImageView) view.findViewById(R.id.taskImage)).setImageUrl(TextUtils.isEmpty(pic) ? null
                        : UrlUtil.EE_BASE_URL + getString(R.string.profile_image_path) + pic, EventEdgeApplication.mImageLoader);
                ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.gamification_leaderboard_ranking,
                        leader.optString("rank")) + "  " + (leader.optString("fname") + " " + leader.optString("lname")).trim());
                // The company line is hidden when it is empty or reads "null".
                EarnPointListFragment.TaskAdapter.setText(view, R.id.txtTaskDescription, leader.optString("company"));
                // Points are always formatted, so this line stays visible even when the value is
                // missing.
                EarnPointListFragment.TaskAdapter.setText(view, R.id.txtPoint,
                        getString(R.string.gamification_points_value, leader.optString("points")));
                return view;
            }
        }
    }
}
