/*
 * Hosts the compose screen for a social-stream post, a reply to a feed item or an edit of one, and
 * can also send the same text and photo to Facebook, Twitter, LinkedIn and Flickr. Static factory
 * methods build the launch Intent and store the launching Activity. onCreate reads the extras and
 * the per-event social settings into static flags, then inflates the views, sets visibility and
 * the prefilled text, and loads any preview image. The selected state of each network button sets
 * the character limit in onTwitterSelection and whether Done is enabled in
 * isSocialShareDoneEnable. On Done, validateAndRequestForPost builds the final text and starts
 * AddFeedTask, which posts to the stream server in the background, then posts to the selected
 * networks and finishes the activity with a result.
 */
package com.ralnevel.android.eventedge.social.stream;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.flickr.FlickrAuthActivity;
import com.ralnevel.android.eventedge.flickr.FlickrUtil;
import com.ralnevel.android.eventedge.flickr.UploadPhotoTask;
import com.ralnevel.android.eventedge.messageboard.ChoosePhotoFragment;
import com.ralnevel.android.eventedge.messageboard.FacebookSocialFragment;
import com.ralnevel.android.eventedge.messageboard.LinkedInFragment;
import com.ralnevel.android.eventedge.messageboard.SocialSettingActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.twitter.TwitterAPI;
import com.ralnevel.android.eventedge.twitter.TwitterAuthActivity;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.CroutonUtil;
import com.ralnevel.android.eventedge.util.DateUtil;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.ScalingUtilities;
import com.ralnevel.android.eventedge.util.SocialSettings;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.ui.CustomImageButton;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.LinkEnabledTextView;
import com.ralnevel.android.ui.RoundedImageView;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View clicks all go through onClick. The photo chooser, Facebook and LinkedIn fragments report
 * back through onImageSelect, onFacebookLogin and onLinkedInLogin, and each of these callbacks
 * ends by recomputing the character limit or the Done button state.
 */
public class SocialStreamNewPostActivity extends AppCompatActivity implements ChoosePhotoFragment.OnPhotoChooseListener, View.OnClickListener, FacebookSocialFragment.FacebookLoginCallback, LinkedInFragment.LinkedInLoginCallback {
    /**
     * File name under which getSocialShareIntent(Context, String, Bitmap) saves a caller's bitmap
     * through CommonUtil.saveImageInSdCard. The returned path then travels as ARG_BITMAP_PATH.
     */
    private static final String DEFAULT_SHAER_IMAGE_NAME = "default_share_image";
    /**
     * Request code for the storage permission prompt. onRequestPermissionsResult matches it and,
     * on a grant, runs setImage again.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1501;

    /**
     * Shows the social share buttons if this flag is set to True. {@link SocialStreamNewPostActivity}
     */
    public static boolean SHARE_FEED_WITH_SOCIAL_MEDIA;

    /**
     * Set when the intent carries "group_type". It forces ADD_TO_SOCIAL_STREAM on, clears any
     * prefilled message, and makes isSocialShareDoneEnable enable Done whenever the text is within
     * MAX.
     */
    boolean isFromUserGroupChat = false;
    /**
     * Read from the "isSocialShare" extra. It shows the socialShare panel and lets AddFeedTask
     * call postMessageOnSocials after the server step.
     */
    private boolean isSocialShare;

    /**
     * Facebook sharing flag true if enable
     */
    public static boolean FACEBOOK;
    /**
     * Twitter sharing flag true if enable
     */
    public static boolean TWITTER;
    /**
     * Linked-In sharing flag true if enable
     */
    public static boolean LINKEDIN;
    /**
     * Flickr sharing flag true if enable
     */
    public static boolean FLICKR;

    /**
     * Request codes passed to startActivityForResult for Twitter login (10), social settings (20)
     * and Flickr login (11). Each value must stay distinct so onActivityResult can tell the three
     * results apart.
     */
    private int REQ_TWITTER_CODE = 10;
    private int REQ_SETTING = 20;
    private int REQ_FLICKR_CODE = 11;

    /**
     * Chooses the first branch of isSocialShareDoneEnable. Nothing in this class assigns it, so it
     * keeps the static default of false unless code elsewhere sets it.
     */
    public static boolean IMAGE_ONLY;

    private CustomImageButton btnCancel, btnDone;
    private ImageView btnFacebookShare;
    private ImageView btnTwitterShare;
    private ImageView btnLinkedInShare;
    /**
     * Shows "remaining/limit", for example "255/260". updateCharLeft turns it red once 20 or fewer
     * characters remain.
     */
    private TextView txtCharleft;
    private ImageView btnFlickr, btnSocialSetting;
    private EditText editPost;

    /*
     *Arguments
     */
    private static final String ARG_MESSAGE = "arg_message";
    /**
     * Public so callers can put a path of their own into an intent. setImage decodes it only after
     * the storage permission check passes.
     */
    public static final String ARG_BITMAP_PATH = "arg_bitmap_path";

    //Feed Detail Section
    private CustomTextView txtTitle, txtJobTitle, txtCompany, txtDate;
    /**
     * Looked up only in the reply branch of setValues, so it stays null for new posts and edits.
     */
    private LinkEnabledTextView txtFeed;
    private ImageView imgCancel;

    private ImageView imgReport, imgLike, media;
    private LinearLayout lytReply;


    private ImageView imageSocialSharePreview;
    /**
     * Scaled preview decoded in setImage. Posting decodes imagePath again and does not reuse this
     * bitmap.
     */
    private Bitmap bitmap;

    /**
     * Current length limit used by the counter and by isSocialShareDoneEnable. onTwitterSelection
     * resets it to MAX_DEFAULT, MAX_TWITTER or MAX_TWITTER_WITH_IMAGE whenever a network is
     * toggled or the image changes.
     */
    private int MAX = 260;
    private int MAX_DEFAULT = 260;
    private int MAX_TWITTER = 140;
    private int MAX_TWITTER_WITH_IMAGE = 117;

    /**
     * The feed being replied to or edited, parsed from the "feedObject" extra. It is null for new
     * posts, and every REPLY or EDIT branch checks it for null first.
     */
    private JSONObject feedObject;
    private Constants.FeedAction feedAction;
    private Constants.Share shareType;
    private RoundedImageView profilePic;
    /**
     * groupType and rawId come from the "group_type" and "row_id" extras and are passed to
     * SocialStreamAPI.manageFeed. imagePath is the chosen or supplied image; null or empty means
     * no image, which changes the limit, the Done rules, the crouton points and the upload path.
     */
    private String groupType, rawId, imagePath;

    /**
     * Created lazily by showProgressDialog and reused for both feed posting and Flickr upload.
     */
    protected ProgressDialog pd;
    /**
     * Preference keys that remember the user's last on/off choice for each network across
     * launches. onResume and the login callbacks read them to restore the selection.
     */
    public static final String SHARE_VIA_TWITTER = "share_via_twitter";
    public static final String SHARE_VIA_FLICKR = "share_via_flickr";
    public static final String SHARE_VIA_LINKEDIN = "share_via_linkedin";
    public static final String SHARE_VIA_FACEBOOK = "share_via_facebook";
    /**
     * Id of the tweet being answered, or -1 when none, which is the default in handleIntentExtras.
     */
    private long replyTo;
    private boolean isfromTwitterModule;
    private UploadPhotoTask taskUpload;
    /**
     * Pixel size of the square preview, taken from a dimension resource. It is used both for
     * decoding in setImage and for the photo chooser's preview size.
     */
    private int size;
    /**
     * Feature id from the intent, defaulting to 39 in handleIntentExtras. isSocialShareDoneEnable
     * counts the stream itself as a posting target only when this equals 39.
     */
    private int featureId;

    /**
     * Launching Activity stored by the factory methods and cleared in onDestroy when this screen
     * finishes. It is the Activity handed to CroutonUtil for bonus points.
     */
    public static Activity callingActivity;

    /**
     * Passes an empty path, so the isEmpty check below adds no ARG_BITMAP_PATH and no preview is
     * shown.
     */
    public static Intent getSocialShareIntent(Context context, String message) {
        return getSocialShareIntent(context, message, "");
    }

    /**
     * Writes the bitmap to storage first so only a file path, not the bitmap, travels in the
     * Intent.
     */
    public static Intent getSocialShareIntent(Context context, String message, Bitmap defaultBitmap) {
        return getSocialShareIntent(context, message,
                CommonUtil.saveImageInSdCard(defaultBitmap, DEFAULT_SHAER_IMAGE_NAME));
    }

    public static Intent getSocialShareIntent(Context context, String message,
                                              String bitmapPath) {
        // The context must be an Activity, or this cast throws ClassCastException.
        callingActivity = (Activity) context;
        Intent intent = new Intent(context, SocialStreamNewPostActivity.class);
        intent.putExtra(ARG_MESSAGE, message);
        intent.putExtra("isSocialShare", true);
        // The image extra is added only for a non-empty path, because setImage treats the mere
        // presence of the key as "an image was supplied".
        if (!TextUtils.isEmpty(bitmapPath)) {
            intent.putExtra(ARG_BITMAP_PATH, bitmapPath);
        }
        // Every factory stores the FeedAction under "a"; handleIntentExtras reads it back as
        // feedAction.
        intent.putExtra("a", Constants.FeedAction.ADD);
        return intent;
    }

    public static Intent getNewTwittIntent(Context context, String hashTag, long statusId) {
        callingActivity = (Activity) context;
        Intent intent = new Intent(context, SocialStreamNewPostActivity.class);
        intent.putExtra(ARG_MESSAGE, hashTag);
        // When sharing is enabled for feature 14 the share panel is shown; otherwise the message
        // still prefills, but isSocialShare is false.
        if (CommonsDAO.isHasSharing(14)) {
            intent.putExtra("isSocialShare", true);
        } else {
            intent.putExtra(ARG_MESSAGE, hashTag);
            intent.putExtra("isSocialShare", false);
        }

        intent.putExtra("a", Constants.FeedAction.ADD);
        // Marks the launch as coming from the tweet module. setValues then prefills the text and
        // selects the Twitter button according to login state, and AddFeedTask posts to the
        // networks even without isSocialShare.
        intent.putExtra(Constants.Twitter.ARG_IS_NEW_TWEET, true);
        intent.putExtra("feature_id", 14);
        // Only a real status id is stored; -1 is left out because handleIntentExtras already
        // defaults replyTo to -1.
        if (statusId != -1) {
            intent.putExtra("replyTo", statusId);
        }
        return intent;
    }

    /**
     * Unlike the other factories this one does not set callingActivity. The ComposeMessage share
     * type makes AddFeedTask return the typed text in the result intent.
     */
    public static Intent getComposeMessageIntent(Context context) {
        Intent intent = new Intent(context, SocialStreamNewPostActivity.class);
        intent.putExtra("sharetype", Constants.Share.ComposeMessage);
        intent.putExtra("a", Constants.FeedAction.ADD);
        return intent;
    }

    public static Intent getSocialStreamIntent(Context context, Constants.FeedAction action,
                                               JSONObject object, String topicId, String groupType, int featureId) {
        callingActivity = (Activity) context;
        Intent intent = new Intent(context, SocialStreamNewPostActivity.class);
        intent.putExtra("a", action);
        // The post term is prefilled only when sharing is on for this feature, and it is read only
        // when feature 14 is also present; otherwise the message is empty.
        if (CommonsDAO.isHasSharing(featureId)) {
            intent.putExtra("isSocialShare", true);
            String hashtag = "";
            if (CommonsDAO.hasFeature(14)) {
                hashtag = SocialSettings.getString(Constants.TWITTER_POST_TERM, EventEdgeApplication.EVENT_ID);
            }
            // A null setting becomes an empty string, so ARG_MESSAGE is never null for this
            // intent.
            if (hashtag == null) {
                hashtag = "";
            }
            intent.putExtra(ARG_MESSAGE, hashtag);
        }
        intent.putExtra("feature_id", featureId);
        // Adding "group_type" is what switches the screen into group-chat mode in
        // handleIntentExtras. row_id is read alongside it.
        if (groupType != null) {
            intent.putExtra("group_type", groupType);
        }
        if (topicId != null) {
            intent.putExtra("row_id", topicId);
        }
        // The JSON is passed as a string and parsed again in handleIntentExtras.
        if (object != null) {
            intent.putExtra("feedObject", object.toString());

        }

        return intent;
    }

    /**
     * The order of steps matters. The extras and static flags must be read before views are
     * configured, views must be found before listeners and values are set, and setImage runs last
     * because it uses the preview view and may show a permission prompt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.activity_close_translate_up);
        super.onCreate(savedInstanceState);
        // Applies the theme after super.onCreate but before setContentView in init, so the
        // inflated layout uses it.
        setTheme(com.artifex.mupdflib.R.style.AppBaseTheme);

        GraphicsUtil.setStatusBarColor(SocialStreamNewPostActivity.this, Color.GRAY);
        handleIntentExtras();
        init();
        findAllViews();
        setListeners();
        setValues();
        setImage();
    }

    /**
     * Fills the mode fields from the intent, then refreshes the static network and stream flags
     * from the per-event settings.
     */
    private void handleIntentExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Null when no "a" extra exists; every mode check compares against REPLY or EDIT,
                // so null behaves like a new post.
                feedAction = (Constants.FeedAction) getIntent().getSerializableExtra("a");
                if (bundle.containsKey("group_type")) {
                    groupType = bundle.getString("group_type");
                    rawId = bundle.getString("row_id");
                    isFromUserGroupChat = true;
                }

                String str = getIntent().getStringExtra("feedObject");
                if (!TextUtils.isEmpty(str)) {
                    feedObject = new JSONObject(str);
                }

                isSocialShare = getIntent().getBooleanExtra("isSocialShare", false);
                isfromTwitterModule = getIntent().getBooleanExtra(Constants.Twitter.ARG_IS_NEW_TWEET, false);
                replyTo = getIntent().getLongExtra("replyTo", -1);
                shareType = (Constants.Share) getIntent().getSerializableExtra("sharetype");
                // Defaults to 39 when the extra is missing, as with getSocialShareIntent and
                // getComposeMessageIntent.
                featureId = getIntent().getIntExtra("feature_id", 39);
            }

        } catch (JSONException e) {
            // A malformed feedObject string throws before the later extras are read.
            // isSocialShare, isfromTwitterModule, replyTo, shareType and featureId then keep their
            // field defaults (false, false, 0, null, 0), and feedObject stays null.
            e.printStackTrace();
        }

        //get social setting value
        FACEBOOK = SocialSettings.getBoolean("ss_facebook", EventEdgeApplication.EVENT_ID);
        // The four network flags are static and read fresh on each launch, so they always reflect
        // the latest settings for EventEdgeApplication.EVENT_ID.
        LINKEDIN = SocialSettings.getBoolean("ss_linkedin", EventEdgeApplication.EVENT_ID);
        FLICKR = SocialSettings.getBoolean("ss_flickr", EventEdgeApplication.EVENT_ID);
        TWITTER = SocialSettings.getBoolean("ss_twitter", EventEdgeApplication.EVENT_ID);
        // Group chat posts always go to the stream. For other posts the per-event setting decides,
        // and AddFeedTask skips the server entirely when it is false.
        if (isFromUserGroupChat) {
            ADD_TO_SOCIAL_STREAM = true;
        } else {
            ADD_TO_SOCIAL_STREAM = SocialSettings.getBoolean("ss_on_social_post", EventEdgeApplication.EVENT_ID);
        }

        // Copies the per-launch isSocialShare value into the static flag that setValues and
        // onResume consult.
        if (isSocialShare) {
            SHARE_FEED_WITH_SOCIAL_MEDIA = true;
        } else {
            SHARE_FEED_WITH_SOCIAL_MEDIA = false;
        }

    }

    /**
     * When false, AddFeedTask makes no stream request and reports status 200, so only network
     * sharing happens.
     */
    public static boolean ADD_TO_SOCIAL_STREAM;

    private void init() {
        setContentView(R.layout.social_feed_new_post);
        // getDimension returns pixels as a float, and the cast drops any fraction.
        size = (int) getResources().getDimension(R.dimen.social_share_preview_size);
    }

    private void findAllViews() {

        btnCancel = findViewById(R.id.btnSocialShareCancel);
        btnDone = findViewById(R.id.btnSocialShareDone);
        editPost = findViewById(R.id.et_msg);
        imgCancel = findViewById(R.id.imageCancel);
        imageSocialSharePreview = findViewById(R.id.imageSocialSharePreview);
        btnSocialSetting = findViewById(R.id.btnSocialSetting);

        btnFacebookShare = findViewById(R.id.btnFacebookShare);
        btnTwitterShare = findViewById(R.id.btnTwitterShare);
        btnLinkedInShare = findViewById(R.id.btnLinkedIn);
        btnFlickr = findViewById(R.id.btnFlickr);
        txtCharleft = findViewById(R.id.txt_charleft);
    }

    private void setListeners() {
        btnSocialSetting.setOnClickListener(this);
        btnFacebookShare.setOnClickListener(this);
        btnFlickr.setOnClickListener(this);
        btnLinkedInShare.setOnClickListener(this);
        btnTwitterShare.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        imageSocialSharePreview.setOnClickListener(this);
        editPost.addTextChangedListener(new TextWatcher() {


            // Counts the raw length including spaces. For example, "hi  " under MAX 260 shows
            // 256/260, while isSocialShareDoneEnable measures the trimmed text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.toString().length();
                updateCharLeft(MAX - length);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Assess <code>permission</code> to write data to the external storage.
     * When permission is missing, this may initiate a permission request if appropriate.
     *
     * @return {@code true} if permission is granted, {@code false} otherwise.
     */
    private boolean assertStoragePermission() {
        // Returns true only when the permission is already held. While a request is pending it
        // returns false, and the answer arrives later in onRequestPermissionsResult.
        boolean granted = false;
        if (ContextCompat.checkSelfPermission(SocialStreamNewPostActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Now permission is not granted, user can either:
            // 1. First time asked
            // 2. 'Never ask again' is checked, permission denied.
            // 3. Permission denied, no option.
            if (ActivityCompat.shouldShowRequestPermissionRationale(SocialStreamNewPostActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale dialog cannot be cancelled, so the system request is made only
                // when the user taps OK.
                new AlertDialog.Builder(this).setTitle(R.string.permission_required_title)
                        .setMessage(R.string.permission_required_storage_rationale)
                        .setPositiveButton(R.string.alert_btn_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(SocialStreamNewPostActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_STORAGE_PERMISSION);
                                    }
                                })
                        .setCancelable(false)
                        .create().show();

            } else {

                // 1. First time asked
                // 2. 'Never ask again' is checked, permission denied.
                ActivityCompat.requestPermissions(SocialStreamNewPostActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);

            }
        } else {
            granted = true;
        }
        return granted;
    }

    /**
     * Received onRequestPermissionResult from system.
     * <p>
     * If the storage permission has been granted, the preview image is loaded.
     * Otherwise, the user is told that the permission was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A request cancelled by the system can give an empty grantResults array, which the length
        // check below treats as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // On a grant, setImage is run again; it now passes assertStoragePermission and
                    // decodes the preview.
                    setImage();

                } else {

                    // No rationale after a denial means "never ask again" is active, so a dialog
                    // explains how to grant the permission in settings; otherwise a short toast is
                    // shown.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(SocialStreamNewPostActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // "Never ask again" is active.
                        new AlertDialog.Builder(this).setTitle(R.string.social_share_read_permission_denied_title)
                                .setMessage(getString(R.string.social_share_read_permission_denied_message)
                                        + getString(R.string.permission_grant_howto_hint, getString(R.string.app_name)))
                                .setPositiveButton(R.string.alert_btn_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                .setCancelable(false)
                                .create().show();
                    } else {
                        Toast.makeText(this, R.string.social_share_read_permission_denied_simple_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Assigns imagePath before the permission check. The supplied image therefore counts for
     * limits, Done and posting even while the preview still waits for the permission.
     */
    private void setImage() {
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey(ARG_BITMAP_PATH)) {
            imagePath = (bundle.getString(ARG_BITMAP_PATH));
            if (!assertStoragePermission()) {
                return;
            }
            // Decodes a size×size cropped copy for the preview only; the file at imagePath is left
            // as is.
            bitmap = ScalingUtilities.decodeFromFile(imagePath, size, size, ScalingUtilities.ScalingLogic.CROP);
            setPreviewBitmap(bitmap);
        }
    }

    /**
     * Sets up the screen once per launch: share-panel visibility, the helper fragments, network
     * button visibility, then the mode-specific layout for reply, edit or new post, and finally
     * the counter and Done state.
     */
    private void setValues() {
        if (isSocialShare) {
            findViewById(R.id.socialShare).setVisibility(View.VISIBLE);
        }

        // For a tweet launch the prefill happens here, and the new-post branch below may prefill
        // again from the same extra.
        if (isfromTwitterModule) {
            String message = getIntent().getExtras().getString(ARG_MESSAGE);
            if (!TextUtils.isEmpty(message)) {
                setDefaultMessage(message);
            }
            btnTwitterShare.setEnabled(true);

            if (TwitterAuthActivity.isLoggedIn()) {
                twitterSelected(true);
            } else {
                twitterSelected(false);
            }
        }

        // open facebook fragment for post image
        FacebookSocialFragment fragment = new FacebookSocialFragment();
        FragmentManager fm = getSupportFragmentManager();
        // The fragments are added under the tags that the getters below use. Each commit runs
        // asynchronously, so the getters return the fragments only after the transactions have
        // executed.
        fm.beginTransaction().replace(R.id.socialShareFacebook, fragment, "fb_social").commit();

        // choose photo fragment used for camera, images from device folder.
        ChoosePhotoFragment choosePhotoFragment = ChoosePhotoFragment.getInstance(Constants.UploadImage.mDstWidth,
                Constants.UploadImage.mDstHeight, size, size);

        fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.socialChoosePhotoFragment, choosePhotoFragment, "ChoosePhotoFragment").commit();

        fm.beginTransaction().replace(R.id.socialShareLinkedIn, new LinkedInFragment(), "LinkedInFragment").commit();

        // If any network is enabled for the event, buttons are shown per network when sharing is
        // on; otherwise every network button and the settings button are hidden.
        if (TWITTER || FACEBOOK || LINKEDIN || FLICKR) {

            if (SHARE_FEED_WITH_SOCIAL_MEDIA) {

                if (TWITTER) {
                    btnTwitterShare.setVisibility(View.VISIBLE);
                } else {
                    btnTwitterShare.setVisibility(View.GONE);
                }

                if (LINKEDIN) {
                    btnLinkedInShare.setVisibility(View.VISIBLE);
                } else {
                    btnLinkedInShare.setVisibility(View.GONE);
                }

                if (FACEBOOK) {
                    btnFacebookShare.setVisibility(View.VISIBLE);
                } else {
                    btnFacebookShare.setVisibility(View.GONE);
                }

                if (FLICKR) {
                    btnFlickr.setVisibility(View.VISIBLE);
                } else {
                    btnFlickr.setVisibility(View.GONE);
                }

            } else {
                // Hidden buttons are also deselected so nothing is posted through them. Twitter
                // keeps the selection set above for a tweet launch.
                btnLinkedInShare.setVisibility(View.GONE);
                btnFacebookShare.setVisibility(View.GONE);
                btnTwitterShare.setVisibility(View.GONE);
                btnFlickr.setVisibility(View.GONE);
                btnSocialSetting.setVisibility(View.GONE);

                btnLinkedInShare.setSelected(false);
                btnFacebookShare.setSelected(false);
                if (!isfromTwitterModule) {
                    btnTwitterShare.setSelected(false);
                }
                btnFlickr.setSelected(false);
            }
        } else {
            btnTwitterShare.setVisibility(View.GONE);
            btnFacebookShare.setVisibility(View.GONE);
            btnLinkedInShare.setVisibility(View.GONE);
            btnFlickr.setVisibility(View.GONE);
            btnSocialSetting.setVisibility(View.GONE);
        }


        // Reply mode shows the original feed as a header, hides the bottom bar, and prefills an
        // @mention of its author.
        if (feedObject != null && feedAction == Constants.FeedAction.REPLY) {//Show only in case of Reply options
            //show Header section
            txtTitle = findViewById(R.id.txtTitle);
            txtJobTitle = findViewById(R.id.txtSubTitle1);
            txtCompany = findViewById(R.id.txtSubTitle2);
            txtFeed = findViewById(R.id.txtDetail);
            txtDate = findViewById(R.id.txtDate);
            lytReply = findViewById(R.id.lytReply);
            imgReport = findViewById(R.id.iv_report);
            imgLike = findViewById(R.id.iv_favourite);
            media = findViewById(R.id.imgPhoto);
            profilePic = findViewById(R.id.iv_userPic);

            lytReply.setVisibility(View.GONE);
            imgReport.setVisibility(View.GONE);
            imgLike.setVisibility(View.GONE);

            // optString returns the text "null" for a JSON null, so that value is skipped as well.
            if (!TextUtils.isEmpty(feedObject.optString("usr_nm")) && !feedObject.optString("usr_nm").equalsIgnoreCase("null")) {
                txtTitle.setText(feedObject.optString("usr_nm"));
            }
            txtJobTitle.setText(feedObject.optString("job_title"));
            txtCompany.setText(feedObject.optString("company"));
            StringBuffer stringBuffer = new StringBuffer();
            String replyProfielName = null;

            // A p_profile_id of 0 takes the reply prefix from admin_nm. Otherwise the name is
            // looked up in SocailStreamActivity.profileHashMap, and if it is absent no prefix is
            // added.
            if (feedObject.optInt("p_profile_id") == 0) {
                replyProfielName = getString(R.string.ss_re) + feedObject.optString("admin_nm");
                stringBuffer.append(replyProfielName);
                stringBuffer.append(" ");
            } else if (SocailStreamActivity.profileHashMap != null && SocailStreamActivity.profileHashMap.size() > 0) {
                if (SocailStreamActivity.profileHashMap.containsKey(feedObject.optInt("p_profile_id")) && !TextUtils.isEmpty(SocailStreamActivity.profileHashMap.get(feedObject.optInt("p_profile_id")))) {
                    replyProfielName = getString(R.string.ss_re) + SocailStreamActivity.profileHashMap.get(feedObject.optInt("p_profile_id"));
                    stringBuffer.append(replyProfielName);
                    stringBuffer.append(" ");
                }

            }


            if (!TextUtils.isEmpty(feedObject.optString("ts"))) {
                txtDate.setVisibility(View.VISIBLE);
                // ts is in seconds, so it is multiplied by 1000 for Date; for example, ts 1500
                // becomes 1,500,000 ms.
                txtDate.setText(DateUtil.getFeedTimeString(this, new Date(feedObject.optLong("ts") * 1000), DateUtil2.getFeedDisplayDate()));
            }

            if (!TextUtils.isEmpty(feedObject.optString("feed"))) {
                stringBuffer.append(feedObject.optString("feed"));
            }

            // The spans cover only the prefix. If the prefix is 9 characters, characters 0 to 8
            // are bold, followed by the space and the feed text.
            if (!TextUtils.isEmpty(replyProfielName)) {//If Feed Is reply

                Spannable wordtoSpan = new SpannableString(stringBuffer.toString());
                wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, replyProfielName.length(), 0);
                wordtoSpan.setSpan(new BackgroundColorSpan(0xFCFCFC), 0, replyProfielName.length(), 0);
                txtFeed.setText(wordtoSpan);

            } else {
                txtFeed.setText(feedObject.optString("feed"));
            }

            if (!TextUtils.isEmpty(feedObject.optString("pic"))) {
                EventEdgeApplication.mImageLoader.get(UrlUtil.EE_BASE_URL + getString(R.string.profile_image_path) + feedObject.optString("pic"), profilePic);
            } else {
                // usr_id "0" shows the launcher icon; every other user without a picture gets
                // default_people.
                profilePic.setImageResource(R.drawable.default_people);

                if (feedObject.optString("usr_id").equalsIgnoreCase("0")) {
                    profilePic.setImageResource(R.drawable.app_launcher_flat);
                } else {
                    profilePic.setImageResource(R.drawable.default_people);
                }
            }


            // The media image loads with the speakerstandard drawable as its placeholder, and the
            // view is hidden when there is no media.
            if (!TextUtils.isEmpty(feedObject.optString("media"))) {//If has any Media 
                media.setVisibility(View.VISIBLE);
                EventEdgeApplication.mImageLoader.get(UrlUtil.EE_BASE_URL + getString(R.string.social_stream_media_path) + feedObject.optString("media"), media, getResources().getDrawable(R.drawable.speakerstandard));
            } else {//If Does Not has Media 
                media.setVisibility(View.GONE);
            }

            txtFeed.setMovementMethod(new ScrollingMovementMethod());
            // Links are gathered from the feed text alone, without the prefix added above.
            txtFeed.gatherLinksForText(feedObject.optString("feed"));

            //hide bottom section
            findViewById(R.id.bottomBar).setVisibility(View.GONE);

            //set UserName on editText
            String userName = feedObject.optString("usr_nm");
            // Builds the mention by joining the name's space-separated parts with underscores.
            // "Ann Lee Ray" becomes "@Ann_Lee_Ray", and a double space yields an empty part, so
            // "Ann  Lee" becomes "@Ann__Lee". validateAndRequestForPost rebuilds the same string
            // to strip it.
            if (!TextUtils.isEmpty(userName)) {

                String[] arr = userName.split(" ");
                if (arr != null && arr.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(arr[0]);

                    if (arr.length > 1) {
                        for (int i = 1; i < arr.length; i++) {
                            builder.append("_").append(arr[i]);
                        }
                    }

                    setDefaultMessage("@" + builder.toString());
                }
            }

            ((ScrollView) findViewById(R.id.detailScrollView)).getLayoutParams().height = DeviceUtil.getScreenHeight(this) / 2;
        } else if (feedObject != null && feedAction == Constants.FeedAction.EDIT) {
            //hide feed section
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Edit mode prefills the existing text. Existing media is shown in the preview with
            // the cancel icon so the user can remove it.
            setDefaultMessage(feedObject.optString("feed"));

            //set media
            if (!TextUtils.isEmpty(feedObject.optString("media"))) {
                EventEdgeApplication.mImageLoader.get(UrlUtil.EE_BASE_URL + getString(R.string.social_stream_media_path) + feedObject.optString("media"), imageSocialSharePreview, getResources().getDrawable(R.drawable.speakerstandard));
                imgCancel.setVisibility(View.VISIBLE);
            }
            ((ScrollView) findViewById(R.id.detailScrollView)).setVisibility(View.GONE);

        } else {
            // For a new post, group chat always starts empty; otherwise the message extra is used,
            // or the post term when feature 14 is present.
            String message = getIntent().getExtras().getString(ARG_MESSAGE);
            if (!TextUtils.isEmpty(message)) {
                if (isFromUserGroupChat) {
                    setDefaultMessage(null);
                } else {
                    setDefaultMessage(message);
                }
            } else {
                String hashtag = "";
                if (CommonsDAO.hasFeature(14)) {
                    hashtag = SocialSettings.getString(Constants.TWITTER_POST_TERM, EventEdgeApplication.EVENT_ID);
                }
                if (!TextUtils.isEmpty(hashtag)) {
                    setDefaultMessage(hashtag);
                }
                if (isFromUserGroupChat) {
                    setDefaultMessage(null);
                }
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            ((ScrollView) findViewById(R.id.detailScrollView)).setVisibility(View.GONE);
            // Hides the reply header area, which a new post does not use.
            findViewById(R.id.postLayout).setVisibility(View.GONE);
        }
        // Runs after the prefill, which adds a trailing space. A prefill of "#tag" gives "#tag "
        // of length 5, so the counter shows 255/260.
        updateCharLeft(MAX - editPost.getText().toString().length());

        // Places the cursor after the prefilled text so typing continues it.
        editPost.setSelection(editPost.getText().toString().length());
        isSocialShareDoneEnable();
    }

    private void setDefaultMessage(String message) {

        if (TextUtils.isEmpty(message)) {
            editPost.setText("");
            return;
        }

        // Returns the whole match including the leading @ or #, so the link becomes the prefix
        // plus "@name" or "#tag".
        Linkify.TransformFilter filter = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(final Matcher match, String url) {
                return match.group();
            }
        };

        editPost.setText(message + " ");
        editPost.setSelection(editPost.getText().toString().length());
        /**
         * Add clickable link in message
         */
        // Linkify mention like @abc message
        Pattern mentionPattern = Pattern.compile("@([A-Za-z0-9_-]+)");
        Linkify.addLinks(editPost, mentionPattern, getString(R.string.linkify_twitter_main), null, filter);

        // Linkify hash-tag like #abcfgh message
        Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_-]+)");
        Linkify.addLinks(editPost, hashtagPattern, getString(R.string.linkify_twitter_search), null, filter);
    }

    /**
     * cnt can be negative once the text exceeds the limit. For example, 270 characters under MAX
     * 260 shows "-10/260" in red. Each call also re-evaluates the Done button.
     */
    private void updateCharLeft(int cnt) {
        txtCharleft.setText(cnt + "/" + MAX);
        isSocialShareDoneEnable();
        if (cnt <= 20) {
            txtCharleft.setTextColor(Color.RED);
        } else {
            txtCharleft.setTextColor(Color.GRAY);
        }
    }

    /**
     * These getters return null until the fragment transactions from setValues have executed;
     * every caller checks for null.
     */
    private FacebookSocialFragment getFacebookSocialFragment() {
        return (FacebookSocialFragment) getSupportFragmentManager().findFragmentByTag("fb_social");
    }

    private LinkedInFragment getLinkedInFragement() {
        return (LinkedInFragment) getSupportFragmentManager().findFragmentByTag("LinkedInFragment");
    }

    private ChoosePhotoFragment getChoosePhotoFragment() {
        return (ChoosePhotoFragment) getSupportFragmentManager().findFragmentByTag("ChoosePhotoFragment");
    }

    /**
     * A null bitmap is ignored, so a failed decode leaves the placeholder and the hidden cancel
     * icon.
     */
    private void setPreviewBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            imageSocialSharePreview.setImageBitmap(bitmap);
            imageSocialSharePreview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.photo_load));
            imgCancel.setVisibility(View.VISIBLE);
            imgCancel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.photo_load));
        }
    }

    /**
     * imagePath is set before onTwitterSelection so the limit sees the new image. With Twitter
     * selected, MAX drops from 140 to 117.
     */
    @Override
    public void onImageSelect(Bitmap preview, String savedPath) {
        this.imagePath = savedPath;
        setPreviewBitmap(preview);
        onTwitterSelection();
        isSocialShareDoneEnable();
    }

    /**
     * The keyboard is hidden on every pause, including while a login or picker screen is open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideKeyBoard();
        // noAnimation is set before opening a login or the photo picker, so pausing does not play
        // the closing transition. It is cleared after each pause.
        if (!noAnimation) {
            overridePendingTransition(R.anim.activity_open_translate_bottom, R.anim.slide_out_to_bottom);
        }
        noAnimation = false;

    }

    private boolean noAnimation;

    /**
     * The static reference is cleared only when finishing, so a configuration change keeps it for
     * the new instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            callingActivity = null;
        }
    }

    /**
     * Any failure while hiding the keyboard is only printed and does not stop the pause or the
     * post.
     */
    private void hideKeyBoard() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(editPost.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The condition reduces to isSocialShare or SHARE_FEED_WITH_SOCIAL_MEDIA. When logged in, the
     * remembered preference can select a network but never clears it; when logged out, the network
     * is always deselected. Twitter additionally needs the TWITTER flag. This also runs when
     * returning from the login screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isSocialShare || (!isSocialShare && SHARE_FEED_WITH_SOCIAL_MEDIA)) {

            if (CommonUtil.isFlickrLogin()) {
                if (SharedPreferenceUtil.getBoolean(SHARE_VIA_FLICKR, false)) {
                    flickrSelected(true);
                }
            } else {
                flickrSelected(false);
            }

            if (CommonUtil.isLinkedInLogin()) {
                if (SharedPreferenceUtil.getBoolean(SHARE_VIA_LINKEDIN, false)) {
                    linkedInSelected(true);
                }
            } else {
                linkedInSelected(false);
            }

            if (TwitterAuthActivity.isLoggedIn()) {
                if (SharedPreferenceUtil.getBoolean(SHARE_VIA_TWITTER, false) && TWITTER) {
                    twitterSelected(true);
                }
            } else {
                twitterSelected(false);
            }

            if (CommonUtil.isFacebookLoggedIn()) {
                if (SharedPreferenceUtil.getBoolean(SHARE_VIA_FACEBOOK, false)) {
                    facebookSelected(true);
                }
            } else {
                facebookSelected(false);
            }
        }
        isSocialShareDoneEnable();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnFacebookShare:

                FacebookSocialFragment fragment = getFacebookSocialFragment();
                // Saves the intended new state, the opposite of the current one, before any login.
                // A later onFacebookLogin reads this saved true and selects the button.
                SharedPreferenceUtil.putValue(SHARE_VIA_FACEBOOK, !btnFacebookShare.isSelected());
                SharedPreferenceUtil.save();
                if (fragment != null) {
                    noAnimation = true;
                    // With a session and publish permission the button simply toggles. Otherwise
                    // login starts, and noAnimation stops the close transition while the login
                    // screen covers this one.
                    if (fragment.isLoggedIn() && fragment.hasPublishPermission()) {
                        facebookSelected(!btnFacebookShare.isSelected());
                    } else {
                        if (NetworkUtil.isOnline(this)) {
                            fragment.doLogin();
                        } else {
                            Toast.makeText(this, R.string.err_msg_no_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                isSocialShareDoneEnable();
                break;

            case R.id.btnFlickr:

                // Without a Flickr login the auth screen opens and onActivityResult finishes the
                // selection. With a login the button toggles here directly, which leaves MAX
                // unchanged because only Twitter affects it.
                SharedPreferenceUtil.putValue(SHARE_VIA_FLICKR, !btnFlickr.isSelected());
                SharedPreferenceUtil.save();
                if (!CommonUtil.isFlickrLogin()) {
                    if (NetworkUtil.isOnline(this)) {
                        Intent i = new Intent(this, FlickrAuthActivity.class);
                        startActivityForResult(i, REQ_FLICKR_CODE);
                    } else {
                        Toast.makeText(this, R.string.err_msg_no_internet, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (btnFlickr.isSelected()) {
                        btnFlickr.setSelected(false);
                        btnFlickr.setImageDrawable(getResources().getDrawable(R.drawable.flickr_grey));
                    } else {
                        btnFlickr.setSelected(true);
                        btnFlickr.setImageDrawable(getResources().getDrawable(R.drawable.flickr_colored));
                    }
                }
                isSocialShareDoneEnable();
                break;

            case R.id.btnLinkedIn:

                // The try around the LinkedIn handling catches only Resources.NotFoundException.
                try {
                    SharedPreferenceUtil.putValue(SHARE_VIA_LINKEDIN, !btnLinkedInShare.isSelected());
                    SharedPreferenceUtil.save();
                    LinkedInFragment l_fragment = getLinkedInFragement();

                    // Without a LinkedIn login the fragment's login starts and onLinkedInLogin
                    // applies the result; otherwise the selection toggles.
                    if (!CommonUtil.isLinkedInLogin()) {
                        if (l_fragment != null) {
                            noAnimation = true;
                            if (NetworkUtil.isOnline(this)) {
                                l_fragment.doLogin();
                            } else {
                                Toast.makeText(this, R.string.err_msg_no_internet, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        linkedInSelected(!btnLinkedInShare.isSelected());
                    }
                    isSocialShareDoneEnable();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;

            // On return, onActivityResult re-applies the Twitter selection from the login state.
            case R.id.btnSocialSetting: {
                Intent intent = new Intent(this, SocialSettingActivity.class);
                startActivityForResult(intent, REQ_SETTING);
                break;
            }

            case R.id.btnSocialShareCancel:

                finish();
                break;

            case R.id.btnSocialShareDone:

                // Posting needs a connection; offline, only a toast is shown and nothing is
                // submitted.
                if (!NetworkUtil.isOnline(this)) {
                    Toast.makeText(this, R.string.err_msg_no_internet, Toast.LENGTH_SHORT).show();
                } else {
                    validateAndRequestForPost();
                }

                break;

            case R.id.btnTwitterShare:

                // As with the other networks, the intended state is stored before the login check.
                SharedPreferenceUtil.putValue(SHARE_VIA_TWITTER, !btnTwitterShare.isSelected());
                SharedPreferenceUtil.save();

                if (!TwitterAuthActivity.isLoggedIn()) {
                    if (NetworkUtil.isOnline(this)) {
                        Intent i = new Intent(this, TwitterAuthActivity.class);
                        startActivityForResult(i, REQ_TWITTER_CODE);
                    } else {
                        Toast.makeText(this, R.string.err_msg_no_internet, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    twitterSelected(!btnTwitterShare.isSelected());
                }
                isSocialShareDoneEnable();
                break;

            // In edit mode the existing media name is blanked, so AddFeedTask sends "" and the
            // empty checks no longer count old media. Removing the image with Twitter selected
            // raises MAX from 117 to 140.
            case R.id.imageCancel:

                //set media as null
                if (feedAction == Constants.FeedAction.EDIT && feedObject != null && feedObject.has("media")) {
                    try {
                        feedObject.put("media", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                imgCancel.setVisibility(View.GONE);
                imagePath = null;
                imageSocialSharePreview.setImageResource(R.drawable.social_share_choose_photo);
                onTwitterSelection();
                isSocialShareDoneEnable();
                break;

            // The picker's result comes back through onImageSelect.
            case R.id.imageSocialSharePreview:
                ChoosePhotoFragment choosePhotoFragment = getChoosePhotoFragment();
                if (choosePhotoFragment != null) {
                    noAnimation = true;
                    choosePhotoFragment.chooseNewPhoto(this);
                }
                break;

        }
    }


    /**
     * Runs only online, from Done. It checks the Flickr photo rule, derives the text to post,
     * checks emptiness, starts AddFeedTask and awards crouton points.
     */
    private void validateAndRequestForPost() {
        // Flickr posts need a photo, so an image-less Flickr selection stops here with a toast.
        if (btnFlickr.isSelected() && TextUtils.isEmpty(imagePath)) {
            showMessage(R.string.photo_empty);
        } else {

            String strMessage;
            // In a reply, the prefilled mention is removed from the posted text. "@Ann_Lee thanks"
            // becomes "thanks", and "@Ann_Lee" alone becomes "", which then fails the empty check
            // unless an image is attached.
            if (feedObject != null && feedAction == Constants.FeedAction.REPLY) {
                if (!TextUtils.isEmpty(editPost.getText().toString().trim())) {

                    String userName = feedObject.optString("usr_nm");
                    if (!TextUtils.isEmpty(userName)) {

                        String[] arr = userName.split(" ");
                        if (arr != null && arr.length > 0) {
                            StringBuilder builder = new StringBuilder();
                            builder.append(arr[0]);

                            if (arr.length > 1) {
                                for (int i = 1; i < arr.length; i++) {
                                    builder.append("_").append(arr[i]);
                                }
                            }

                            String defultMessage = "@" + builder.toString();
                            String msg = editPost.getText().toString().trim();

                            // Strip the prefilled mention of the replied user from the message.
                            if (!TextUtils.isEmpty(defultMessage) && !TextUtils.isEmpty(msg) && msg.startsWith(defultMessage)) {

                                strMessage = msg.substring(defultMessage.length()).trim();
                            } else {
                                strMessage = msg;
                            }
                        } else {
                            strMessage = editPost.getText().toString().trim();
                        }
                    } else {
                        strMessage = editPost.getText().toString().trim();
                    }
                } else {
                    strMessage = editPost.getText().toString().trim();
                }
            } else {
                strMessage = editPost.getText().toString().trim();
            }

            // In edit mode, existing media counts as content, so a post with an image only and no
            // text is still accepted.
            if (feedObject != null && feedAction == Constants.FeedAction.EDIT) {
                if (TextUtils.isEmpty(feedObject.optString("media")) && TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(strMessage)) {
                    showMessage(R.string.empty_msg);
                    return;
                }
            } else if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(strMessage)) {
                showMessage(R.string.empty_msg);
                return;
            }

            //hide keyboard
            hideKeyBoard();

            //Submit for posting feed
            AddFeedTask task = new AddFeedTask(feedAction, strMessage, feedObject != null ? feedObject.optInt("id") : 0);
            // parentId is the feed's id for a reply or edit and 0 for a new post.
            task.execute();

            // ------------------------------------------------------------------------------------
            // Trigger crouton
            if (getActivityForCrouton() != null && CommonsDAO.hasFeature(39) && rawId == null) {
                CroutonUtil.consumeBonusPoints(getActivityForCrouton(), TextUtils.isEmpty(imagePath) ? 1 : 3,
                        editPost.getText().toString().trim(), CroutonUtil.RuleMatch.Contains);
            } else if (getActivityForCrouton() != null && CommonsDAO.hasFeature(46)) {
                CroutonUtil.consumeBonusPoints(getActivityForCrouton(), !TextUtils.isEmpty(imagePath) ? 3 : 1,
                        editPost.getText().toString().trim(), CroutonUtil.RuleMatch.Contains);
            }
            // ---- [END] Trigger crouton ---------------------------------------------------------
        }
    }

    /**
     * Set by every factory method except getComposeMessageIntent. That one keeps whatever an
     * earlier launch stored, which is null once that launch has finished.
     */
    private Activity getActivityForCrouton() {
        return callingActivity;
    }


    /**
     * Called from AddFeedTask.doInBackground, so it runs on the background thread. Only the
     * Facebook call is moved to the UI thread, after the photo is decoded here. Every network
     * receives the full editor text, not the mention-stripped message.
     */
    private void postMessageOnSocials() {
        hideKeyBoard();

        if (btnFacebookShare.isSelected()) {
            final FacebookSocialFragment fragment = getFacebookSocialFragment();
            if (fragment != null) {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(imagePath)) {
                    bitmap = BitmapFactory.decodeFile(imagePath);
                }

                final Bitmap bitmap1 = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FlurryAgent.logEvent("SSPostOnFacebook");
                        AnalyticsUtil.logEvent("SSPostOnFacebook");
                        if (bitmap1 != null) {
                            fragment.postPhoto(bitmap1, editPost.getText().toString().trim());
                        } else {
                            fragment.postStatusUpdate(editPost.getText().toString().trim());
                        }
                    }
                });

            }
        }

        if (btnTwitterShare.isSelected()) {
            postOnTwitter();
        }

        if (btnLinkedInShare.isSelected()) {
            LinkedInFragment fragment = getLinkedInFragement();
            if (fragment != null) {
                FlurryAgent.logEvent("SSPostOnLinkedIn");
                AnalyticsUtil.logEvent("SSPostOnLinkedIn");
                fragment.share(editPost.getText().toString().trim());
            }
        }

        if (btnFlickr.isSelected()) {
            // postOnFlickr does nothing without both a token and an image.
            postOnFlickr(FlickrUtil.getOAuthToken(this), editPost.getText().toString().trim(), "");
        }
    }

    /**
     * Posts in one of three ways. A reply without an image sends the untrimmed text with replyTo.
     * A non-reply without an image sends only when the trimmed text is non-empty. With an image
     * the file is attached and replyTo is passed, even when it is -1. Results are only printed.
     */
    private void postOnTwitter() {
        if (TwitterAuthActivity.isLoggedIn()) {
            FlurryAgent.logEvent("SSPostOnTwitter");
            AnalyticsUtil.logEvent("SSPostOnTwitter");
            try {
                if (TextUtils.isEmpty(imagePath)) {
                    if (replyTo != -1) {
                        TwitterAPI.uploadTweet(TwitterAuthActivity.getTwitterSession(), editPost.getText().toString(), null, replyTo, new Callback<Tweet>() {
                            @Override
                            public void success(com.twitter.sdk.android.core.Result<Tweet> result) {
                                System.out.println("Tweet sent");
                            }

                            @Override
                            public void failure(TwitterException exception) {
                                System.out.println("Tweet posting fail");
                            }
                        });
                    } else if (!TextUtils.isEmpty(editPost.getText().toString().trim())) {
                        TwitterAPI.uploadTweet(TwitterAuthActivity.getTwitterSession(), editPost.getText().toString().trim(), null, new Callback<Tweet>() {
                            @Override
                            public void success(com.twitter.sdk.android.core.Result<Tweet> result) {
                                System.out.println("Tweet sent");
                            }

                            @Override
                            public void failure(TwitterException exception) {
                                System.out.println("Tweet posting fail");
                            }
                        });
                    }
                } else {
                    File file = new File(imagePath);
                    try {
                        TwitterAPI.uploadTweet(TwitterAuthActivity.getTwitterSession(), editPost.getText().toString(), file, replyTo, new Callback<Tweet>() {
                            @Override
                            public void success(com.twitter.sdk.android.core.Result<Tweet> result) {
                                System.out.println("Tweet sent");
                            }

                            @Override
                            public void failure(TwitterException exception) {
                                System.out.println("Tweet posting fail");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs the stream request off the UI thread, then the network shares, then reports back on the
     * UI thread and always finishes the activity.
     */
    private class AddFeedTask extends AsyncTask<Void, Void, Integer> {

        private Constants.FeedAction action;
        private String text;
        private int parentId;
        /**
         * The last server response, kept so onPostExecute can show its error in the snackbar.
         */
        private JSONObject response;

        public AddFeedTask(Constants.FeedAction action,
                           String text,
                           int parentId) {
            this.action = action;
            this.text = text;
            this.parentId = parentId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(R.string.msg_loading_while_posting);
            // Done is disabled before the work starts so a second tap cannot submit the post
            // twice.
            btnDone.setClickable(false);
            btnDone.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Starts at 404 so any path that never receives a server code counts as a failure in
            // onPostExecute.
            int status = 404;
            // If neither feature 39 nor 46 is present, no stream request is made and the result is
            // 200.
            if (CommonsDAO.hasFeature(39) ||
                    CommonsDAO.hasFeature(46)) {
                try {
                    if (ADD_TO_SOCIAL_STREAM) {


                        // With an image, the base64 upload comes first and the feed references the
                        // returned name. A non-200 upload code becomes the final status, and the
                        // feed is not posted. An empty base64 result posts the feed without an
                        // image.
                        if (!TextUtils.isEmpty(imagePath)) {


                            String image = CommonUtil.getBitmapInBase64(imagePath);
                            if (!TextUtils.isEmpty(image)) {


                                response = SocialStreamAPI
                                        .uploadMedia(image, parentId);

                                if (response != null) {

                                    status = response.optInt("code");
                                    if (status == 200) {
                                        String img = response.optString("name");

                                        response = SocialStreamAPI.manageFeed(
                                                action, text, parentId, img, rawId, groupType);
                                        if (response != null) {
                                            status = response.optInt("code");
                                        }

                                    }
                                }
                            } else {

                                response = SocialStreamAPI.manageFeed(
                                        action, text, parentId, null, rawId, groupType);
                                if (response != null) {
                                    status = response.optInt("code");
                                }

                            }

                        } else {


                            // An edit without a new image keeps the feed's current media name,
                            // which is "" if the user removed it with imageCancel.
                            if (feedAction == Constants.FeedAction.EDIT && feedObject.has("media")) {
                                response = SocialStreamAPI.manageFeed(
                                        action, text, parentId, feedObject.optString("media"), rawId, groupType);
                            } else {
                                response = SocialStreamAPI.manageFeed(
                                        action, text, parentId, null, rawId, groupType);
                            }

                            if (response != null) {
                                status = response.optInt("code");
                            }

                        }

                    } else if (!ADD_TO_SOCIAL_STREAM) {
                        status = 200;
                    }

                } catch (Exception ex) {
                    // An exception leaves status at its last value, for example 404 before any
                    // response or the upload code after one.
                    ex.printStackTrace();
                }
            } else {
                status = 200;
            }

            // The network shares run whatever the stream status is, still on this background
            // thread.
            if (isSocialShare || isfromTwitterModule) {
                postMessageOnSocials();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            stopProgressDialog();
            btnDone.setClickable(false);
            btnDone.setEnabled(false);
            // result is auto-unboxed, so this is a numeric comparison. On failure the snackbar is
            // built from response, which can still be null.
            if (result == 200) {
                showMessage(R.string.msg_feed_posted);
                setResult(RESULT_OK);

            } else {
                ErrorsDAO.showSnackbarError(SocialStreamNewPostActivity.this,
                        findViewById(R.id.mainContent), response);
            }

            // For ComposeMessage the typed text is returned with RESULT_OK after any status,
            // replacing the result set above.
            if (shareType == Constants.Share.ComposeMessage) {
                Intent intent = new Intent();
                intent.putExtra("message", editPost.getText().toString().trim());
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }


    private void showMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }


    public void showProgressDialog(int msg) {
        showProgressDialog(getString(msg));
    }

    /**
     * Can be called from any thread, because the dialog work is posted to the UI thread. One
     * dialog is reused and only its message changes.
     */
    public void showProgressDialog(final String msg) {
        if (isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pd == null) {
                    pd = new ProgressDialog(SocialStreamNewPostActivity.this);
                }
                pd.setMessage(msg);
                if (!pd.isShowing()) {
                    pd.show();
                }
            }
        });

    }

    /**
     * Dismisses without clearing pd, so the next showProgressDialog reuses the same dialog.
     */
    public void stopProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The button follows the real login state after the auth screen returns OK; a cancelled
        // login changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_TWITTER_CODE) {
            if (TwitterAuthActivity.isLoggedIn()) {
                twitterSelected(true);
            } else {
                twitterSelected(false);
            }
        }

        // Marks Flickr as logged in, then selects the button if the saved preference asks for it.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_FLICKR_CODE) {
            CommonUtil.saveIsFlickrLogin(true);
            if (CommonUtil.isFlickrLogin()) {
                if (SharedPreferenceUtil.getBoolean(SHARE_VIA_FLICKR, false)) {
                    flickrSelected(true);
                }
            } else {
                flickrSelected(false);
            }
        }

        if (resultCode == Activity.RESULT_OK && requestCode == REQ_SETTING) {
            if (TwitterAuthActivity.isLoggedIn()) {
                twitterSelected(true);
            } else {
                twitterSelected(false);
            }
        }
    }


    /**
     * Starts an upload only with a token and an image. The progress dialog is dismissed from the
     * task's onComplete callback.
     */
    private void postOnFlickr(OAuth oauth, String title, String desc) {
        if (oauth != null && !TextUtils.isEmpty(imagePath)) {
            FlurryAgent.logEvent("SSPostOnFlickr");
            AnalyticsUtil.logEvent("SSPostOnFlickr");
            showProgressDialog(getString(R.string.uploading_photo));
            File file = new File(imagePath);
            taskUpload = new UploadPhotoTask(file, title, desc);
            taskUpload.setOnUploadDone(new UploadPhotoTask.onUploadDone() {
                @Override
                public void onComplete() {
                    stopProgressDialog();
                }
            });
            taskUpload.execute(oauth);
        }

    }

    /**
     * The saved LinkedIn preference follows the login outcome. A failure deselects the button and
     * shows a toast.
     */
    @Override
    public void onLinkedInLogin(boolean isSuccess, String userID) {
        SharedPreferenceUtil.putValue(SHARE_VIA_LINKEDIN, isSuccess);
        SharedPreferenceUtil.save();

        if (!isSuccess) {
            linkedInSelected(false);
            Toast.makeText(SocialStreamNewPostActivity.this, R.string.error_linked_login_falied, Toast.LENGTH_SHORT).show();
        } else {
            linkedInSelected(true);
        }
        isSocialShareDoneEnable();
    }


    /**
     * Stores the login state. A success selects Facebook only if the user had asked for it; a
     * failure always deselects it.
     */
    @Override
    public void onFacebookLogin(boolean success) {
        CommonUtil.saveIsFacebookLogin(success);
        if (success) {
            if (SharedPreferenceUtil.getBoolean(SHARE_VIA_FACEBOOK, false)) {
                facebookSelected(true);
            }
        } else {
            facebookSelected(false);
        }
        isSocialShareDoneEnable();

    }

    /**
     * No action is taken when a Facebook post completes.
     */
    @Override
    public void onFacebookPostComplete(boolean success) {
    }

    /**
     * Decides whether Done is enabled. Over-limit text always disables it, and group or topic
     * posts otherwise always enable it. A standalone post needs a target: the stream
     * (ADD_TO_SOCIAL_STREAM with featureId 39) or a selected network. It also needs feature 39 or
     * a selected network, and then passes content checks. For example, stream only, no image and
     * empty text gives disabled; typing "hi" gives enabled.
     */
    private void isSocialShareDoneEnable() {
        int strLen = editPost.getText().toString().trim().length();

        // Uses the trimmed length, unlike the counter. 138 characters plus 5 trailing spaces under
        // MAX 140 shows "-3/140" in red, yet Done stays enabled.
        if (strLen > MAX) {
            setSocialShareDoneButton(false);
            return;
        }

        if (rawId == null && !isFromUserGroupChat) {
            if ((ADD_TO_SOCIAL_STREAM && featureId == 39) || btnFlickr.isSelected()
                    || btnFacebookShare.isSelected()
                    || btnLinkedInShare.isSelected() || btnTwitterShare.isSelected()) {

                if (CommonsDAO.hasFeature(39)
                        || btnFlickr.isSelected() || btnFacebookShare.isSelected()
                        || btnLinkedInShare.isSelected()
                        || btnTwitterShare.isSelected()) {

                    if (IMAGE_ONLY) {

                        // LinkedIn shares text only, so it needs some text whatever the image.
                        if (btnLinkedInShare.isSelected() && strLen <= 0) { //no photo for linked in
                            setSocialShareDoneButton(false);
                            return;
                        }

                        // With IMAGE_ONLY, a stream-only post with no text is disabled; with text
                        // within the limit it is enabled straight away.
                        if (!btnFacebookShare.isSelected() && !btnLinkedInShare.isSelected() &&
                                !btnTwitterShare.isSelected() && !btnFlickr.isSelected() && strLen <= 0) {
                            setSocialShareDoneButton(false);
                            return;
                        }

                        // Add to Social Stream Feeds or Facebook/Linked in/Twitter are share
                        // feeds when message is not empty.
                        if (!btnFacebookShare.isSelected() &&
                                !btnLinkedInShare.isSelected() &&
                                !btnTwitterShare.isSelected() &&
                                !btnFlickr.isSelected() && strLen > 0 &&
                                strLen <= MAX) {
                            setSocialShareDoneButton(true);
                            return;
                        }

                        if (strLen > MAX) {
                            setSocialShareDoneButton(false);
                            return;
                        }

                    } else {
                        // Flickr without an image still enables Done so that tapping it reaches
                        // the photo_empty message in validateAndRequestForPost.
                        if (btnFlickr.isSelected() && TextUtils.isEmpty(imagePath)) {
                            setSocialShareDoneButton(true);
                            return;
                        }

                        if (strLen > MAX) {
                            setSocialShareDoneButton(false);
                            return;
                        }

                        // Editing stays enabled unless the old media, the new image and the text
                        // are all empty.
                        if (feedObject != null && feedAction == Constants.FeedAction.EDIT) {
                            if (TextUtils.isEmpty(feedObject.optString("media")) && TextUtils.isEmpty(imagePath) && strLen <= 0) {
                                setSocialShareDoneButton(false);
                                return;
                            }

                            setSocialShareDoneButton(true);
                            return;
                        }

                        // A non-edit post needs text or an image.
                        if ((strLen <= 0 && TextUtils.isEmpty(imagePath))) {
                            setSocialShareDoneButton(false);
                            return;
                        }

                        if (btnLinkedInShare.isSelected() && strLen <= 0) { //no photo for linked in
                            setSocialShareDoneButton(false);
                            return;
                        }

                    }

                    // Reached when no rule above rejected the post.
                    setSocialShareDoneButton(true);

                    return;
                } else {
                    setSocialShareDoneButton(false);
                    return;
                }
            } else {
                setSocialShareDoneButton(false);
                return;
            }
        } else {
            //For group posts
            setSocialShareDoneButton(true);
            return;
        }


    }


    /**
     * Swaps the icon as well as the enabled state, so the disabled look matches.
     */
    private void setSocialShareDoneButton(boolean isEnable) {
        if (isEnable) {
            btnDone.setEnabled(true);
            btnDone.setImageResource(R.drawable.save_black);
        } else {
            btnDone.setEnabled(false);
            btnDone.setImageResource(R.drawable.save_black_disabled);
        }
    }

    /**
     * Updates the selection and icon, then recomputes MAX, which in turn refreshes the counter and
     * Done.
     */
    private void twitterSelected(boolean isSelected) {
        btnTwitterShare.setSelected(isSelected);
        if (isSelected) {
            btnTwitterShare.setImageResource(R.drawable.social_share_twitter_on);
        } else {
            btnTwitterShare.setImageResource(R.drawable.social_share_twitter);
        }
        onTwitterSelection();
    }

    /**
     * The limit depends only on Twitter and the image. Twitter with an image gives 117, Twitter
     * alone gives 140, and anything else gives 260. With Twitter on and 130 characters typed,
     * adding an image makes the counter read "-13/117".
     */
    private void onTwitterSelection() {

        if (btnTwitterShare.isSelected()) {
            if (!TextUtils.isEmpty(imagePath)) {
                MAX = MAX_TWITTER_WITH_IMAGE;
            } else {
                MAX = MAX_TWITTER;
            }
        } else {
            MAX = MAX_DEFAULT;
        }

        updateCharLeft(MAX - editPost.getText().toString().length());
    }

    /**
     * Calls onTwitterSelection only to refresh the counter and Done; MAX itself does not depend on
     * Facebook.
     */
    private void facebookSelected(boolean isSelected) {
        btnFacebookShare.setSelected(isSelected);
        if (isSelected) {
            btnFacebookShare.setImageResource(R.drawable.social_share_facebook_on);
        } else {
            btnFacebookShare.setImageResource(R.drawable.social_share_facebook);
        }
        onTwitterSelection();
    }

    /**
     * Same pattern as facebookSelected: the icon follows the selection, and the counter and Done
     * are recomputed.
     */
    private void linkedInSelected(boolean isSelected) {
        btnLinkedInShare.setSelected(isSelected);
        if (isSelected) {
            btnLinkedInShare.setImageResource(R.drawable.social_share_linked_in_on);
        } else {
            btnLinkedInShare.setImageResource(R.drawable.social_share_linked_in);
        }
        onTwitterSelection();
    }

    /**
     * Used by onResume and onActivityResult. The click handler sets the Flickr state directly
     * instead.
     */
    private void flickrSelected(boolean isSelected) {
        btnFlickr.setSelected(isSelected);
        if (isSelected) {
            btnFlickr.setImageResource(R.drawable.flickr_colored);
        } else {
            btnFlickr.setImageResource(R.drawable.flickr_grey);
        }
        onTwitterSelection();
    }

}
