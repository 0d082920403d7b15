/*
 * Builds a vertical list of custom field rows for one record, named by a feature id and a row id,
 * from locally stored definitions and values. onCreateView makes the empty container.
 * onActivityCreated reads the arguments, builds the image URL prefixes, adds the large text fields
 * and then the small fields, which become text rows, social buttons, images or rating bars. It
 * then starts a background fetch of rating data. Rating rows carry their row id and field id as
 * view tags, so later refreshes find them by tag after ratings are fetched or posted. A user's new
 * rating is posted in the background and the bars are redrawn from the stored values.
 */
package com.ralnevel.android.eventedge.schedule;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.speakers.ImageViewActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.ui.AutoLinkClickListener;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.LinkEnabledTextView;
import com.ralnevel.android.ui.TextLinkClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustomFieldsFragment extends BaseFragment {
    public static final String TAG = CustomFieldsFragment.class.getSimpleName();
    /**
     * Argument keys, written by getCustomFieldsFragment and read back in handleExtras.
     */
    private static final String ARG_FEATURE_ID = "feature_id";
    private static final String ARG_ROW_ID = "row_id";

    private int featureId;
    /**
     * Stays null when no arguments were set.
     */
    private String rowId = null;
    /**
     * Saved in onCreateView for the value loaders that run later from onActivityCreated.
     */
    private LayoutInflater inflater;
    /**
     * Prefixes for full and thumbnail images; an image field's value is appended to them.
     */
    private String imageUrl = null;
    private String imageUrlThumb = null;
    /**
     * Container for every row; hasChild and updateRateViews read its direct children.
     */
    private LinearLayout outLayout = null;

    /**
     * The ids travel in the arguments bundle rather than in fields, so they are read again
     * whenever the fragment is recreated.
     */
    public static CustomFieldsFragment getCustomFieldsFragment(int featureId, String rowId) {
        CustomFieldsFragment customFieldsFragment = new CustomFieldsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_FEATURE_ID, featureId);
        bundle.putString(ARG_ROW_ID, rowId);
        customFieldsFragment.setArguments(bundle);

        return customFieldsFragment;
    }

    /**
     * Opens the full-size image when a thumbnail is tapped.
     */
    private static class ImageClickListener implements View.OnClickListener {
        private String url;
        private Context context;

        ImageClickListener(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            context.startActivity(ImageViewActivity.getIntent(context, url));
        }
    }

    /**
     * The thumbnail is loaded from imageUrlThumb + value and a tap opens imageUrl + value; for
     * example, the value "a.jpg" is appended to both prefixes. A null or empty label hides the
     * title.
     */
    public static void addImageCustomField(final Context context, LayoutInflater inflater, LinearLayout outLayout,
                                           String label, String value, String imageUrlThumb, String imageUrl) {

        View smallAuxView = inflater.inflate(R.layout.info_image_item, null);
        NetworkImageView image = (NetworkImageView) smallAuxView.findViewById(R.id.customImage);
        CustomTextView title = (CustomTextView) smallAuxView.findViewById(R.id.txt_title);

        if (TextUtils.isEmpty(label)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(label);
        }

        image.setImageUrl(imageUrlThumb + value, EventEdgeApplication.mImageLoader);
        image.setOnClickListener(new ImageClickListener(context, imageUrl + value));
        outLayout.addView(smallAuxView);
    }

    /**
     * Types "21" to "24" become tappable social buttons; every other type becomes a title and
     * detail text row, with each part shown or hidden by the flags.
     */
    public static void addCustomField(final Context context, LayoutInflater inflater, LinearLayout outLayout, String type,
                                      String label, String value, boolean showLabel, boolean showValue) {

        // Types 21-24 are social profile links shown as buttons
        if (type.equals("21") || type.equals("22")
                || type.equals("24") || type.equals("23")) {

            // Inflated without a parent; its layout parameters are supplied when it is added
            // below.
            LinearLayout smallAuxView = (LinearLayout) inflater.inflate(R.layout.social_button_layout, null, false);
            ImageView socialIcon = (ImageView) smallAuxView.findViewById(R.id.socialIcon);

            switch (type) {
                case "21":
                    if (!value.startsWith("http://") && !value.startsWith("https://")) {
                        value = context.getString(R.string.facebook_profile_url, value);
                    }

                    socialIcon.setImageResource(R.drawable.social_button_facebook);
                    GraphicsUtil.setSelector(smallAuxView,
                            ContextCompat.getColor(context, R.color.social_button_background_facebook));
                    break;
                // LinkedIn values are used exactly as given, with no URL building.
                case "22":
                    socialIcon.setImageResource(R.drawable.social_button_linked_in);
                    GraphicsUtil.setSelector(smallAuxView,
                            ContextCompat.getColor(context, R.color.social_button_background_linkedin));
                    break;
                case "24":
                    if (!value.startsWith("http://") && !value.startsWith("https://")) {
                        value = context.getString(R.string.google_profile_url, value);
                    }

                    socialIcon.setImageResource(R.drawable.social_button_google);
                    GraphicsUtil.setSelector(smallAuxView,
                            ContextCompat.getColor(context, R.color.social_button_background_google));
                    break;
                case "23":
                    // A leading "@" is dropped before the handle is formatted, so "@name" and
                    // "name" give the same URL.
                    if (value.startsWith("@")) {
                        value = value.replaceFirst("@", "");
                        value = context.getString(R.string.twitter_handle_url, value);
                    } else if (!value.startsWith("http://") && !value.startsWith("https://")) {
                        value = context.getString(R.string.twitter_handle_url, value);
                    }

                    socialIcon.setImageResource(R.drawable.social_button_twitter);
                    GraphicsUtil.setSelector(smallAuxView,
                            ContextCompat.getColor(context, R.color.social_button_background_twitter));
                    break;
            }

            // The click listener receives only the label; the button's type and final URL are
            // stored as view tags under tag_type and tag_url just below.
            smallAuxView.setOnClickListener(new AutoLinkClickListener(context, null, label));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A bottom margin separates stacked social buttons.
            layoutParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.default_view_padding));

            smallAuxView.setTag(R.string.tag_type, type);
            smallAuxView.setTag(R.string.tag_url, value);

            outLayout.addView(smallAuxView, layoutParams);
        } else {
            View smallAuxView = inflater.inflate(R.layout.info_text_item, null);
            CustomTextView title = (CustomTextView) smallAuxView.findViewById(R.id.txt_title);
            CustomTextView detail = (CustomTextView) smallAuxView.findViewById(R.id.txt_detail);
            LinearLayout mainLayout = (LinearLayout) smallAuxView.findViewById(R.id.mainLayout);

            if (showLabel) {
                title.setText(label);
            } else {
                title.setVisibility(View.GONE);
            }

            if (showValue) {
                detail.setText(value);
            } else {
                detail.setVisibility(View.GONE);
            }

            // Type "1" rows get no tags and no click listener; setSmallValues passes "1" for image
            // labels whose image is hidden, so those rows cannot be tapped.
            if(!type.equals("1")) {
                mainLayout.setTag(R.string.tag_type,type);
                mainLayout.setTag(R.string.tag_url,value);
                mainLayout.setOnClickListener(new AutoLinkClickListener(context,null,label));
            }

            outLayout.addView(smallAuxView);
        }
    }

    /**
     * Only creates the empty container; rows are added in onActivityCreated, once getActivity()
     * can supply a context.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        outLayout = new LinearLayout(getActivity());
        outLayout.setOrientation(LinearLayout.VERTICAL);
        outLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return outLayout;
    }

    /**
     * Order matters: handleExtras must set featureId and rowId before the loaders query with them,
     * and the URL prefixes must exist before setSmallValues adds image fields. Large fields appear
     * above small ones because they are added first. The rating fetch starts last, so its refresh
     * finds the rating rows already in place.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        handleExtras();
        imageUrl = UrlUtil.EE_BASE_URL + getString(R.string.custom_image_url);
        imageUrlThumb = UrlUtil.EE_BASE_URL + getString(R.string.custom_image_url_thumb);
        setLargeValues();
        setSmallValues();
        new CheckRatedTask(getActivity()).execute(String.valueOf(featureId), rowId);
    }

    /**
     * Without arguments, featureId stays 0 and rowId stays null.
     */
    private void handleExtras() {
        if(getArguments() != null) {
            featureId = getArguments().getInt(ARG_FEATURE_ID);
            rowId = getArguments().getString(ARG_ROW_ID);
        }
    }

    /**
     * Loads the small field definitions for the feature, then fetches this row's values keyed by
     * small_field_id. It returns early when there are no definitions or the ids string is empty.
     * An exception stops the remaining fields, but rows already added stay.
     */
    private void setSmallValues() {
        CommonsDAO.CustomFields customFields = CommonsDAO.getSmallLable(featureId);
        ArrayList<CustomFieldVO> list = customFields.list;
        if (list != null && list.size() > 0) {
            try {
                String ids = customFields.ids;
                if (TextUtils.isEmpty(ids))
                    return;
                HashMap<String, String> infoArray = CommonsDAO.getSmallValueInfo(rowId, ids);
                Context context = getActivity();
                for (int i = 0; i < list.size(); i++) {
                    CustomFieldVO customFieldVO = list.get(i);

                    String type = customFieldVO.getFk_field_type_id();
                    String label = customFieldVO.getField_name();
                    boolean showLabel = customFieldVO.getShow_label().equalsIgnoreCase("Y");
                    boolean showValue = customFieldVO.getShow_value().equalsIgnoreCase("Y");

                    // Only fields that have a value entry are drawn as text, images or buttons. A
                    // field without an entry is drawn only when its type is "28", as a rating bar.
                    if (infoArray.get(customFieldVO.getSmall_field_id()) != null) {

                        String value = infoArray.get(customFieldVO.getSmall_field_id());

                        // A field whose value is hidden is still added for its label (an image
                        // field only when its label shows), even when the value is empty. A field whose value is shown is skipped when that
                        // value is empty.
                        if (!showValue) {
                            // Type "10" is an image field. With its value hidden the image is not
                            // loaded; only the label is shown, as a plain row, when it should be.
                            if (type.equals("10")) {
                                if (showLabel) {
                                    // Type "1" draws the label as a plain row with the value
                                    // hidden.
                                    addCustomField(context, inflater, outLayout, "1", label, value, true, false);
                                }
                            } else {
                                addCustomField(context, inflater, outLayout, type, label, value, showLabel, false);
                            }
                        } else if (!TextUtils.isEmpty(value)) {
                            if (type.equals("10")) {
                                // A hidden label is passed as null, which addImageCustomField
                                // treats as empty and hides the title.
                                addImageCustomField(
                                        context, inflater, outLayout, (showLabel) ? label : null, value,
                                        imageUrlThumb, imageUrl);
                            } else {
                                addCustomField(context, inflater, outLayout, type, label, value, showLabel, true);
                            }
                        }

                    } else if (type.equals("28")) {
                        // Rating values come from ScheduleDAO, not from the value map.
                        addRatingBar(inflater, outLayout, (showLabel) ? label : null,
                                customFieldVO.getSmall_field_id(), rowId, showLabel, showValue);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False before onCreateView and until at least one row has been added.
     */
    public boolean hasChild() {
        return outLayout != null && outLayout.getChildCount() > 0;
    }

    /**
     * For each large field definition, a text row is inflated whose detail text turns links into
     * tappable spans that open in WebViewActivityNew. A row is added only when its value is
     * non-empty and at least one of label or value is shown. For example, with a value "see site",
     * label flag "N" and value flag "Y", the count is 1 and the row shows the value alone. An
     * empty ids string still runs the value query here; only null skips it.
     */
    public void setLargeValues() {
        CommonsDAO.CustomFields customFields = CommonsDAO.getLargeLabelInfo(featureId);
        ArrayList<CustomFieldVO> largeList = customFields.list;
        if (largeList != null && largeList.size() > 0) {
            try {
                LinearLayout largelayout = outLayout;
                String ids = customFields.ids;
                if (ids != null) {
                    HashMap<String, String> infoArray = CommonsDAO.getLargeValueInfo(rowId, ids);
                    for (int i = 0; i < largeList.size(); i++) {
                        // Inflated before the value is checked and simply dropped when the row is
                        // not added.
                        View largeAuxView = inflater.inflate(R.layout.info_text_item, null);
                        CustomTextView title = (CustomTextView) largeAuxView.findViewById(R.id.txt_title);
                        LinkEnabledTextView detail = (LinkEnabledTextView) largeAuxView.findViewById(R.id.txt_detail);
                        detail.setAutoLinkMask(Linkify.ALL);
                        detail.setOnTextLinkClickListener(new TextLinkClickListener() {
                            @Override
                            public void onTextLinkClick(View textView, String clickedString) {
                                getActivity().startActivity(WebViewActivityNew.getIntent(getActivity(), clickedString, null, true));
                            }
                        });

                        CustomFieldVO customFieldVO = largeList.get(i);
                        String label = customFieldVO.getField_name();
                        String showLargeLabel = customFieldVO.getShow_label();
                        String showLargeValue = customFieldVO.getShow_value();

                        // Counts the visible parts; a count of 0 means both are hidden, and the
                        // row is not added.
                        int visibleViewCount = 0;
                        if (!TextUtils.isEmpty(infoArray.get(customFieldVO.getLarge_field_id()))) {
                            if (showLargeLabel.equalsIgnoreCase("Y")) {
                                visibleViewCount++;
                                title.setText(label);
                            } else {
                                title.setVisibility(View.GONE);
                            }
                            if (showLargeValue.equalsIgnoreCase("Y")) {
                                visibleViewCount++;
                                detail.setText(infoArray.get(customFieldVO.getLarge_field_id()));
                                // Run after setText so that links are collected from the new text.
                                detail.gatherLinksForText();
                            } else {
                                detail.setVisibility(View.GONE);
                            }

                            if (visibleViewCount > 0) {
                                largelayout.addView(largeAuxView);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds nothing when both label and value are hidden. It reads the user's own rating and the
     * average for this field and row from ScheduleDAO.
     */
    private void addRatingBar(LayoutInflater inflater, LinearLayout outLayout, String label,
                              String fk_small_field_id, String rowId, boolean showLabel, boolean showValue) {
        if (showLabel || showValue) {
            float myRating = ScheduleDAO.getMyRating(fk_small_field_id, rowId);
            float avgRating = ScheduleDAO.getAvgRating(fk_small_field_id, rowId);
            View rateView = inflater.inflate(R.layout.rating_dialog, null);
            if (showLabel) {
                if (TextUtils.isEmpty(label)) {
                    rateView.findViewById(R.id.txt_rate_label).setVisibility(View.GONE);
                } else {
                    CustomTextView rateTextView = (CustomTextView) rateView.findViewById(R.id.txt_rate_label);
                    rateTextView.setText(label);
                }
            } else {
                rateView.findViewById(R.id.txt_rate_label).setVisibility(View.GONE);
            }

            // With both bars set to GONE, later setLabel calls return early, so the bars stay
            // hidden through refreshes.
            if (!showValue) {
                rateView.findViewById(R.id.rating_bar).setVisibility(View.GONE);
                rateView.findViewById(R.id.rating_bar_red).setVisibility(View.GONE);
            } else {
                // setLabel treats any own rating that is not above 0 as no rating, and falls back
                // to the average or an empty bar.
                if (myRating == 0)
                    myRating = -1;
                setLabel(rateView, myRating, avgRating);
            }
            // updateRateViews finds rating rows by key_tag_id; the rating listeners read the field
            // id from key_tag_actionId on the rating bar's parent view.
            rateView.setTag(R.id.key_tag_id, rowId);
            rateView.setTag(R.id.key_tag_actionId, fk_small_field_id);
            outLayout.addView(rateView);
        }
    }

    /**
     * Scans only the direct children of outLayout and redraws those tagged with a row id from the
     * ratings now stored in ScheduleDAO. It is called after ratings are fetched and after a rating
     * is posted.
     */
    private void updateRateViews() {
        if (outLayout == null || outLayout.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < outLayout.getChildCount(); i++){
            if(outLayout.getChildAt(i).getTag(R.id.key_tag_id) != null) {
                String rowId = (String) outLayout.getChildAt(i).getTag(R.id.key_tag_id);
                String fkSmallFieldId = (String) outLayout.getChildAt(i).getTag(R.id.key_tag_actionId);
                setLabel(outLayout.getChildAt(i), ScheduleDAO.getMyRating(fkSmallFieldId, rowId),
                        ScheduleDAO.getAvgRating(fkSmallFieldId, rowId));
            }
        }
    }

    /**
     * Chooses which bar to show. An own rating above 0 shows rating_bar with that value. Otherwise
     * an average above 0 shows rating_bar_red with the average, and otherwise an empty rating_bar
     * is shown. For example, an own rating of 0 and an average of 3.5 show rating_bar_red at 3.5.
     * Each call sets the listeners again, replacing the earlier ones.
     */
    private void setLabel(View rateView, float myRating, float avg_rate) {
        if (rateView != null) {
            final RatingBar ratingBar = (RatingBar) rateView.findViewById(R.id.rating_bar);
            final RatingBar ratingBarRed = (RatingBar) rateView.findViewById(R.id.rating_bar_red);
            if (ratingBar.getVisibility() == View.GONE && ratingBarRed.getVisibility() == View.GONE) {
                return;
            }

            if (myRating > 0) {
                ratingBar.setRating(myRating);
                ratingBar.setVisibility(View.VISIBLE);
                ratingBarRed.setVisibility(View.GONE);
            } else if (avg_rate > 0) {
                ratingBarRed.setRating(avg_rate);
                ratingBar.setVisibility(View.GONE);
                ratingBarRed.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBarRed.setVisibility(View.GONE);
            }
            // Posts only changes made by the user. It sends the feature id, the fragment's rowId
            // field, the bar's rating and the field id from the tag.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar rb, float rating, boolean fromUser) {
                    System.out.println("RATE:" + ratingBar.getRating() + ", " + ratingBarRed.getRating());

                    if (fromUser) {
                        new PostRatingTask().execute(
                                String.valueOf(featureId), rowId, ratingBar.getRating() + "",
                                (String) ((View) rb.getParent()).getTag(R.id.key_tag_actionId));
                    }
                }
            });
            // Touching the average bar switches to rating_bar and copies the value across.
            // setRating called from code reports fromUser as false to rating_bar's listener, so
            // only this listener posts the user's change.
            ratingBarRed.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar rb, float rating, boolean fromUser) {
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBarRed.setVisibility(View.GONE);
                    ratingBar.setRating(ratingBarRed.getRating());

                    System.out.println("RATE:RED:" + ratingBar.getRating() + ", " + ratingBarRed.getRating());
                    if (fromUser) {
                        new PostRatingTask().execute(
                                String.valueOf(featureId), rowId, ratingBar.getRating() + "",
                                (String) ((View) rb.getParent()).getTag(R.id.key_tag_actionId));
                    }
                }
            });
        }
    }

    /**
     * Fetches rating info for the feature and row. It yields null when the call throws
     * JSONRPCException, and nothing is stored in that case.
     */
    private class CheckRatedTask extends AsyncTask<String, Void, JSONObject> {

        private Activity activity;

        CheckRatedTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject res = null;
            try {
                res = AccountsAPI.getRatingInfo(params[0], params[1]);
            } catch (JSONRPCException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // Skips view work once the activity is gone or finishing, or the task has been
            // cancelled.
            if (activity == null || activity.isFinishing() || isCancelled())
                return;
            if (response != null && response.optInt("code") == 200) {
                if (response.has("data")) {
                    JSONArray jsonArray = response.optJSONArray("data");
                    // An empty or missing array stores nothing, but the bars are still refreshed
                    // from the existing stored values.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        CommonsDAO.insertRatingData(jsonArray, false);
                    }
                    updateRateViews();
                }
            }
        }
    }

    /**
     * Parameters are the feature id, row id, rating and field id, in that order.
     */
    private class PostRatingTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONObject result = AccountsAPI.postRatingInfo(getContext(), params[0], params[1], params[2], params[3]);
                // A code-200 reply stores the returned ratings. A null reply stores the rating
                // offline, with its arguments in the order row id, field id, rating. Any other
                // code stores nothing.
                if (result != null) {
                    if (result.optInt("code") == 200) {
                        JSONArray jsonArray = result.optJSONArray("data");
                        CommonsDAO.insertRatingData(jsonArray, false);
                    }
                } else {
                    CommonsDAO.insertRatingOfflineData(params[1], params[3], params[2]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs even when posting failed, so the bars show whatever ratings are now stored.
            updateRateViews();
        }
    }

}
