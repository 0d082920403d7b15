/*
 * Shows one gamification task and lets a logged-in user redeem it for points. onCreate either
 * starts login first or builds the screen through init, which loads the task by its "taskID"
 * extra, binds the views and fills them in loadUI. Tapping the redeem area looks up the task's
 * redeem methods, picks one directly or through a choice dialog, and each method ends with a
 * scanned, typed or stamped code passed to savePointValue. savePointValue resolves that code with
 * redeemMethodId, which must be set first, then records completion through a background SaveTask
 * or a direct post plus local save, and marks the task as earned on screen. Login and profile
 * results lead back into init.
 */
package com.ralnevel.android.eventedge.gamification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avast.android.dialogs.fragment.ProgressDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.LoginActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.snowshoe.SnowShoeActivity;
import com.ralnevel.android.eventedge.social.ProfileActivity;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.social.ProfileSync;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.CroutonUtil;
import com.ralnevel.android.eventedge.util.DateUtil;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.PressedEffectStateListDrawable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class GamificationDetailActivity extends BaseActivity {

    /**
     * Assigned only when onCreate starts the login flow; parseProfileInfo, which runs when that
     * login returns, uses it as the event key for saved preferences and profile ids.
     */
    private String eventId;

    private CustomTextView txtTitle;
    private CustomTextView txtPoint;
    private CustomTextView txtPointTag, lblUpTo;
    private ImageView imageTask;
    private CustomTextView txtTaskDescription;
    private CustomTextView txtRedeem;

    private LinearLayout lytRedeem;

    private View view;
    /**
     * Main-thread handler used to delay focusing the PIN field and showing the incorrect-code
     * dialog.
     */
    private Handler handler = new Handler();
    /**
     * May be null after init's lookup; init then skips loadUI and the redeem listener is never
     * attached.
     */
    public GamificationVO gamificationVO;

    /**
     * Extra key read from the REQUEST_QR result to get the scanned code.
     */
    public static final String ARG_CODE = "arg_code";

    /**
     * The four request codes (110, 111, 10, 11) must stay distinct, since onActivityResult
     * dispatches on them.
     */
    private int REQUEST_QR = 110;

    private static final int REQUEST_LOGIN = 10;
    private static final int REQUEST_PROFILE = 11;

    /**
     * The gmfn_redeem_type_id of the chosen method; set by the redeem listener or the choice
     * dialog before askToRedeem, and read by getPointValue when a code comes back.
     */
    private String redeemMethodId;

    protected static final int REQUEST_SNOWSHOE = 111;

    /**
     * Stores the task id as a long extra; init reads it with a default of 0 when it is missing.
     */
    public static Intent getIntent(Context from, long taskID) {
        Intent intent = new Intent(from, GamificationDetailActivity.class);
        intent.putExtra("taskID", taskID);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "logged_in" flag is scoped to the current event id; when it is false the screen is
        // not built here and the REQUEST_LOGIN branch of onActivityResult continues the flow.
        if (!EventPreferenceUtil.getBoolean("logged_in", EventEdgeApplication.EVENT_ID)) {
            eventId = EventEdgeApplication.EVENT_ID;
            Intent intent = LoginActivity.getIntent(GamificationDetailActivity.this, EventEdgeApplication.appLoginType
                    , Constants.TransitionFrom.Dashboard, EventEdgeApplication.EVENT_ID);
            startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            init();
        }
    }

    private void init() {
        // Inflates into the middle content area; the returned view is the root that later
        // findViewById calls search.
        view = inflater.inflate(R.layout.gamification_task_detail, getMiddleContent());
        setBackButton();
        setHomeButton();
        txtRightText.setText(getString(R.string.me));
        setRightActionTextVisible(true);

        // Person icon with a gray pressed-state effect on the left, and transparent padding on the
        // right.
        txtRightText.setCompoundDrawablesWithIntrinsicBounds(new PressedEffectStateListDrawable(
                        getDrawableByTheme(R.drawable.ic_social_person, R.drawable.ic_social_person_black)
                        , Color.GRAY)
                , null, ContextCompat.getDrawable(this, R.drawable.transparent_padding), null);

        txtRightText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GamificationDetailActivity.this, GamificationProfileActivity.class);
                        startActivity(intent);
                    }
                }
        );
        setDetailModuleName();

        displayDateFormater = new TaskRemainTimeFormatter(this);
        // The long id is turned into a string for the DAO lookup, so a missing extra looks up "0".
        gamificationVO = GamificationDAO.getGamificationVO(String.valueOf(getIntent().getLongExtra("taskID", 0)));
        findAllViews();

        if (gamificationVO != null) {
            loadUI();
        }
    }

    private void findAllViews() {
        txtTitle = (CustomTextView) view.findViewById(R.id.txtTitle);
        txtPoint = (CustomTextView) view.findViewById(R.id.txtPoint);
        lblUpTo = (CustomTextView) view.findViewById(R.id.txtlblUPTO);
        txtPointTag = (CustomTextView) view.findViewById(R.id.txtPointTag);
        txtTaskDescription = (CustomTextView) view.findViewById(R.id.txtTaskDescription);
        txtRedeem = (CustomTextView) view.findViewById(R.id.txtRedeem);
        imageTask = (ImageView) view.findViewById(R.id.taskImage);
        lytRedeem = (LinearLayout) view.findViewById(R.id.lytRedeem);

        // This flag is read without an event key, unlike the per-event preferences; loadUI can
        // also hide the same layout.
        if (SharedPreferenceUtil.getBoolean("block_gamification_admin", false)) {
            lytRedeem.setVisibility(View.GONE);
        }
    }

    /**
     * Attached in loadUI only for tasks not yet completed. No methods shows an alert; exactly one
     * sets redeemMethodId and goes straight to askToRedeem; two or more open
     * ChooseRedeemMethodDialogFragment, which sets redeemMethodId itself when OK is pressed. For
     * example, three methods give a dialog with three type names.
     */
    private View.OnClickListener redeemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final List<HashMap<String,String>> methidList  = GamificationDAO.getTypeList(gamificationVO.getGmfn_task_id());
            if (methidList != null && methidList.size() > 0) {
                if (methidList.size() == 1) {
                    HashMap<String, String> methodHashMap = methidList.get(0);
                    redeemMethodId = methodHashMap.get("gmfn_redeem_type_id");
                    askToRedeem(methodHashMap);
                } else {
                    if (methidList.size() > 1) {
                        ChooseRedeemMethodDialogFragment dialog = new ChooseRedeemMethodDialogFragment();
                        Bundle bundle = new Bundle();
                        // The cast throws ClassCastException if the list returned by the DAO is
                        // not Serializable.
                        bundle.putSerializable("list", (Serializable) methidList);
                        dialog.setArguments(bundle);
                        dialog.show(getSupportFragmentManager(), "Dialog");
                    }
                }
            } else {
                showAlert(GamificationDetailActivity.this, getString(R.string.gamification_no_redeem_methods));
            }
        }
    };

    TaskRemainTimeFormatter displayDateFormater;

    /**
     * Dispatches on the type id string, compared case-insensitively: "1" starts
     * EarnPointsQrActivity with the type and task id and returns under REQUEST_QR, "2" opens the
     * PIN dialog with the type description as its message, and "3" starts a scan-only activity
     * titled with the task name under REQUEST_SNOWSHOE. Any other id does nothing. typeId must be
     * non-null because equalsIgnoreCase is called on it.
     */
    private void askToRedeem(HashMap<String, String> methodHashMap) {
        String typeId = methodHashMap.get("gmfn_redeem_type_id");
        String typeDescription = methodHashMap.get("type_description");
        String typeName = methodHashMap.get("type_name");
        int taskId = gamificationVO.getGmfn_task_id();
        if (typeId.equalsIgnoreCase("1")) {
            Intent intent = new Intent(GamificationDetailActivity.this, EarnPointsQrActivity.class);
            intent.putExtra("gmfn_redeem_type_id", typeId);
            intent.putExtra("type_description", typeDescription);
            intent.putExtra("gmfn_task_id", taskId);
            startActivityForResult(intent, REQUEST_QR);
        } else if (typeId.equalsIgnoreCase("2")) {
            showPinPopup(typeDescription, typeId, typeName);
        } else if (typeId.equalsIgnoreCase("3")) {
            Intent intent = new Intent(GamificationDetailActivity.this, SnowShoeActivity.class);
            intent.putExtra("arg_scan_only", true);
            intent.putExtra("moduleName", txtTitle.getText());
            startActivityForResult(intent, REQUEST_SNOWSHOE);
        }
    }

    /**
     * Looks the code up together with redeemMethodId and the task id; savePointValue treats a null
     * map or a map missing either key as an incorrect code.
     */
    private HashMap<String, String> getPointValue(String qrValue) {
        return GamificationDAO.getPointValueList(redeemMethodId, qrValue, gamificationVO.getGmfn_task_id());
    }

    /**
     * Flag 0 asks for an explicit show; any exception is printed and ignored so a keyboard failure
     * does not affect the dialog.
     */
    private void showKeyboard(final EditText edtPin) {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(edtPin, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the message reaches the dialog; a confirmed code goes from the dialog's own button
     * handler straight to savePointValue.
     */
    private void showPinPopup(String msg, final String id, final String name) {
        final RedeemViaCodeDialogFragment dialog = new RedeemViaCodeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "Dialog");
        // Wait for the dialog to create its input before focusing it
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the field still does not exist after 400 ms, focus and keyboard are skipped
                // and the user must tap the field.
                if (dialog.editCode != null) {
                    dialog.editCode.requestFocus();
                    showKeyboard(dialog.editCode);
                }

            }
        }, 400);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned code comes back under ARG_CODE; a result without extras is ignored and
        // leaves the redeem area enabled.
        if (requestCode == REQUEST_QR && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String qrcode = bundle.getString(ARG_CODE);

                savePointValue(qrcode);
                lytRedeem.setEnabled(false);
            }
        } else if (requestCode == REQUEST_SNOWSHOE && resultCode == RESULT_OK) {
            String stamp_data = data.getStringExtra("extra_data");
            if (!TextUtils.isEmpty(stamp_data))
                savePointValue(stamp_data);
        }

        // This switch is separate from the checks above; the QR and stamp request codes match none
        // of its cases.
        switch (requestCode) {
            case REQUEST_LOGIN:
                // The login screen returns the profile JSON as a string; a parse error is printed
                // and swallowed, so init is not called and the screen stays unbuilt.
                if (resultCode == RESULT_OK && data != null) {
                    final String profileData = data.getStringExtra("data_profile");
                    if (!TextUtils.isEmpty(profileData)) {
                        try {
                            parseProfileInfo(new JSONObject(profileData));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            // init runs whatever the result code, so closing the profile screen in any way builds
            // the detail screen.
            case REQUEST_PROFILE:
                init();
                break;
        }
    }

    /**
     * profile_status is saved as a string for the event. Status 1 saves the existing profile and
     * opens it; 0 opens the profile screen without an id; any other value saves the profile, sets
     * logged_in to "1" and the global PROFILE_ID, then builds the screen. optInt returns 0 for a
     * missing status, so a reply without it goes to the profile screen. The 1 and other branches
     * need a non-null "profile" object.
     */
    protected void parseProfileInfo(JSONObject resultJson) {
        int hasProfile = resultJson.optInt("profile_status");
        EventPreferenceUtil.savePreference("profile_status", String.valueOf(hasProfile)
                , eventId);

        JSONObject profile = resultJson.optJSONObject("profile");
        if (hasProfile == 1) {
            String profileId = profile.optString("profile_id");
            ProfileDAO.saveLoggedInProfileIdForEvent(profileId, eventId);
            new ProfileSync(eventId, null).insertBasic(profile);
            moveToProfile(profileId);
        } else if (hasProfile == 0) {
            moveToProfile(null);
        } else {
            new ProfileSync(eventId, null).insertBasic(profile);
            String profileId = profile.optString("profile_id");
            ProfileDAO.saveLoggedInProfileIdForEvent(profileId, eventId);
            EventPreferenceUtil.savePreference("logged_in", "1", eventId);
            EventEdgeApplication.PROFILE_ID = profileId;
            init();
        }

    }

    /**
     * The profile id is added only when non-empty; the result comes back under REQUEST_PROFILE,
     * which calls init.
     */
    private void moveToProfile(final String profileId) {
        Intent i = new Intent(GamificationDetailActivity.this, ProfileActivity.class);
        i.putExtra("arg_transition_from", Constants.TransitionFrom.Dashboard);
        if (!TextUtils.isEmpty(profileId))
            i.putExtra("arg_profile_id", profileId);
        i.putExtra("arg_from_login", true);
        startActivityForResult(i, REQUEST_PROFILE);
    }

    /**
     * Both "point_value" and "gmfn_code_id" must be present, or an incorrect-code dialog appears
     * after 300 ms. The point text is updated before anything is saved. Server time plus the
     * server timezone is parsed into postTime; if parsing fails postTime stays null, and SaveTask
     * then skips the earned-date text.
     */
    private void savePointValue(String qrCodeValue) {
        final HashMap<String, String> hashMap = getPointValue(qrCodeValue);
        if (hashMap != null && hashMap.containsKey("point_value") && hashMap.containsKey("gmfn_code_id")) {
            final String pointValue = hashMap.get("point_value");
            final String codeId = hashMap.get("gmfn_code_id");
            txtPoint.setText(pointValue);

            String postTimeString = ScheduleDAO.getServerCurrentTime();
            Date postTime = null;
            try {
                // Server time and zone are joined with a single space before parsing.
                String timezone = " " + EventSettings.getString("server_timezone", EventEdgeApplication.EVENT_ID);
                postTime = DateUtil.getFullDate(postTimeString + timezone);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The result is set before the save path is chosen, so the caller gets RESULT_OK on
            // both paths, including before SaveTask hears back from the server.
            setResult(RESULT_OK);

            // When this check passes, completion is posted live with a progress dialog and the
            // server's reply decides the outcome; otherwise the post and the local save run
            // immediately and the screen is marked earned at once.
            if(CommonsDAO.hasFeatureOrExtra(31,EventEdgeApplication.EVENT_ID, true)) {
                new SaveTask(String.valueOf(gamificationVO.getGmfn_task_id()), codeId, pointValue, postTime).execute();
            } else {
                GamificationAPI.postCompletedData(this, String.valueOf(gamificationVO.getGmfn_task_id()), codeId, pointValue);
                GamificationDAO.saveCompletedTask(String.valueOf(gamificationVO.getGmfn_task_id()), codeId, postTimeString, EventEdgeApplication.EVENT_ID);
                view.findViewById(R.id.txtlblUPTO).setVisibility(View.GONE);
                txtPointTag.setVisibility(View.VISIBLE);
                txtPointTag.setText(R.string.gamification_tag_you_earned);
                int color_green = ContextCompat.getColor(this, R.color.color_gamification_green);
                txtPointTag.setBackgroundColor(color_green);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_up);
                txtPointTag.startAnimation(anim);
                // The earned date is parsed from the database server-time format and re-formatted
                // for display; if parsing fails the text keeps its old value, but the size change
                // and disabling still apply.
                if (postTimeString != null) {

                    SimpleDateFormat dateFormatter = DateUtil2.getDbDateParserForServerTime();
                    SimpleDateFormat displayDateFormat = DateUtil2.getGamificationDisplayFormat(this);
                    try {
                        txtRedeem.setText(getString(R.string.lblEarned, displayDateFormat.format(dateFormatter.parse(postTimeString))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    txtRedeem.setTextSize(17.0F);
                    lytRedeem.setEnabled(false);
                }
                // Shows the earned point value in a message at the top of the screen.
                CroutonUtil.showCroutonOnTop(this, pointValue);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SimpleDialogFragment
                            .createBuilder(GamificationDetailActivity.this, getSupportFragmentManager())
                            .setTitle(R.string.gamification_btn_redeem_points)
                            .setMessage(R.string.gamification_incorrect_code)
                            .setPositiveButtonText(R.string.alert_btn_ok)
                            .show();
                }
            }, 300);


        }
    }

    /**
     * Fills title and description, hiding each when empty; the description is also hidden when it
     * holds the literal text "null". Shows the point value, loads the task image when one is
     * named, and hides the redeem area when the task has no methods. Completed tasks get the green
     * earned tag and date and no redeem listener. Other tasks get a red featured tag or no tag,
     * and the redeem listener.
     */
    private void loadUI() {
        if (gamificationVO.getTask_name() != null && gamificationVO.getTask_name().length() > 0) {
            txtTitle.setText(gamificationVO.getTask_name());
        } else {
            txtTitle.setVisibility(View.GONE);
        }
        if (gamificationVO.getTask_description() != null && gamificationVO.getTask_description().length() > 0 &&
                !gamificationVO.getTask_description().equalsIgnoreCase("null")) {
            txtTaskDescription.setText(gamificationVO.getTask_description());
        } else {
            txtTaskDescription.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(gamificationVO.getPoint_value())) {
            String pnt;
            try {
                // Integer values are reformatted with the default locale, so "0042" shows as 42; a
                // non-integer such as "abc" throws, and the raw text is shown instead.
                pnt = String.format(Locale.getDefault(), "%d", Integer.parseInt(gamificationVO.getPoint_value()));
            } catch (Exception e) {
                pnt = gamificationVO.getPoint_value();
            }
            txtPoint.setText(pnt);
        } else {
            txtPoint.setText(String.format(Locale.getDefault(), "%d", 0));
        }
        if (gamificationVO.getImage() != null && gamificationVO.getImage().length() > 0) {
            // The image URL is the base URL, then the task image path resource, then the image
            // name.
            StringBuffer buffer = new StringBuffer(UrlUtil.EE_BASE_URL);
            buffer.append(getString(R.string.task_image_path)).append(gamificationVO.getImage());
            imageTask.setVisibility(View.VISIBLE);
            EventEdgeApplication.mImageLoader.get(buffer.toString(), imageTask);
        } else {
            imageTask.setVisibility(View.GONE);
        }

        List<HashMap<String, String>> methidList = GamificationDAO.getTypeList(gamificationVO.getGmfn_task_id());
        // Hides the area even when the listener is attached later in this method.
        if (methidList == null || methidList.size() == 0) {
            lytRedeem.setVisibility(View.GONE);
        }

        int color_green = ContextCompat.getColor(this, R.color.color_gamification_green);
        // Completed tasks hide the "up to" label but keep its space, since INVISIBLE is used
        // instead of GONE.
        if (gamificationVO.isFromCompleted()) {
            txtPointTag.setBackgroundColor(color_green);
            lblUpTo.setVisibility(View.INVISIBLE);

            if (!TextUtils.isEmpty(gamificationVO.getCompletedOn())) {
                try {

                    SimpleDateFormat dateFormatter = DateUtil2.getDbDateParserForServerTime();
                    SimpleDateFormat displayDateFormat = DateUtil2.getGamificationDisplayFormat(this);
                    String strDate = gamificationVO.getCompletedOn();
                    txtRedeem.setText(getString(R.string.lblEarned, displayDateFormat.format(dateFormatter.parse(strDate))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            txtPointTag.setVisibility(View.VISIBLE);
            txtPointTag.setText(R.string.gamification_tag_you_earned);
        } else {
            // Featured is matched case-insensitively, so "y" also shows the red tag.
            if(gamificationVO.getFeatured() != null
                    && gamificationVO.getFeatured().equalsIgnoreCase("Y")){
                int color_red = ContextCompat.getColor(this, R.color.color_gamification_red);
                txtPointTag.setVisibility(View.VISIBLE);
                txtPointTag.setText(R.string.gamification_tag_featured);
                txtPointTag.setBackgroundColor(color_red);
            } else {
                txtPointTag.setVisibility(View.INVISIBLE);
            }
            view.findViewById(R.id.lytRedeem).setOnClickListener(redeemClickListener);
        }
    }

    /**
     * These action-button callbacks are left empty; the right-side text has its own listener set
     * in init.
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

    /**
     * Lists the methods' type names as single choices and pre-selects the position saved the last
     * time a choice was made.
     */
    public static class ChooseRedeemMethodDialogFragment extends DialogFragment
            implements DialogInterface.OnClickListener {
        private List<HashMap<String, String>> methodList;
        public EditText editCode;
        private static final String KEY_LAST_REDEEM_METHOD = "key_last_redeem_methods";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Unchecked cast of the list the activity put under "list".
            methodList = (List<HashMap<String, String>>) getArguments().getSerializable("list");
            String[] methods = new String[methodList.size()];
            for (int i = 0; i < methodList.size(); i++) {
                methods[i] = methodList.get(i).get("type_name");
            }

            // show() is called here so that getButton returns the button; AlertDialog returns null
            // from getButton before the dialog is shown.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setSingleChoiceItems(methods, SharedPreferenceUtil.getInt(KEY_LAST_REDEEM_METHOD, 0), null)
                    .setTitle(R.string.gamification_redeem_choose_method_title)
                    .setPositiveButton(R.string.alert_btn_ok, this)
                    .setNegativeButton(R.string.gamification_pin_cancel, null)
                    .show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
            return dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int position) {
            // The item listener passed above is null, so the choice is read from the list view
            // when OK is pressed.
            int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();

            // A position of -1 or one beyond this task's list, for example a saved index of 2
            // reused for a task with two methods, is ignored and the dialog just closes.
            if (selectedPosition >= 0 && selectedPosition < methodList.size()) {
                // The position is saved globally, not per task, so choosing item 1 pre-selects the
                // second item the next time any task opens this dialog.
                SharedPreferenceUtil.putValue(KEY_LAST_REDEEM_METHOD, selectedPosition);
                SharedPreferenceUtil.save();
                // getActivity is null once the fragment is detached, and the selection is then
                // dropped.
                if (getActivity() != null) {

                    HashMap<String, String> selectedMethod = methodList.get(selectedPosition);
                    ((GamificationDetailActivity) getActivity()).redeemMethodId = selectedMethod.get("gmfn_redeem_type_id");
                    ((GamificationDetailActivity) getActivity()).askToRedeem(methodList.get(selectedPosition));
                }

            }

            dialog.dismiss();

        }
    }

    /**
     * Builds a padded layout holding a single centered text field under the title and message;
     * editCode is public so the activity can focus it after the dialog is created.
     */
    public static class RedeemViaCodeDialogFragment extends DialogFragment
            implements DialogInterface.OnClickListener {
        private String msg;
        public AppCompatEditText editCode;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            msg = getArguments().getString("msg");
            Context context = getActivity();
            LinearLayout layout = new LinearLayout(context);
            editCode = new AppCompatEditText(getActivity());
            editCode.setGravity(Gravity.CENTER_HORIZONTAL);
            editCode.setInputType(InputType.TYPE_CLASS_TEXT);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // 20 dp of padding, converted to pixels for this device.
            int padding = DeviceUtil.convertDpToPixel(20.0F, getActivity());

            layout.setPadding(padding, padding, padding, padding);
            layout.addView(editCode, layoutParams);
            // Focus is requested before the dialog exists; the activity requests it again 400 ms
            // later together with the keyboard.
            editCode.requestFocus();

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.gamification_btn_redeem_points)
                    .setMessage(msg)
                    .setPositiveButton(R.string.gamification_pin_confirm, null)
                    .setNegativeButton(R.string.gamification_pin_cancel, null)
                    .setView(layout)
                    .show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);

            // Own listener so the dialog stays open when the code is empty
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        // Input is trimmed, so a whitespace-only code counts as empty, sets an
                        // error on the field and keeps the dialog open.
                        String value = editCode.getText().toString().trim();
                        if (!TextUtils.isEmpty(value)) {
                            ((GamificationDetailActivity) getActivity()).savePointValue(value);
                            dismiss();
                        } else {
                            editCode.setError(getString(R.string.gamification_pin_required));
                        }
                    }
                }
            });
            return dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Posts completion to the server on a background thread, with a progress dialog tagged
     * "tag_progress" shown before and dismissed by that tag after. A reply code of 200 saves the
     * task locally and marks it earned on screen; any other code shows the reply as a snackbar
     * error. The reply must be non-null because optInt is called on it.
     */
    private class SaveTask extends AsyncTask<Void, Void, JSONObject> {
        String taskID;
        String codeId;
        String pointValue;
        /**
         * Null when savePointValue could not parse the server time; the earned-date text is then
         * skipped.
         */
        private final Date postTime;

        SaveTask(String taskID, String codeID, String pointValue, Date postTime) {
            this.taskID = taskID;
            this.codeId = codeID;
            this.pointValue = pointValue;
            this.postTime = postTime;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Back can cancel the dialog but touching outside cannot; cancelling only hides the
            // dialog and the background post continues.
            ProgressDialogFragment.createBuilder(GamificationDetailActivity.this, getSupportFragmentManager())
                    .setMessage(R.string.please_wait)
                    .setCancelable(true)
                    .setCancelableOnTouchOutside(false)
                    .setTag("tag_progress")
                    .show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            // Runs off the main thread; the reply is handled in onPostExecute on the main thread.
            return GamificationAPI.postCompletedDataLive(taskID, codeId, pointValue);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            ProgressDialogFragment fragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_progress");
            if (fragment != null) fragment.dismiss();

            if (result.optInt("code") == 200) {
                // The local save uses the server time read now, while the displayed date uses
                // postTime captured before the request, so the two can differ.
                String postTimeString = ScheduleDAO.getServerCurrentTime();

                GamificationDAO.saveCompletedTask(String.valueOf(gamificationVO.getGmfn_task_id()), codeId, postTimeString, EventEdgeApplication.EVENT_ID);
                view.findViewById(R.id.txtlblUPTO).setVisibility(View.GONE);
                txtPointTag.setVisibility(View.VISIBLE);
                txtPointTag.setText(R.string.gamification_tag_you_earned);
                Animation anim = AnimationUtils.loadAnimation(GamificationDetailActivity.this, R.anim.scale_up);
                txtPointTag.startAnimation(anim);
                if (postTime != null) {
                    // This date is formatted with a DateUtil helper, unlike the DateUtil2 formats
                    // used on the other save path.
                    txtRedeem.setText(getString(R.string.lblEarned, DateUtil.getGamifucationDate(postTime)));
                    txtRedeem.setTextSize(17.0F);
                    lytRedeem.setEnabled(false);
                }
                CroutonUtil.showCroutonOnTop(GamificationDetailActivity.this, pointValue);
            } else {
                ErrorsDAO.showSnackbarError(GamificationDetailActivity.this, view, result);
            }
        }
    }

}
