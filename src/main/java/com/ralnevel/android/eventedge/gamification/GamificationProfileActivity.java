/*
 * Shows the signed-in user's gamification profile: a header with nickname, full name, email and
 * picture, three square badges for rank, total points and completed tasks, and a completed-task
 * list fragment below. onCreate inflates the layout into the base activity's middle area, binds
 * views and reads the from-profile flag, then fills the badges from a stored response before
 * loadUI draws the header and starts GetPoints. GetPoints overwrites the badges when the server
 * answers. Tapping the picture opens the profile editor for a result, and a successful return runs
 * loadUI again.
 */
package com.ralnevel.android.eventedge.gamification;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.ProfileActivity;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.social.ProfileVO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.RoundedImageView;

import java.util.Locale;

import org.json.JSONObject;

public class GamificationProfileActivity extends BaseActivity {

    private CustomTextView txt_fname, txt_subTitle, txt_email;
    private RoundedImageView iv_userPic;
    private LinearLayout rankinglyt, taskPointlyt, totalPointlyt;
    private CustomTextView txtRankingPoint, txtTaskPoint, txtTotalPoint;
    private CustomTextView txtRankingPointTag, txtTaskPointTag, txtTotalPointTag;
    protected static final int REQUEST_EDITINFO = 12;
    private boolean isFromProfile = false;
    private LinearLayout lyt_profileInfo;
    public static final String ARG_FromMyProfile = "isFromMyProfile";
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in view because findAllViews searches it, so this must come
        // before findAllViews.
        view = inflater.inflate(R.layout.gamification_profile, getMiddleContent());

        init();
        findAllViews();
        // Must run before loadUI, which reads isFromProfile to decide whether to hide the header.
        getIntentExtras();
        setBackButton();
        
        // A previously stored points response for the current event fills the badges at once, so
        // they show data while GetPoints is still running.
        String profileResponse = EventPreferenceUtil
                .getPreference("getGamificationProfileData", EventEdgeApplication.EVENT_ID);
        
        if (!TextUtils.isEmpty(profileResponse)) {
            try {
                updatePoints(new JSONObject(profileResponse));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        loadUI();

    }

    private void init() {
        setModuleName(R.string.gamification_module_profile_title);
    }

    private void findAllViews() {
        txt_fname = (CustomTextView) view.findViewById(R.id.txt_fname);
        txt_subTitle = (CustomTextView) view.findViewById(R.id.txt_subTitle);
        txt_email = (CustomTextView) view.findViewById(R.id.txt_email);

        View rankingPoint = view.findViewById(R.id.rankingPoint);
        View totalPoint = view.findViewById(R.id.totalPoint);
        View taskPoint = view.findViewById(R.id.taskPoint);

        int totalWidth = DeviceUtil.getScreenWidth(this);
        // Each badge is a square a third of the screen wide less 10dp, capped at 175dp; on a 1080
        // px screen where 10dp is 30 px and 175dp is 525 px, the side is 360 - 30 = 330 px.
        int deviceWidth = (totalWidth / 3) - DeviceUtil.convertDpToPixel(10, this);
        int deviceMaxWidth = DeviceUtil.convertDpToPixel(175, this);

        deviceWidth = (deviceWidth > deviceMaxWidth) ? deviceMaxWidth : deviceWidth;

        rankingPoint.setLayoutParams(new LinearLayout.LayoutParams(deviceWidth, deviceWidth));
        totalPoint.setLayoutParams(new LinearLayout.LayoutParams(deviceWidth, deviceWidth));
        taskPoint.setLayoutParams(new LinearLayout.LayoutParams(deviceWidth, deviceWidth));

        // The three badge views share child ids, so each lookup is scoped to its badge rather than
        // to view; rank and tasks start at 0 and total at the not-applicable text until points
        // arrive.
        txtRankingPoint = (CustomTextView) rankingPoint.findViewById(R.id.txtPoint);
        txtRankingPoint.setText(String.format(Locale.getDefault(), "%d", 0));

        txtRankingPointTag = (CustomTextView) rankingPoint.findViewById(R.id.txtPointTag);
        rankinglyt = (LinearLayout) rankingPoint.findViewById(R.id.LinearLayoutRound);

        txtTotalPoint = (CustomTextView) totalPoint.findViewById(R.id.txtPoint);
        txtTotalPoint.setText(R.string.not_applicable);
        
        txtTotalPointTag = (CustomTextView) totalPoint.findViewById(R.id.txtPointTag);
        totalPointlyt = (LinearLayout) totalPoint.findViewById(R.id.LinearLayoutRound);

        txtTaskPoint = (CustomTextView) taskPoint.findViewById(R.id.txtPoint);
        txtTaskPoint.setText(String.format(Locale.getDefault(), "%d", 0));

        txtTaskPointTag = (CustomTextView) taskPoint.findViewById(R.id.txtPointTag);
        taskPointlyt = (LinearLayout) taskPoint.findViewById(R.id.LinearLayoutRound);

        iv_userPic = (RoundedImageView) view.findViewById(R.id.iv_userPic);
        lyt_profileInfo = (LinearLayout) view.findViewById(R.id.lyt_profileInfo);

        // Only the task tag gets a minimum width, since its text changes with the plural form set
        // in updatePoints.
        txtTaskPointTag.setMinWidth(DeviceUtil.convertDpToPixel(60,this));

    }

    /**
     * The request code lets onActivityResult recognise this return and reload the header.
     */
    protected void goToEditProfile() {
        Intent i = new Intent(this, ProfileActivity.class);
        i.putExtra("arg_profile_id", EventEdgeApplication.PROFILE_ID);
        startActivityForResult(i, REQUEST_EDITINFO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_EDITINFO:
            // Only RESULT_OK refreshes; a cancelled edit leaves the screen as it was.
            if (resultCode == RESULT_OK) {
                loadUI();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Runs from onCreate and after each successful edit, so every call starts another GetPoints
     * and replaces the list fragment.
     */
    private void loadUI() {
        ProfileVO profileVO = ProfileDAO.getBasicProfile();
        String email = null;
        // Without a basic profile the header keeps its layout defaults and the picture gets no
        // click handler, but the badges and fragment still load.
        if (profileVO != null) {
            if (!TextUtils.isEmpty(profileVO.getNickName())) {
                txt_fname.setVisibility(View.VISIBLE);
                txt_fname.setText(profileVO.getNickName());
            } else {
                txt_fname.setVisibility(View.GONE);
            }

            StringBuilder name = new StringBuilder();
            // StringBuilder appends a null first or last name as the text "null".
            name.append(profileVO.getFirstName()).append(" ").append(profileVO.getLastName());
            txt_subTitle.setText(name.toString());
            
            // The email is stored under a different scope by login type: "-1" for Pre logins, the
            // current event id otherwise.
            if (EventEdgeApplication.appLoginType == Constants.AppLoginType.Pre) {
                email = EventPreferenceUtil.getPreference("user_email", "-1");
            } else {
                email = EventPreferenceUtil.getPreference("user_email", EventEdgeApplication.EVENT_ID);
            }
            
            txt_email.setText(email);
            

            // The default image is set before the URL so it shows while loading or when there is
            // no picture.
            iv_userPic.setDefaultImageResId(R.drawable.default_people);

            // The stored picture value is a path joined to the base URL and the profile image path
            // resource.
            if (!TextUtils.isEmpty(profileVO.getPicture())) {
                iv_userPic.setImageUrl(
                        UrlUtil.EE_BASE_URL + getString(R.string.profile_image_path) + profileVO.getPicture(),
                        EventEdgeApplication.mImageLoader);
            } else {
                iv_userPic.setImageUrl(null, EventEdgeApplication.mImageLoader);
            }

            iv_userPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToEditProfile();
                }
            });
        }

        // Only hidden here and never shown again, so a screen opened from the user's own profile
        // shows just badges and list.
        if (isFromProfile) {
            lyt_profileInfo.setVisibility(View.GONE);
        }
        
        // An AsyncTask runs once, so each load needs a new instance.
        GetPoints getPoints = new GetPoints();
        getPoints.execute();

        // Each badge gets its own colour for tag, ring and number; the task tag text is set later
        // in updatePoints.
        txtRankingPointTag.setVisibility(View.VISIBLE);
        txtRankingPointTag.setText(R.string.gamification_tag_ranking);
        txtRankingPointTag.setBackgroundColor(ContextCompat.getColor(this, R.color.color_gamification_green));
        txtRankingPointTag.setTextSize(11f);
        ViewCompat.setBackground(rankinglyt, ContextCompat.getDrawable(this, R.drawable.gamification_round_green));
        txtRankingPoint.setTextColor(ContextCompat.getColor(this, R.color.color_gamification_green));

        txtTotalPointTag.setVisibility(View.VISIBLE);
        txtTotalPointTag.setText(R.string.gamification_tag_total);
        txtTotalPointTag.setBackgroundColor(ContextCompat.getColor(this, R.color.color_gamification_blue));
        txtTotalPointTag.setTextSize(11f);
        ViewCompat.setBackground(totalPointlyt, ContextCompat.getDrawable(this, R.drawable.gamification_round_blue));
        txtTotalPoint.setTextColor(ContextCompat.getColor(this, R.color.color_gamification_blue));

        txtTaskPointTag.setVisibility(View.VISIBLE);
        txtTaskPointTag.setBackgroundColor(ContextCompat.getColor(this, R.color.color_gamification_red));
        txtTaskPointTag.setTextSize(11f);
        ViewCompat.setBackground(taskPointlyt, ContextCompat.getDrawable(this, R.drawable.gamification_round_red));
        txtTaskPoint.setTextColor(ContextCompat.getColor(this, R.color.color_gamification_red));

        CompletedListFragment fragment = new CompletedListFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace rather than add keeps repeated loadUI calls from stacking fragments in
        // contentProfile.
        ft.replace(R.id.contentProfile, fragment, CompletedListFragment.TAG);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * The left and right action buttons do nothing on this screen.
     */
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

    private void getIntentExtras() {
        isFromProfile = getIntent().getBooleanExtra(ARG_FromMyProfile, false);
    }

    /**
     * Shows the progress bar, fetches the points off the UI thread, then applies them and hides
     * the bar on the UI thread.
     */
    private class GetPoints extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // A null result is ignored by updatePoints, leaving the badges as they were, while the
            // progress bar is still stopped.
            return GamificationAPI.updateGamificationProfileAttribute();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            updatePoints(result);
            stopProgressBar();
        }

    }

    /**
     * Applies a response only when code is 200; optInt gives 0 for missing fields. For code 200,
     * pnts_earned 45, rank "3" and task_completed 1, total shows 45, rank shows the ranking text
     * with 3, and tasks show 1 with the singular tag.
     */
    private void updatePoints(JSONObject result) {
        if (result != null) {
            if (result.optInt("code") == 200) {
                try {
                    txtTotalPoint
                            .setText(String.format(Locale.getDefault(), "%d", result.optInt("pnts_earned")));
                    // optString returns an empty string for a missing rank, so that case goes to
                    // the else branch and shows rank 0.
                    if(result.optString("rank").equalsIgnoreCase("-1")){
                        txtRankingPoint.setText(getString(R.string.not_applicable));
                    }else {
                        txtRankingPoint.setText(getString(R.string.gamification_leaderboard_ranking,
                                result.optInt("rank")));
                    }

                    int taskPoint = result.optInt("task_completed");
                    txtTaskPoint.setText(String.format(Locale.getDefault(), "%d", taskPoint));
                    // The tag wording follows the count through the plural resource.
                    txtTaskPointTag.setText(
                            getResources().getQuantityString(R.plurals.gamification_tag_tasks, taskPoint));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
