/*
 * Builds the signed-in user's profile menu screen. It inflates profile_layout, fills a header from
 * the stored basic profile, and shows or hides each submenu row according to feature and setting
 * checks. Taps on the rows open other screens, an unlock-code dialog or a logout prompt.
 * onActivityCreated must call findAllViews before setListeners and setValues, because both read
 * the view fields it assigns. setBasicInfo runs again when the profile screen returns RESULT_OK,
 * so the header reflects any edits.
 */
package com.ralnevel.android.eventedge.social;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dashboard.DashBoardDAO;
import com.ralnevel.android.eventedge.gamification.GamificationProfileActivity;
import com.ralnevel.android.eventedge.pod.AttendeePodDetailActivity;
import com.ralnevel.android.eventedge.pod.PodDAO;
import com.ralnevel.android.eventedge.pod.PodDetailsListFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.RoundedImageView;

import java.util.Locale;

import org.json.JSONObject;

public class MyProfileFragment extends BaseFragment {

    /**
     * Request code used when the profile screen is opened from the profileInfo row;
     * onActivityResult matches it to know when the header needs a refresh.
     */
    private static final int MYINFO = 12;
    private CustomTextView txt_fname;
    private CustomTextView txt_description;
    private CustomTextView txt_subTitle;
    private CustomTextView txt_nickname;
    private RoundedImageView iv_userPic;

    private LinearLayout profileInfo;
    private CustomTextView txtProfileName;
    private ImageView txtProfileIcon;

    private LinearLayout socialInfo;
    private CustomTextView txtSocialName;
    private ImageView txtSocialIcon;

    private LinearLayout meetingInfo;
    private CustomTextView txtMeetingName;
    private ImageView txtMeetingIcon;

    private LinearLayout settingInfo;
    private CustomTextView txtSettingName;
    private ImageView txtSettingIcon;

    private LinearLayout signOut;
    private CustomTextView txtLogout;
    private ImageView txtLogoutIcon;

    private LinearLayout podInfo;

    private LinearLayout challengesInfo;
    private CustomTextView txtChallegesName;
    private ImageView txtChallegesIcon;

    private LinearLayout ulockQRSettingInfo;
    private CustomTextView ulockQRSettingName;
    private ImageView ulockQRSettingIcon;
    private LinearLayout settingInfoNew;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        // No parent is passed, so the layout is not attached here; the fragment machinery attaches
        // the returned view itself.
        return inflater.inflate(R.layout.profile_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lookups happen here rather than in onCreateView because getView() only returns the
        // inflated layout after onCreateView has finished.
        findAllViews();
        setListeners();
        setValues();
    }

    private void findAllViews() {

        // Find all basic view
        View view = getView();
        txt_fname = view.findViewById(R.id.txt_fname);
        txt_subTitle = view.findViewById(R.id.txt_subTitle);
        txt_nickname = view.findViewById(R.id.txt_nickName);
        txt_description = view.findViewById(R.id.txt_description);
        iv_userPic = view.findViewById(R.id.iv_userPic);

        //Find All submenu views
        LinearLayout socialInfo;
        profileInfo = view.findViewById(R.id.profileInfo);
        // Every submenu row reuses the ids txt_name and iv_Pic, so each lookup is scoped to its
        // own row container instead of the whole view.
        txtProfileName = profileInfo.findViewById(R.id.txt_name);
        txtProfileIcon = profileInfo.findViewById(R.id.iv_Pic);

        socialInfo = view.findViewById(R.id.socialInfo);
        txtSocialName = socialInfo.findViewById(R.id.txt_name);
        txtSocialIcon = socialInfo.findViewById(R.id.iv_Pic);

        challengesInfo = view.findViewById(R.id.challengesInfo);
        ulockQRSettingInfo = view.findViewById(R.id.unLockQRsettingInfo);
        ulockQRSettingName = ulockQRSettingInfo.findViewById(R.id.txt_name);
        ulockQRSettingIcon = ulockQRSettingInfo.findViewById(R.id.iv_Pic);

        // txtChallegesName and txtChallegesIcon are assigned only inside this branch, so they stay
        // null when feature 25 is off; setValues relies on that null to skip them.
        if (CommonsDAO.hasFeature(25)) {
            challengesInfo.setVisibility(View.VISIBLE);
            txtChallegesName = challengesInfo.findViewById(R.id.txt_name);
            CustomTextView txtChallegesDesc = challengesInfo.findViewById(R.id.txt_info);
            // The points line starts hidden, so it stays hidden when there is no cached data or
            // the JSON fails to parse.
            txtChallegesDesc.setVisibility(View.GONE);

            // The cached JSON is read per event. For example, {"pnts_earned":120} shows "120". A
            // missing key makes optInt return 0, which keeps the line hidden, as does any value of
            // 0 or less.
            String gamificationData = EventPreferenceUtil.getPreference("getGamificationProfileData", EventEdgeApplication.EVENT_ID);
            if (!TextUtils.isEmpty(gamificationData)) {
                try {
                    JSONObject gamificationJson = new JSONObject(gamificationData);
                    int pts = gamificationJson.optInt("pnts_earned");
                    if (pts > 0) {
                        txtChallegesDesc.setVisibility(View.VISIBLE);
                        // Formatting with the default locale writes the digits the way the device
                        // locale prints numbers.
                        txtChallegesDesc.setText(String.format(Locale.getDefault(), "%d", pts));
                    } else {
                        txtChallegesDesc.setVisibility(View.GONE);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            txtChallegesIcon = challengesInfo.findViewById(R.id.iv_Pic);
        } else {
            challengesInfo.setVisibility(View.GONE);
        }

        meetingInfo = view.findViewById(R.id.MeetingInfo);
        txtMeetingName = meetingInfo.findViewById(R.id.txt_name);
        txtMeetingIcon = meetingInfo.findViewById(R.id.iv_Pic);

        settingInfo = view.findViewById(R.id.settingInfo);
        txtSettingName = settingInfo.findViewById(R.id.txt_name);
        txtSettingIcon = settingInfo.findViewById(R.id.iv_Pic);

        signOut = view.findViewById(R.id.signOut);
        txtLogout = signOut.findViewById(R.id.txt_name);
        txtLogoutIcon = signOut.findViewById(R.id.iv_Pic);

        // Sign-out is hidden only for the multi-event case combined with the Pre login type; every
        // other combination keeps the row visible.
        if (!(EventEdgeApplication.singleEvent) && EventEdgeApplication.appLoginType == Constants.AppLoginType.Pre) {
            signOut.setVisibility(View.GONE);
        }

        // Unlike the other rows, the social row is hidden here with no condition, although
        // setValues still gives it text and an icon.
        socialInfo.setVisibility(View.GONE);

        //Add POD for attendee
        podInfo = view.findViewById(R.id.PodInfo);
        CustomTextView txtPodName = podInfo.findViewById(R.id.txt_name);
        // The row label is the module name registered for feature 44, and the same id decides
        // below whether the row is shown at all.
        txtPodName.setText(CommonsDAO.getModuleNameByFeature(44));
        ImageView iv_podPic = podInfo.findViewById(R.id.iv_Pic);
        iv_podPic.setImageResource(R.drawable.ic_pod);
        if (!CommonsDAO.hasFeature(44)) {
            podInfo.setVisibility(View.GONE);
        }

        //Setting new
        settingInfoNew = view.findViewById(R.id.settingInfoNew);
        // This row is always hidden, yet it still receives an icon, a text and a click listener.
        settingInfoNew.setVisibility(View.GONE);
        ImageView iv_Pic = settingInfoNew.findViewById(R.id.iv_Pic);
        iv_Pic.setImageResource(R.drawable.settings);
        CustomTextView txt_name = settingInfoNew.findViewById(R.id.txt_name);
        txt_name.setText("Settings New");

        //unlock QR sub menu
        // Show unlock qr feature if it is enabled
        if (CommonsDAO.hasFeatureOrExtra(50, EventEdgeApplication.EVENT_ID, true) &&
                !CommonsDAO.hasFeatureOrExtra(50, EventEdgeApplication.EVENT_ID, false)) {
            ulockQRSettingName = ulockQRSettingInfo.findViewById(R.id.txt_name);
            ulockQRSettingName.setText(EventSettings.getString("lead_capture_setting_tab_text",
                    EventEdgeApplication.EVENT_ID));
        } else {
            ulockQRSettingInfo.setVisibility(View.GONE);
        }
    }

    private void setValues() {
        // The header is filled first; the row labels and icons that follow do not depend on it.
        setBasicInfo();
        txtProfileName.setText(getString(R.string.lbl_my_profile_info));

        txtSocialName.setText(getString(R.string.lbl_social_account));

        // Null here means findAllViews skipped the challenges branch, so there is no label or icon
        // to fill.
        if (txtChallegesName != null) {
            txtChallegesName.setText(CommonsDAO.getModuleNameByFeature(25));
            txtChallegesIcon.setImageResource(R.drawable.chellenge);
        }
        txtMeetingName.setText(getString(R.string.lbl_meeting_avl));
        txtSettingName.setText(getString(R.string.module_setting_title));

        txtProfileIcon.setImageResource(R.drawable.profile_info);
        txtSocialIcon.setImageResource(R.drawable.social_account);
        txtMeetingIcon.setImageResource(R.drawable.meeting);
        txtSettingIcon.setImageResource(R.drawable.settings);
        txtLogoutIcon.setImageResource(R.drawable.sign_out);
        txtLogout.setText(getString(R.string.lbl_signout));


        //Unlock QR Code
        ulockQRSettingIcon.setImageDrawable(getResources().getDrawable(R.drawable.unlock_exhibitor));

        //Setting icon
        if (CommonsDAO.isSocialFeatureAvailale("contact_swap") || CommonsDAO.hasFeature(28) ||
                CommonsDAO.hasFeature(2) || CommonsDAO.hasFeature(1)) {
            settingInfo.setVisibility(View.VISIBLE);
        } else {

            settingInfo.setVisibility(View.GONE);
        }
    }

    public void setBasicInfo() {

        ProfileVO profileVO = ProfileDAO.getBasicProfile();
        if (profileVO != null) {
            // Each empty name part becomes "" before the parts are joined with a space, and the
            // result is trimmed. For example, "Ana" with a null last name gives "Ana " and then
            // "Ana". If both parts are empty the result is " ", which trims to empty and hides the
            // view.
            StringBuffer name = new StringBuffer(TextUtils.isEmpty(profileVO.getFirstName()) ? "" : profileVO.getFirstName())
                    .append(" ").append(TextUtils.isEmpty(profileVO.getLastName()) ? "" : profileVO.getLastName());
            if (!TextUtils.isEmpty(name.toString().trim())) {
                txt_fname.setVisibility(View.VISIBLE);
                txt_fname.setText(name.toString().trim());
            } else {
                txt_fname.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(profileVO.getDesignation())) {
                txt_description.setVisibility(View.VISIBLE);
                txt_description.setText(profileVO.getDesignation());
            } else {
                txt_description.setVisibility(View.GONE);
            }

            // The fallback image is set before any URL, so it applies whichever branch below runs.
            iv_userPic.setDefaultImageResId(R.drawable.default_people);
            if (!TextUtils.isEmpty(profileVO.getPicture())) {
                // The full URL joins the base URL, the profile image path string and the stored
                // picture name, in that order.
                iv_userPic.setImageUrl(UrlUtil.EE_BASE_URL + getString(R.string.profile_image_path) + profileVO.getPicture(),
                        EventEdgeApplication.mImageLoader);
            } else {
                // When there is no picture name, a null URL is passed instead of a URL that would
                // end in the bare image path.
                iv_userPic.setImageUrl(null, EventEdgeApplication.mImageLoader);
            }

            if (!TextUtils.isEmpty(profileVO.getCompany())) {
                txt_subTitle.setVisibility(View.VISIBLE);
                txt_subTitle.setText(profileVO.getCompany());
            } else {
                txt_subTitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(profileVO.getNickName())) {
                txt_nickname.setVisibility(View.VISIBLE);
                txt_nickname.setText(profileVO.getNickName());
            } else {
                txt_nickname.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the request made with MYINFO refreshes the header; a cancelled
        // edit leaves it as it was.
        if (requestCode == MYINFO && resultCode == Activity.RESULT_OK) {
            // update updated view
            setBasicInfo();
            // Passes RESULT_OK on to the hosting activity, so whatever started that activity also
            // learns the profile changed.
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    private void setListeners() {

        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutAlert();
            }
        });

        profileInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ProfileActivity.class);
                i.putExtra("arg_profile_id", EventEdgeApplication.PROFILE_ID);
                // The fragment's own startActivityForResult is used so the result comes back to
                // this fragment's onActivityResult with MYINFO.
                startActivityForResult(i, MYINFO);
            }
        });

        challengesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GamificationProfileActivity.class);
                // Marks the launch as coming from this menu for the gamification screen.
                intent.putExtra("isFromMyProfile", true);
                startActivity(intent);
            }
        });

        settingInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingProfileActivity.class);
                startActivity(intent);
            }
        });

        settingInfoNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingProfileNewActivity.class);
                startActivity(intent);
            }
        });

        meetingInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row does not open any screen; it only shows a coming-soon message.
                showMessage(getActivity(), getString(R.string.commingsoon));
            }
        });

        ulockQRSettingInfo.setOnClickListener(new View.OnClickListener() {//Unlock QR handling
            @Override
            public void onClick(View v) {
                //open dialog for unlock code enter
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.application_name));
                builder.setMessage(R.string.lbl_enter_code_unlock_scanner);

                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View vDialog = layoutInflater.inflate(R.layout.dialog_unlock_qr, null);
                final EditText editText = (EditText) vDialog.findViewById(R.id.editText);
                builder.setView(vDialog);

                // The listener is null here so the button exists but has no dialog handler; the
                // real handler is attached in onShow. That replaces the default dismiss-on-click,
                // so the dialog stays open after a blank or wrong code.
                builder.setPositiveButton(R.string.alert_unlock, null);

                final AlertDialog mAlertDialog = builder.create();
                mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        // The positive button is only reachable after the dialog is shown, which
                        // is why the handler is set inside the show listener.
                        Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                        b.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Input made only of whitespace counts as blank and shows a field
                                // error without closing the dialog.
                                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                                    editText.setError(getString(R.string.err_blank_code));
                                } else {
                                    // The expected code is read from event settings on each tap.
                                    // The comparison ignores case but uses the text as typed,
                                    // without trimming, so "abc12" matches "ABC12" but "ABC12 "
                                    // does not.
                                    String unlock_qr_key = EventSettings.getString("lead_capture_unlock_code",
                                            EventEdgeApplication.EVENT_ID, "");
                                    if (editText.getText().toString().equalsIgnoreCase(unlock_qr_key)) {
                                        // A correct code updates the status of module 50, shows a
                                        // toast, stores the unlockQRCode flag and hides this row.
                                        // Only then is the dialog dismissed.
                                        DashBoardDAO.updateModuleStatus(String.valueOf(50));
                                        Toast.makeText(getActivity().getApplicationContext(),
                                                R.string.lbl_unlocked_scanner, Toast.LENGTH_SHORT).show();
                                        SharedPreferenceUtil.putValue("unlockQRCode", true);
                                        SharedPreferenceUtil.save();
                                        //Remove unlock qr icon
                                        ulockQRSettingInfo.setVisibility(View.GONE);
                                        mAlertDialog.dismiss();
                                    } else {
                                        // A wrong code shows a message and keeps the dialog open
                                        // so the user can try again.
                                        showMessage(getActivity(), R.string.err_invalid_code);
                                    }
                                }
                            }
                        });
                    }
                });
                mAlertDialog.show();
            }
        });

        podInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The attendee's own pod record is looked up at tap time. When it is null, an OK
                // alert is shown instead of opening the detail screen.
                PodDetailsListFragment.PodAttendeeVO myInfoVo = PodDAO.getMyAttendeeVO();
                if (myInfoVo != null) {
                    Intent intent = new Intent(getActivity(), AttendeePodDetailActivity.class);
                    intent.putExtra("arg_attendee_detail", myInfoVo);
                    startActivity(intent);

                } else {
                    CommonUtil.showOKAlert(getActivity(), R.string.profile_no_detail);
                }
            }
        });
    }

    private void showLogoutAlert() {

        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.application_name))
                .setMessage(R.string.msg_logout_alert)
                .setPositiveButton(R.string.alert_btn_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // getActivity() can be null if the fragment was detached while the
                                // dialog was open, so the broadcast is sent only when a context is
                                // still available.
                                Context context = getActivity();
                                if (context != null) {
                                    // No sign-out work happens in this class. The dialog only
                                    // broadcasts the LOGOUT action in-process, and the actual
                                    // logout is left to whichever receiver is registered for that
                                    // action.
                                    LocalBroadcastManager.getInstance(context)
                                            .sendBroadcast(new Intent("com.ralnevel.android.eventedge.social.LOGOUT"));
                                }
                            }
                        })
                .setNegativeButton(R.string.alert_btn_no,
                        new DialogInterface.OnClickListener() {
                            // An empty handler still gives the No button its default behaviour,
                            // which is to close the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
    }

}
