/*
 * Shows one schedule session: its title, time, a "happening now" marker and a featured tag above a
 * tabbed pager of info, optional speakers and notes pages. The session ID and the my-schedule flag
 * come from the launch intent and must be read before any database lookup. The header's first
 * right button adds the session to or removes it from the user's schedule through
 * MyScheduleDialog, whose outcome comes back as a local broadcast that updates isInMySc and the
 * button. The second button shares the session. When enabled, a background check against the
 * accounts API shows a "live" label linking to a web page.
 */
package com.ralnevel.android.eventedge.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.speakers.SpeakerListFragment;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.CroutonUtil;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.ui.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity for details of agenda. Hosts the info, speaker and note tabs.
 */
@SuppressWarnings("java:S110")
public class ScheduleDetailsActivity extends BaseActivity {
    public static final String TAG = ScheduleDetailsActivity.class.getSimpleName();

    protected Typeface font;
    private View view;
    private CustomTextView itemtitle;
    private CustomTextView time;
    private ViewPager viewPager;
    /**
     * Whether the session is in the user's schedule now; set from the database at creation and
     * changed by the dialog broadcast, it picks the first button's icon.
     */
    public boolean isInMySc;
    private String scheduleID;
    /**
     * The flag passed in the intent, handed unchanged to every tab's arguments.
     */
    private boolean isFromMySc;
    private SessionVO sessionVO;
    private SampleFragmentPagerAdapter adapter;

    /**
     * The extra keys must match those read in handleIntentExtras.
     */
    public static Intent getIntent(Context context, String scheduleID,
                                   boolean isInMySchedule) {
        Intent intent = new Intent(context, ScheduleDetailsActivity.class);
        intent.putExtra("scheduleid", scheduleID);
        intent.putExtra("IS_IN_MY_SCHEDULE", isInMySchedule);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before views are looked up, and the intent extras read
        // before scheduleID is used in the database calls below.
        init();
        handleIntentExtras();
        //find views
        findAllViews();

        checkIsInMySchedule();

        findAllViews();

        boolean isHappeningNow = ScheduleDAO.isHappeningNow("" + scheduleID);

        sessionVO = ScheduleDAO.getSession(this, scheduleID);
        // When no session is found, the layout stays without title, tabs, buttons, live check or
        // analytics event.
        if (sessionVO != null) {
            if (isHappeningNow) {
                view.findViewById(R.id.img_ishappening).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.img_ishappening).setVisibility(View.GONE);
            }
            if (sessionVO.isFeature()) {
                view.findViewById(R.id.tagFeatured).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.tagFeatured).setVisibility(View.GONE);
            }

            itemtitle.setText(sessionVO.getTitle());

            time.setText(sessionVO.getDate());

            //set the Back button
            setBackButton();

            //set right action buttons
            setRightActionButtons(false);

            //Tabs
            PagerSlidingTabStrip tabs = view.findViewById(R.id.tabs);
            GraphicsUtil.setThemeColor(tabs);

            //pager
            viewPager.setOffscreenPageLimit(2);

            adapter = new SampleFragmentPagerAdapter();
            viewPager.setAdapter(adapter);

            tabs.setViewPager(viewPager);

            setLiveFeature();

            HashMap<String, String> map = new HashMap<>();
            map.put("agenda_id", scheduleID);

            FlurryAgent.logEvent("SesDetail", map);
            AnalyticsUtil.logEvent("SesDetail", map);
        }
    }

    private void checkIsInMySchedule() {
        isInMySc = ScheduleDAO.isInMySchedule(scheduleID);
    }

    /**
     * Sharing type 1 selects the schedule text. Unless the sharing text is custom, it is wrapped
     * in a resource string with the session title, so sessionVO must not be null here.
     */
    public void shareSchedule() {
        String shareMessage = CommonsDAO.getSharingText(1, scheduleID);
        if (!CommonsDAO.isSharingTypeCustom()) {
            shareMessage = getString(R.string.social_share_schedule, sessionVO.getTitle(), shareMessage);
        }
        startActivity(SocialStreamNewPostActivity.getSocialShareIntent(this, shareMessage));
    }

    /**
     * The first button appears only when feature 2 is enabled, and its icon shows whether the
     * session is in the schedule. With isAnim true it plays a scale-up animation and leaves the
     * share button alone, so the share button is set up only on the initial non-animated call.
     */
    public void setRightActionButtons(boolean isAnim) {
        if (CommonsDAO.hasFeature(2)) {
            if (isInMySc) {
                rightActionBtn1.setVisibility(View.VISIBLE);
                rightActionBtn1.setImageResource(R.drawable.addedtomyc);
                if (isAnim) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_up);
                    rightActionBtn1.startAnimation(anim);
                }
            } else {
                rightActionBtn1.setImageResource(R.drawable.addtomysc);
                rightActionBtn1.setVisibility(View.VISIBLE);
                if (isAnim) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_up);
                    rightActionBtn1.startAnimation(anim);
                }
            }
        }
        if (!isAnim && CommonsDAO.isHasSharing(1)) {
            setRightActionBtn2Resource(R.attr.share, false, true);
        }
    }

    /**
     * The live check runs only for a signed-in profile and when the event's
     * "show_live_in_agenda_detail" setting is on.
     */
    private void setLiveFeature() {
        if (!TextUtils.isEmpty(EventEdgeApplication.PROFILE_ID) &&
                EventSettings.getBoolean("show_live_in_agenda_detail", EventEdgeApplication.EVENT_ID)) {
            new LiveFeatureTask().execute();
        }
    }

    /**
     * Queries the session's live status off the main thread. Any exception leaves the result at 0,
     * and only a status of exactly 1 shows the label.
     */
    private class LiveFeatureTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            int isLive = 0;

            try {
                isLive = AccountsAPI.isSessionLive(scheduleID).optInt("status");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return isLive;
        }

        @Override
        protected void onPostExecute(Integer isLive) {
            super.onPostExecute(isLive);
            if (isLive == 1) {
                TextView textLiveFeature = (TextView) findViewById(R.id.textLive);
                GraphicsUtil.setSelector(textLiveFeature, ContextCompat.getColor(ScheduleDetailsActivity.this, R.color.live_questions_and_poll_button));
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                textLiveFeature.startAnimation(animation);
                textLiveFeature.setVisibility(View.VISIBLE);

                textLiveFeature.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds the live page URL from the base and live paths, then appends the
                        // schedule ID and the value "1".
                        String url = CommonUtil.appendEEParams(UrlUtil.EE_BASE_URL + UrlUtil.LIVE_FEATURE_WEB_URL, scheduleID, String.valueOf(1));
                        startActivity(WebViewActivityNew.getIntent(ScheduleDetailsActivity.this, url,
                                getString(R.string.title_live_que), true));
                    }
                });
            }
        }
    }

    /**
     * The inflated layout becomes the middle content of the base activity's layout, and the font
     * loads from the asset path named by a string resource.
     */
    private void init() {
        //inflate the layout into the middle content
        view = inflater.inflate(R.layout.schedule_detail, getMiddleContent());

        //get the regular font
        font = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
    }

    /**
     * Expects the extras set by getIntent; launching without extras would make getExtras return
     * null.
     */
    private void handleIntentExtras() {
        //set the title for action bar
        setDetailModuleName();

        //extras
        Bundle bundle = getIntent().getExtras();

        scheduleID = bundle.getString("scheduleid");
        isFromMySc = bundle.getBoolean("IS_IN_MY_SCHEDULE");
    }

    private void findAllViews() {
        itemtitle = view.findViewById(R.id.txt_itemtitle);
        time = view.findViewById(R.id.txt_time);
        viewPager = view.findViewById(R.id.tabviewpager);
    }

    @Override
    public void onLeftActionButton1Click() {
        // Unused
    }

    @Override
    public void onLeftActionButton2Click() {
        // Unused
    }

    @Override
    public void onRightActionButton1Click() {
        //If Availableseat settings is true and we are offline we shall not allow the user to change the mysc
        if (EventSettings.getBoolean("available_seat", EventEdgeApplication.EVENT_ID) &&
                !NetworkUtil.isOnline(this)) {
            showOfflineError();
        } else {
            // The dialog's second argument is true to add the session and false to remove it.
            if (isInMySc) {
                MyScheduleDialog.newInstance(scheduleID, false)
                        .show(getSupportFragmentManager(), "");
            } else {
                MyScheduleDialog.newInstance(scheduleID, true)
                        .show(getSupportFragmentManager(), "");
            }
        }
    }

    @Override
    public void onRightActionButton2Click() {
        shareSchedule();
    }

    /**
     * Any result that carries data is passed to the info page at position 0, with survey ID -1
     * when the extra is missing. instantiateItem returns the fragment the pager already holds
     * rather than a new one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            long surveyId = data.getLongExtra("extra_survey_id", -1);
            ScheduleDetailInfoFragment fragment = (ScheduleDetailInfoFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            if (fragment != null) {
                fragment.reloadFragment(surveyId, requestCode);
            }
        }
    }

    /**
     * Adapter for the detail pages.
     */
    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * titles and arrayList must stay the same length and order: info at 0, speakers at 1 only
         * when feature 4 is enabled, notes last.
         */
        private String[] titles = null;
        ArrayList<Fragment> arrayList;

        public SampleFragmentPagerAdapter() {
            super(getSupportFragmentManager());

            if (CommonsDAO.hasFeature(4)) {
                titles = new String[]{
                        getString(R.string.tab_info),
                        CommonsDAO.getModuleNameByFeature(4),
                        getString(R.string.tab_note),
                };
                arrayList = new ArrayList<>(2);
            } else {
                titles = new String[]{
                        getString(R.string.tab_info),
                        getString(R.string.tab_note),
                };
                arrayList = new ArrayList<>(3);
            }

            // One argument bundle is shared by every page; each page reads the keys it needs from
            // it.
            Bundle bundle = new Bundle();
            bundle.putInt("extra_feature_id", 4);
            bundle.putString("scheduleid", scheduleID);
            bundle.putBoolean("IS_IN_MY_SCHEDULE", isFromMySc);


            // The page fragments are created once in the constructor, and getItem returns those
            // same instances.
            Fragment schedulefragment = new ScheduleDetailInfoFragment();
            schedulefragment.setArguments(bundle);
            arrayList.add(schedulefragment);

            if (CommonsDAO.hasFeature(4)) {
                Fragment speakerFragment = new SpeakerListFragment();
                speakerFragment.setArguments(bundle);
                arrayList.add(speakerFragment);
            }

            Fragment noteFragment = new ScheduleDetailNoteFragment();
            noteFragment.setArguments(bundle);
            arrayList.add(noteFragment);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration is paired with onResume, so dialog results are handled only while this
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myscheduleBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(myscheduleBroadcastReceiver,
                new IntentFilter("com.ralnevel.android.eventedge.MyScheduleDialog")
        );
    }

    // Handles the results broadcast by MyScheduleDialog.
    private BroadcastReceiver myscheduleBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // Status 1 means added: award bonus points for feature 4, mark the session as
            // scheduled, return RESULT_OK so the caller can refresh, and animate the button.
            // Status 2 shares the session, status 3 means removed, and any other value is ignored.
            int msg = intent.getExtras().getInt("status");
            switch (msg) {
                case 1:
                    CroutonUtil.consumeBonusPoints(ScheduleDetailsActivity.this, 4);
                    isInMySc = true;
                    ScheduleDetailsActivity.this.setResult(RESULT_OK);
                    setRightActionButtons(true);
                    break;
                case 2:
                    shareSchedule();
                    break;
                case 3:
                    isInMySc = false;
                    ScheduleDetailsActivity.this.setResult(RESULT_OK);
                    setRightActionButtons(true);
                    break;
                default:
                    break;
            }
        }


    };

    /**
     * Hides only the first right button, the add-to-schedule button.
     */
    void hideRightActionButton() {
        setRightActionBtn1Visibility(false);
    }
}
