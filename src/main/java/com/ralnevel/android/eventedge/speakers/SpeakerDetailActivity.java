/*
 * Shows one speaker's detail screen. It reads the speaker id from the launching intent and loads
 * that speaker's record. It fills a collapsing header with the name, company, job title, tags, an
 * optional chat button and the picture over a blurred copy of it. Below that, a tabbed ViewPager
 * holds fragments that report their list scrolling back through onScroll, which moves the header
 * and its parallax picture. The share action builds its text from the sharing settings, and two
 * local broadcast receivers, active only between onResume and onPause, handle results from the
 * schedule dialog.
 */
package com.ralnevel.android.eventedge.speakers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.nineoldandroids.view.ViewHelper;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.chat.ChatConversationActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.schedule.ViewPagerListFragment;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.AppUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.CroutonUtil;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.parallax.FragmentScrollListner;
import com.ralnevel.android.ui.parallax.ParallaxImageView;
import com.ralnevel.android.ui.parallax.ParallaxUtil;
import com.ralnevel.android.ui.parallax.ScrollableHeaderFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements FragmentScrollListner so the pager's list fragments can drive the shared header's
 * translation as they scroll.
 */
public class SpeakerDetailActivity extends BaseActivity implements FragmentScrollListner {

    public static final String TAG = SpeakerDetailActivity.class.getSimpleName();

    private NetworkImageView iv_userPic;

    /**
     * mHeaderHeight is the full header height in pixels; mMinHeaderTranslation is the most
     * negative translationY the header may reach, so a strip of it stays below the top bar.
     */
    private int mHeaderHeight, mMinHeaderTranslation;

    private long speakerID;

    private ParallaxImageView mHeaderPicture;

    private View view, mHeader;

    public ViewPager viewPager;

    /**
     * Set only in initParralaxHeader, and only when speakerVO has loaded; it picks the taller
     * header dimensions and gates the chat button.
     */
    private boolean isChatAvailable;

    /**
     * Base URL for speaker images, built in init; the speaker's image name is appended to it
     * before loading.
     */
    private String imageUrl = "";

    private SpeakerVO speakerVO;

    /**
     * Only onPageSelected does anything; scroll callbacks are ignored because header movement
     * comes from onScroll.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // keep the newly selected page aligned with the current header offset
            if (mHeader != null) {
                // getItem returns the fragment that instantiateItem stored, which is the instance
                // actually attached, so adjustScroll reaches the visible list.
                ScrollableHeaderFragment currentHolder = (ScrollableHeaderFragment) ((SampleFragmentPagerAdapter) viewPager
                        .getAdapter()).getItem(position);
                // Passing the header height and its current translation lets the new page scroll
                // its list to match, so the header doesn't jump on that page's first scroll.
                currentHolder.adjustScroll(mHeader.getHeight(), (int) ViewHelper.getTranslationY(mHeader));
            }
        }

    };

    /**
     * Builds the launch intent; handleExtras reads the speaker id back under the same
     * "extra_speaker_id" key.
     */
    public static Intent getIntent(Context mCon, long speakerId) {
        Intent i = new Intent(mCon, SpeakerDetailActivity.class);
        i.putExtra("extra_speaker_id", speakerId);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before init, because initParralaxHeader needs speakerVO to decide whether chat
        // sizing applies; setSpeakerBasicDetails and setTabInfo then need the views found in
        // between.
        handleExtras();
        init();
        findAllViews();
        setSpeakerBasicDetails();
        setTabInfo();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("person_id", String.valueOf(speakerID));
        FlurryAgent.logEvent("SpeakerDetail", params);
        AnalyticsUtil.logEvent("SpeakerDetail", params);
    }

    private void init() {
        inflater = LayoutInflater.from(this);
        // With a non-null root, LayoutInflater attaches the layout and returns the root, so view
        // is the middle content container used for later lookups.
        view = inflater.inflate(R.layout.speakers_detail, getMiddleContent());
        initParralaxHeader();
        setDetailModuleName();
        setBackButton();
        // Built here so imageUrl is ready before setSpeakerBasicDetails and shareSpeaker append
        // image names to it.
        imageUrl = UrlUtil.EE_BASE_URL + getString(R.string.speaker_base_image_url);
    }

    private void initParralaxHeader() {
        // When no speaker record was found, isChatAvailable stays false and the shorter header
        // dimensions are used.
        if (speakerVO != null)
            isChatAvailable = CommonsDAO.isChatAvailable(String.valueOf(speakerID), speakerVO.getFeatureId());

        int mMinHeaderHeight = getResources().getDimensionPixelSize(
                isChatAvailable ? R.dimen.min_header_with_chat_height : R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(
                isChatAvailable ? R.dimen.header_with_chat_height : R.dimen.header_height);
        ((FrameLayout) findViewById(R.id.header)).getLayoutParams().height = isChatAvailable ? getResources()
                .getDimensionPixelSize(R.dimen.header_with_chat_height) : getResources().getDimensionPixelSize(
                R.dimen.header_height);
        // For example, a 200px minimum header and a 56px top bar give -144, so the header can
        // slide up by at most 144px.
        mMinHeaderTranslation = -mMinHeaderHeight + getResources().getDimensionPixelSize(R.dimen.topbar_height);
    }

    private void findAllViews() {

        // The pager and picture are looked up under the inflated content, while the header is
        // looked up on the whole activity.
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        mHeader = findViewById(R.id.header);
        mHeaderPicture = (ParallaxImageView) view.findViewById(R.id.header_picture);
    }

    private void handleExtras() {
        Bundle extras = getIntent().getExtras();
        // If the extra is missing, speakerID stays 0 and the lookup below runs with 0; later steps
        // check speakerVO for null.
        if (extras != null && extras.containsKey("extra_speaker_id")) {
            speakerID = extras.getLong("extra_speaker_id", 0l);
        }

        speakerVO = SpeakerDAO.getSpeakerVO(speakerID);
    }

    private void setChatButton() {
        TextView btnChat = (TextView) view.findViewById(R.id.btnChat);
        // The chat button appears only when chat is available for this speaker and the user is
        // logged in for the current event; otherwise it is removed from layout.
        if (isChatAvailable && AppUtil.isUserLoggedIn(EventEdgeApplication.EVENT_ID)) {
            btnChat.setVisibility(View.VISIBLE);
            GraphicsUtil.setDefaultSelector(btnChat);
            btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(SpeakerDetailActivity.this, ChatConversationActivity.class);
                    // The chat screen gets a profile id mapped from the speaker's row id and
                    // feature id, not the speaker id itself.
                    i.putExtra("attendeeId",
                            CommonsDAO.getProfileIdForRowId(String.valueOf(speakerID), speakerVO.getFeatureId()));
                    startActivity(i);
                }
            });
        } else {
            btnChat.setVisibility(View.GONE);
        }

    }

    private void setSpeakerBasicDetails() {
        // With no speaker record, the header keeps its layout defaults and no share button is
        // added.
        if (speakerVO != null) {

            // The feature id is stored as a string and parsed here; a non-numeric value would
            // throw NumberFormatException.
            if (CommonsDAO.isHasSharing(Integer.parseInt(speakerVO.getFeatureId())))
                setRightActionBtn2Resource(R.attr.share, false, true);

            setChatButton();
            setSpeakingLabel();
            setFirstANDLastName();
            setCompanyName();
            setJobTitle();
            setUserPicture();
        }
    }

    private void setSpeakingLabel() {
        // The id is converted to an Integer so contains compares against the collection's boxed
        // Integer values; a boxed Long would never equal them.
        if (SpeakerDAO.getSpeakersSpeakingNow().contains(Integer.parseInt("" + speakerID))) {
            view.findViewById(R.id.speakingLL).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.speakingLL).setVisibility(View.GONE);
        }

        view.findViewById(R.id.tagFeatured).setVisibility(speakerVO.isFeatured() ? View.VISIBLE : View.GONE);
        final ImageView favoried = (ImageView) view.findViewById(R.id.tagFavorited);
        favoried.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // A tap flips the flag, posts it to the server, saves it locally, swaps the icon
                // and sets RESULT_OK, so the calling screen can tell something changed.
                speakerVO.setFavorited(!speakerVO.isFavorited());
                AccountsAPI.postFavorite(SpeakerDetailActivity.this, speakerVO.getFeatureId(),
                        String.valueOf(speakerVO.getId()), speakerVO.isFavorited() ? 1 : 0, "favorite");
                CommonsDAO.updateFavorites(String.valueOf(speakerVO.getId()), speakerVO.getFeatureId(),
                        speakerVO.isFavorited());
                favoried.setImageResource(speakerVO.isFavorited() ? R.drawable.ic_action_favorite_on
                        : R.drawable.ic_action_favorite_off);
                setResult(Activity.RESULT_OK);
            }
        });
        // Sets the initial icon from the stored favorite state before any tap.
        favoried.setImageResource(speakerVO.isFavorited() ? R.drawable.ic_action_favorite_on
                : R.drawable.ic_action_favorite_off);
    }

    private void setFirstANDLastName() {

        CustomTextView fname = (CustomTextView) view.findViewById(R.id.txt_fname);
        // A space follows the first name only when one exists, and trim removes any trailing
        // space: first "Ana" with an empty last name gives "Ana", and both empty gives "".
        StringBuilder stringBuffer = new StringBuilder();
        if (!TextUtils.isEmpty(speakerVO.getFirstname())) {
            stringBuffer.append(speakerVO.getFirstname()).append(" ");
        }
        if (!TextUtils.isEmpty(speakerVO.getLastname())) {
            stringBuffer.append(speakerVO.getLastname());
        }

        fname.setText(stringBuffer.toString().trim());

    }

    private void setCompanyName() {
        // The company name goes into the view with id txt_email; it is hidden when the value is
        // null or empty.
        CustomTextView companyName = (CustomTextView) view.findViewById(R.id.txt_email);
        if (speakerVO.getCompanyname() != null && speakerVO.getCompanyname().length() > 0)
            companyName.setText(speakerVO.getCompanyname());
        else
            companyName.setVisibility(View.GONE);
    }

    private void setJobTitle() {
        CustomTextView jobTitle = (CustomTextView) view.findViewById(R.id.txt_subTitle);
        if (speakerVO.getJobtitle() != null && speakerVO.getJobtitle().length() > 0)
            jobTitle.setText(speakerVO.getJobtitle());
        else
            jobTitle.setVisibility(View.GONE);
    }

    private void setUserPicture() {

        iv_userPic = (NetworkImageView) view.findViewById(R.id.iv_userPic);
        // Looked up again here so the image callbacks below always have the header view, even if
        // findAllViews changes.
        mHeaderPicture = (ParallaxImageView) view.findViewById(R.id.header_picture);
        // A speaker id of -1 or an empty image name falls through to the default person image and
        // a gray header.
        if (speakerVO.getId() != -1 && !TextUtils.isEmpty(speakerVO.getImageName())) {
            final String img = imageUrl + speakerVO.getImageName();

            iv_userPic.setDefaultImageResId(R.drawable.default_people);
            iv_userPic.setImageUrl(img, EventEdgeApplication.mImageLoader);
            iv_userPic.setMaxImageSize(800, 800);
            // the header shows a blurred copy of the speaker picture
            EventEdgeApplication.mImageLoader.get(img, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    mHeaderPicture.setImageDrawable(new ColorDrawable(Color.GRAY));
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
                    if (arg0 != null && arg0.getBitmap() != null) {
                        Bitmap bmp = arg0.getBitmap();

                        // A blur radius of 3 is applied to the bitmap before it is shown behind
                        // the header.
                        bmp = ParallaxUtil.fastblur(SpeakerDetailActivity.this, bmp, 3);
                        mHeaderPicture.setImageBitmap(bmp);
                    } else {
                        mHeaderPicture.setImageDrawable(new ColorDrawable(Color.GRAY));
                    }
                }
            });
        } else {
            iv_userPic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_people));
            mHeaderPicture.setImageDrawable(new ColorDrawable(Color.GRAY));
        }
    }

    private void setTabInfo() {
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        GraphicsUtil.setThemeColor(tabs);
        // The adapter decides how many tabs there are from speakerVO and the feature settings.
        viewPager.setAdapter(new SampleFragmentPagerAdapter(speakerID));
        // The tab strip takes over the pager's page-change listener and forwards events to
        // onPageChangeListener, so the listener is set on the strip rather than on the pager.
        tabs.setOnPageChangeListener(onPageChangeListener);
        tabs.setViewPager(viewPager);

    }

    public void shareSpeaker() {
        // Starts from the configured sharing text; unless that text is custom, it is wrapped in
        // the speaker share template with the full name.
        String shareText = CommonsDAO.getSharingText(Integer.parseInt(speakerVO.getFeatureId()), speakerID + "");

        if (!CommonsDAO.isSharingTypeCustom()) {
            shareText = getString(R.string.social_share_speaker, speakerVO.getFirstname() + " "
                    + speakerVO.getLastname(), shareText);
        }

        Bitmap bmp = null;
        if (speakerVO != null && speakerVO.getImageName() != null && speakerVO.getImageName().length() > 0) {
            String img = imageUrl + speakerVO.getImageName();
            // Asking the loader with iv_userPic as listener returns a container whose bitmap is
            // set only if the image is already cached; otherwise the share goes out with text
            // only.
            ImageLoader.ImageContainer container = EventEdgeApplication.mImageLoader.get(img, iv_userPic);

            if (container != null && container.getBitmap() != null)
                bmp = container.getBitmap();
        }

        startActivity(SocialStreamNewPostActivity.getSocialShareIntent(this, shareText, bmp));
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
        // Right action button 2 is the share button added in setSpeakerBasicDetails when sharing
        // is enabled for the speaker's feature.
        shareSpeaker();
    }

    /**
     * Holds the tab fragments in arrayList and their titles in tabTitles; both have one entry per
     * tab, so getCount, getItem and getPageTitle stay in step.
     */
    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

        private String tabTitles[] = null;

        private ArrayList<Fragment> arrayList = new ArrayList<Fragment>(2);

        public SampleFragmentPagerAdapter(long speakerID) {
            super(getSupportFragmentManager());

            SpeakerDetailsInfoFragment fragment1 = new SpeakerDetailsInfoFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putLong("extra_speaker_id", speakerID);
            if (speakerVO != null)
                bundle1.putString("extra_feature_id", speakerVO.getFeatureId());
            // The tab position lets each fragment report its page index in onScroll, which
            // compares it with the pager's current item.
            bundle1.putInt("extra_tab_position", 0);
            fragment1.setArguments(bundle1);
            arrayList.add(fragment1);

            // A second tab is added only when feature 1 is enabled and the speaker's feature id is
            // "4"; it gets a list fragment titled with feature 1's module title.
            if (speakerVO != null && CommonsDAO.hasFeature(1)
                    && speakerVO.getFeatureId().equals(String.valueOf(4))) {
                ViewPagerListFragment fragment2 = new ViewPagerListFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putLong("extra_speaker_id", speakerID);
                bundle2.putInt("extra_tab_position", 1);
                bundle2.putString("extra_feature_id", speakerVO.getFeatureId());
                fragment2.setArguments(bundle2);
                arrayList.add(fragment2);
                tabTitles = new String[] { getString(R.string.tab_info), getModuleTitleByFeature(1) };
            } else {
                tabTitles = new String[] {getString(R.string.tab_info) };
            }

        }

        @Override
        public int getCount() {
            // Counts by titles, which the constructor always sizes to match arrayList: either one
            // entry each or two.
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return arrayList.get(position);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // After a restore, the FragmentManager may return an existing fragment instead of the
            // one built in the constructor; storing it keeps getItem returning the attached
            // instance for onPageSelected and onActivityResult.
            arrayList.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent data) {
        super.onActivityResult(arg0, arg1, data);

        if (data != null) {
            // Any non-null result data reloads the info tab, whatever the request and result codes
            // are; a missing survey id arrives as -1.
            long surveyId = data.getLongExtra("extra_survey_id", -1l);
            SpeakerDetailsInfoFragment fragment = (SpeakerDetailsInfoFragment) ((SampleFragmentPagerAdapter) viewPager
                    .getAdapter()).getItem(0);

            if (fragment != null)
                fragment.reloadFragment(surveyId);
        }
    }

    @Override
    public void onScroll(AbsListView view, int scrollPosition, int page, int firstVisibleItem) {

        // Only the page currently shown may move the header, so scroll reports from off-screen
        // pages are ignored.
        if (viewPager.getCurrentItem() == page) {
            final int scrollY = ParallaxUtil.getScrollY(view, mHeaderHeight, scrollPosition, firstVisibleItem);
            // Clamps the translation: a scrollY of 50 gives -50, while a scrollY of 500 with a
            // minimum of -144 stops at -144, keeping the header and picture in step.
            ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
            mHeaderPicture.setCurrentTranslation(Math.max(-scrollY, mMinHeaderTranslation));
        }

    }

    /**
     * Handles share requests from the schedule dialog; status 2 shares the session named by
     * "scheduleId", and any other status is ignored.
     */
    private BroadcastReceiver shareScheduleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            String shareText = "";
            int st = extras.getInt("status");
            String agendaId = extras.getString("scheduleId");

            switch (st) {

                case 2:
                    // Session sharing uses feature 1's sharing text for the agenda id, wrapped in
                    // the schedule template with the session name unless the text is custom.
                    shareText = CommonsDAO.getSharingText(1, agendaId);

                    if (!CommonsDAO.isSharingTypeCustom()) {
                        String sessionName = ScheduleDAO.getSessionName(agendaId);
                        shareText = getString(R.string.social_share_schedule, sessionName,
                                shareText);
                    }
                    startActivity(SocialStreamNewPostActivity.getSocialShareIntent(
                            SpeakerDetailActivity.this, shareText));

                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Handles schedule dialog results; status 1 calls consumeBonusPoints for this activity, and
     * other statuses do nothing.
     */
    private BroadcastReceiver myscheduleBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int st = intent.getExtras().getInt("status");
            switch (st) {
                case 1:
                    CroutonUtil.consumeBonusPoints(SpeakerDetailActivity.this, 4);

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so these broadcasts are handled only while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(shareScheduleReceiver,
                new IntentFilter("com.ralnevel.android.eventedge.MyScheduleDialog.Share"));
        LocalBroadcastManager.getInstance(this).registerReceiver(myscheduleBroadcastReceiver,
                new IntentFilter("com.ralnevel.android.eventedge.MyScheduleDialog"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shareScheduleReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myscheduleBroadcastReceiver);
    }
}
