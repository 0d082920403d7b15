/*
 * Binds a JSONArray of social feed posts to list rows and forwards taps on those rows back to an
 * EventStreamFragment. setData supplies the array, and it must be set before the list asks for a
 * count. getView then reuses or inflates a row, and reads every shown value again from the JSON
 * object at that position. It also stamps each clickable child with its position under the
 * R.id.homeAsUp tag. The shared listeners read that tag and call the fragment's reply, report,
 * favorite, openImage, hashTagClicked, onLongClick or onTitleClick. The isDetailview flag,
 * feedType and the group-chat flag decide which rows and controls are shown or enabled.
 */
package com.ralnevel.android.eventedge.social.stream;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.util.DateUtil;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.LinkEnabledTextView;
import com.ralnevel.android.ui.RoundedImageView;
import com.ralnevel.android.ui.TextLinkClickListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventStreamAdapter extends BaseAdapter {
    /**
     * Bound to the looper of the thread that constructs the adapter; used only to re-enable a
     * favourite button 1500 ms after it is tapped.
     */
    Handler handler=new Handler();

    /**
     * Receives every row action as a position, and also supplies localized strings and starts
     * activities for link taps.
     */
    private EventStreamFragment activity;

    /**
     * Passed with each item's timestamp to DateUtil.getFeedTimeString when the date line is
     * filled.
     */
    private SimpleDateFormat displayDateFormat;

    private Context context;

    /**
     * Feed items in display order; null until setData is called, and getCount reads it without a
     * null check.
     */
    private JSONArray data;

    /**
     * When true, items whose p_id is 0 are collapsed, and the reply icon is shown as off for every
     * row.
     */
    private boolean isDetailview;

    /**
     * The value "anc" turns off reporting and favouriting for every row.
     */
    private String feedType;

    /**
     * URL prefix that each item's "pic" file name is appended to.
     */
    private String profilePicImageUrl;

    /**
     * Thumbnail prefix for "media"; the full-size image opened on tap uses a different path
     * resource.
     */
    private String mediaUrl;

    /**
     * When true, getView makes the favourite and reply controls INVISIBLE, so they keep their
     * space in the row.
     */
    private boolean isFromUserGroupChat = false;

    private LayoutInflater inflater;

    private Calendar calendar;

    /**
     * Only read within a single getView call, so holding it in a field carries no state between
     * rows.
     */
    private MovementMethod movementMethod;

    /**
     * Placeholders handed to the image loader: one for media, and one each for admin and user
     * profile pictures.
     */
    private Drawable defaultDrawable, defaultAdminDrawable, defaultUserDrawable;

    /**
     * Event name looked up once at construction; used as the author or reply-target name for admin
     * items that carry no name.
     */
    private String defaultAdminName;

    public EventStreamAdapter(Context context, EventStreamFragment activity,
                              boolean isDetailview, String feedType) {
        super();

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.activity = activity;
        this.isDetailview = isDetailview;
        this.feedType = feedType;
        // For example, a "pic" value of "a.jpg" is loaded from EE_BASE_URL + profile_image_path +
        // "a.jpg".
        profilePicImageUrl = UrlUtil.EE_BASE_URL
                + context.getString(R.string.profile_image_path);

        mediaUrl = UrlUtil.EE_BASE_URL
                + context.getString(R.string.social_stream_media_thumbs_path);
        defaultDrawable = ContextCompat.getDrawable(context,
                R.drawable.social_feed_default_back);
        defaultAdminDrawable = ContextCompat.getDrawable(context,
                R.drawable.app_launcher_flat);
        defaultUserDrawable = ContextCompat.getDrawable(context,
                R.drawable.default_people);
        // Read once, so a later change to the event name is not reflected until a new adapter is
        // created.
        defaultAdminName = EventDAO.getEventName(context,
                EventEdgeApplication.EVENT_ID);

        displayDateFormat = DateUtil2.getFeedDisplayDate();
    }

    @Override
    public int getCount() {
        // Requires setData to have been called, because a null array throws here.
        return data.length();
    }

    @Override
    public Object getItem(int arg0) {
        // optJSONObject gives null for an out-of-range index or an entry that is not an object.
        return data.optJSONObject(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Falls back to 0 when the array or the entry is missing; a missing "feed_id" also yields
        // 0 through optLong.
        return data == null || data.optJSONObject(arg0) == null ? 0 : data
                .optJSONObject(arg0).optLong("feed_id");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The first use of a row inflates the layout and caches its child views in a ViewHolder
        // kept in the view's tag; recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.social_feed_item, null);
            holder.txtTitle = (CustomTextView) convertView
                    .findViewById(R.id.txtTitle);
            holder.txtFeed = (LinkEnabledTextView) convertView
                    .findViewById(R.id.txtDetail);
            holder.txtDate = (CustomTextView) convertView
                    .findViewById(R.id.txtDate);
            holder.txtReplyCount = (CustomTextView) convertView
                    .findViewById(R.id.replyCount);
            holder.txtJob = (CustomTextView) convertView
                    .findViewById(R.id.txtSubTitle1);
            holder.txtCompany = (CustomTextView) convertView
                    .findViewById(R.id.txtSubTitle2);
            holder.profilePic = (RoundedImageView) convertView
                    .findViewById(R.id.iv_userPic);
            holder.iv_favourite = (ImageView) convertView
                    .findViewById(R.id.iv_favourite);
            holder.lytReply = (LinearLayout) convertView
                    .findViewById(R.id.lytReply);
            holder.textReply = (CustomTextView) convertView
                    .findViewById(R.id.textReply);
            holder.imgReport = (ImageView) convertView
                    .findViewById(R.id.iv_report);
            holder.media = (ImageView) convertView.findViewById(R.id.imgPhoto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding is printed, and the partly bound row is still returned.
        try {
            final JSONObject currentObject = data.optJSONObject(position);

            // In detail view an item with p_id 0, including one with no p_id since optInt defaults
            // to 0, hides its whole root and skips all binding.
            if (isDetailview && currentObject.optInt("p_id") == 0) {
                convertView.findViewById(R.id.root).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.root).setVisibility(View.VISIBLE);
                // A usr_id of "0" is treated as the admin throughout: it gets the admin name and
                // drawable, cannot be liked and cannot be reported.
                String userId = currentObject.optString("usr_id");
                if (userId.equals("0")) {
                    // The fallback only covers a missing key; an empty name or the literal text
                    // "null" that optString returns for JSON null is replaced next with the
                    // ss_admin string.
                    holder.txtTitle.setText(currentObject.optString("usr_nm",
                            defaultAdminName));
					if(TextUtils.isEmpty(currentObject.optString("usr_nm"))||currentObject.optString("usr_nm").equalsIgnoreCase("null")) {
						holder.txtTitle.setText(activity.getString(R.string.ss_admin));
					}
                } else {
                    holder.txtTitle.setText(currentObject
                            .optString("usr_nm", ""));
                }

                // Job title and company are hidden when empty, so the row collapses instead of
                // showing blank lines.
                if (!TextUtils.isEmpty(currentObject.optString("job_title"))) {
                    holder.txtJob.setText(currentObject.optString("job_title"));
                    holder.txtJob.setVisibility(View.VISIBLE);
                } else {
                    holder.txtJob.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(currentObject.optString("company"))) {
                    holder.txtCompany.setText(currentObject
                            .optString("company"));
                    holder.txtCompany.setVisibility(View.VISIBLE);
                } else {
                    holder.txtCompany.setVisibility(View.GONE);
                }

                holder.txtCompany.setText(currentObject.optString("company"));

                // The feed body is built as an optional reply prefix followed by the post text;
                // with no text the view is hidden.
                if (!TextUtils.isEmpty(currentObject.optString("feed"))) {
                    holder.txtFeed.setVisibility(View.VISIBLE);
                    // Links from the previous item bound to this recycled view are cleared before
                    // new ones are gathered.
                    holder.txtFeed.clearLinks();
                    StringBuilder stringBuffer = new StringBuilder();
                    String replyProfielName = null;

                    // A p_profile_id of 0, or none at all, builds the prefix from admin_nm or
                    // defaultAdminName. With name N the text becomes " " + ss_re + N + "  " + " "
                    // + feed.
                    if (currentObject.optInt("p_profile_id") == 0) {
                        String adminName = currentObject.optString("admin_nm");
                        if (!TextUtils.isEmpty(adminName)&&!adminName.equalsIgnoreCase("null")) {
                            replyProfielName = " " + activity.getString(R.string.ss_re) + adminName +"  ";
                        } else {
                            replyProfielName = " " + activity.getString(R.string.ss_re) + defaultAdminName +"  ";
                        }
                        stringBuffer.append(replyProfielName);
                        stringBuffer.append(" ");
                    } else if (SocailStreamActivity.profileHashMap != null
                                    && SocailStreamActivity.profileHashMap.size() > 0
                                    && SocailStreamActivity.profileHashMap
                                    .containsKey(currentObject
                                            .optInt("p_profile_id"))
                                    && !TextUtils
                                    .isEmpty(SocailStreamActivity.profileHashMap
                                            .get(currentObject
                                                    .optInt("p_profile_id")))) {

                        // A non-zero p_profile_id uses the name from the static profileHashMap;
                        // with no usable entry, replyProfielName stays null and the feed is shown
                        // without a prefix.
                        replyProfielName = " " + activity.getString(R.string.ss_re) +
                                SocailStreamActivity.profileHashMap
                                        .get(currentObject
                                                .optInt("p_profile_id"))+"  ";
                        stringBuffer.append(replyProfielName);
                        stringBuffer.append(" ");
                    }
                    stringBuffer.append(currentObject.optString("feed"));

                    // The link listener is set and the final text assigned before
                    // gatherLinksForText, so links are found in the prefix and the body together.
                    holder.txtFeed.setOnTextLinkClickListener(textLinkClickListener);
                    holder.txtFeed.setText(stringBuffer.toString());
                    holder.txtFeed.gatherLinksForText();

                    // Link spans only react to taps under a LinkMovementMethod, so one is
                    // installed when links are clickable and a different or no method is set.
                    movementMethod = holder.txtFeed.getMovementMethod();
                    if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod))
                            && holder.txtFeed.getLinksClickable()) {
                        holder.txtFeed.setMovementMethod(LinkMovementMethod
                                .getInstance());
                    }

                    // Styling covers only the prefix: indexes 0 to replyProfielName.length(),
                    // which leaves out the single space appended after it. For " R Bob  " that is
                    // 8 characters shown at 80% size, black on light grey.
                    if (!TextUtils.isEmpty(replyProfielName)) {
                        Spannable wordtoSpan = new SpannableString(holder.txtFeed.getText());
                        wordtoSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, replyProfielName.length(), 0);
                        wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, replyProfielName.length(), 0);
                        wordtoSpan.setSpan(new BackgroundColorSpan(0xFFECECEC), 0, replyProfielName.length(), 0);
                        wordtoSpan.setSpan(new RelativeSizeSpan(0.8f), 0, replyProfielName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.txtFeed.setText(wordtoSpan);
                    }
                } else {
                    holder.txtFeed.setVisibility(View.GONE);
                }

                // The admin or user placeholder is chosen by usr_id "0"; without a pic, the loader
                // is still called with a null URL and the same placeholder.
                if (!TextUtils.isEmpty(currentObject.optString("pic"))) {
                    EventEdgeApplication.mImageLoader.get(profilePicImageUrl
                                    + currentObject.optString("pic"),
                            holder.profilePic, currentObject.optString("usr_id")
                                    .equalsIgnoreCase("0") ? defaultAdminDrawable
                                    : defaultUserDrawable);
                    if (TextUtils.isEmpty(currentObject.optString("feed"))) {
                        holder.txtFeed.setVisibility(View.GONE);
                    }
                } else {
                    EventEdgeApplication.mImageLoader.get(null, holder.profilePic,
                            currentObject.optString("usr_id").equalsIgnoreCase(
                                    "0") ? defaultAdminDrawable
                                    : defaultUserDrawable);
                }

                // Media is loaded from the thumbnail path; without media the view is hidden and
                // the loader still gets a null URL with the media placeholder.
                if (!TextUtils.isEmpty(currentObject.optString("media"))) {
                    holder.media.setVisibility(View.VISIBLE);

                    EventEdgeApplication.mImageLoader.get(
                            mediaUrl + currentObject.optString("media"),
                            holder.media, defaultDrawable);
                } else {
                    holder.media.setVisibility(View.GONE);
                    EventEdgeApplication.mImageLoader.get(null, holder.media,
                            defaultDrawable);
                }

                // Lets imageClickListener find the item whose full-size image should open.
                holder.media.setTag(R.id.homeAsUp, position);

                // "ts" holds seconds, and Date needs milliseconds; for example, ts 1500 becomes
                // new Date(1500000). optLong also parses a numeric string.
                if (!TextUtils.isEmpty(currentObject.optString("ts"))) {
                    holder.txtDate.setVisibility(View.VISIBLE);
                    holder.txtDate.setText(DateUtil.getFeedTimeString(context,
                            new Date(currentObject.optLong("ts") * 1000),
                            displayDateFormat));
                } else {
                    holder.txtDate.setVisibility(View.GONE);
                }

                // Shows the reported state when rptd is 1; the own-post, admin and "anc" rules
                // below can replace this with the off icon.
                if (currentObject.has("rptd")
                        && currentObject.optInt("rptd") == 1) {
                    Log.d("SocialTesting",currentObject.toString());
                    holder.imgReport
                            .setImageResource(R.drawable.social_report_icon_on);
                } else {
                    holder.imgReport
                            .setImageResource(R.drawable.social_report_icon);
                }
                // The detail view shows the reply icon as off and disables lytReply for every row.
                // The p_id check below can then turn it off for list rows too.
                if (isDetailview) {
                    holder.textReply
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.social_reply_icon_off,
                                    0);
                    holder.lytReply.setEnabled(false);
                } else {

                    holder.textReply
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.social_reply_icon,
                                    0);
                    holder.lytReply.setEnabled(true);
                }

                // An item with a non-zero p_id gets the reply control disabled and no reply
                // listener. Only items with p_id 0 are given replyClickListner.
                if (currentObject.optInt("p_id") != 0) {

                    holder.textReply
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.social_reply_icon_off,
                                    0);
                    holder.lytReply.setEnabled(false);

                } else {
                    holder.lytReply.setOnClickListener(replyClickListner);
                }

                // Reporting is disabled for the user's own posts, for admin posts and for the
                // "anc" feed. Other rows are enabled again, because a recycled view may have been
                // disabled earlier.
                if (userId.equals(EventEdgeApplication.PROFILE_ID)
                        || userId.equals("0")
                        || (!TextUtils.isEmpty(feedType) && feedType
                        .equals("anc"))) {
                    holder.imgReport
                            .setImageResource(R.drawable.social_report_icon_off);
                    holder.imgReport.setEnabled(false);
                } else {
                    holder.imgReport.setEnabled(true);
                }
                if (currentObject.optString("usr_id").equals(
                        EventEdgeApplication.PROFILE_ID)) {
                    holder.imgReport.setEnabled(false);
                    holder.imgReport
                            .setImageResource(R.drawable.social_report_icon_off);
                }

                // Captured as final so the favourite click handler below toggles the icon from the
                // state the item had when it was bound.
                final int fav = currentObject.optInt("fav");
                if (fav == 1) {
                    holder.iv_favourite
                            .setImageResource(R.drawable.social_like_icon_on);
                } else {
                    holder.iv_favourite
                            .setImageResource(R.drawable.social_like_icon);
                }

                // Admin posts always show the like icon as off and disabled, whatever "fav" says.
                if (userId.equals("0")) {
                    holder.iv_favourite
                            .setImageResource(R.drawable.social_like_icon_off);
                    holder.iv_favourite.setEnabled(false);
                } else {
                    holder.iv_favourite.setEnabled(true);
                }

                final int replyCount = currentObject.optInt("cnt");
                // INVISIBLE rather than GONE keeps the count's space, so the reply control does
                // not shift between rows with and without replies.
                if (replyCount > 0) {
                    holder.txtReplyCount.setVisibility(View.VISIBLE);
                    holder.txtReplyCount.setText(String.format(Locale.getDefault(), "%d", replyCount));
                } else {
                    holder.txtReplyCount.setVisibility(View.INVISIBLE);
                    holder.txtReplyCount.setText("");
                }

                // Every listener below reads the row position from the R.id.homeAsUp tag; the
                // favourite view also carries its holder under R.id.iv_favourite.
                holder.txtTitle.setTag(R.id.homeAsUp, position);
                holder.lytReply.setTag(R.id.homeAsUp, position);
                holder.iv_favourite.setTag(R.id.homeAsUp, position);
                holder.iv_favourite.setTag(R.id.iv_favourite, holder);

                holder.imgReport.setTag(R.id.homeAsUp, position);
                holder.txtFeed.setTag(R.id.homeAsUp, position);
                holder.profilePic.setTag(R.id.homeAsUp, position);

                //set listener
                holder.txtTitle.setOnClickListener(onTitleClickListener);
                holder.media.setOnClickListener(imageClickListener);
                // Repeats the report condition above. Rows that may not be reported get a null
                // listener, which drops any listener left from a recycled row.
                if (!(userId.equals(EventEdgeApplication.PROFILE_ID)
                        || userId.equals("0") || (!TextUtils.isEmpty(feedType) && feedType
                        .equals("anc")))) {
                    holder.imgReport.setOnClickListener(reportClickListener);
                } else {
                    holder.imgReport.setOnClickListener(null);
                }
                // A favourite handler is attached only for non-admin posts outside the "anc" feed.
                if (!((userId.equals("0") || (!TextUtils.isEmpty(feedType) && feedType
                        .equals("anc"))))) {
                    holder.iv_favourite
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(final View view) {
                                    // The button is disabled right away so repeated taps cannot
                                    // send several favourite calls. The icon is flipped from the
                                    // bound fav value before the fragment has handled the change.
                                    view.setEnabled(false);
                                    view.setClickable(false);
                                    if (fav == 1) {
                                        ((ImageView) view)
                                                .setImageResource(R.drawable.social_like_icon);
                                    } else {
                                        ((ImageView) view)
                                                .setImageResource(R.drawable.social_like_icon_on);
                                    }

                                    Animation pulseAnimation = AnimationUtils
                                            .loadAnimation(context,
                                                    R.anim.social_anim_pulse);
                                    view.startAnimation(pulseAnimation);
                                    int pos = (Integer) view
                                            .getTag(R.id.homeAsUp);
                                    // The fragment receives the tagged position; the adapter does
                                    // not change "fav" in its own data.
                                    activity.favorite(pos);
                                    // Re-enables the same button after 1500 ms, whatever happened
                                    // to the favourite request.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setClickable(true);
                                            view.setEnabled(true);

                                        }
                                    }, 1500);
                                }
                            });
                }

                // A plain tap on the feed text goes to hashTagClicked with no tag and false. Long
                // presses on the text, picture or title all report the row position.
                holder.txtFeed.setOnClickListener(onFeedClickedListener);
                holder.txtFeed.setOnLongClickListener(onLongClickListener);
                holder.profilePic.setOnLongClickListener(onLongClickListener);
                holder.txtTitle.setOnLongClickListener(onLongClickListener);

                // Never reset to VISIBLE in getView, so it relies on the flag staying fixed for
                // the adapter's views.
                if (isFromUserGroupChat) {
                    holder.iv_favourite.setVisibility(View.INVISIBLE);
                    holder.lytReply.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches child view lookups for one row so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        CustomTextView txtTitle, txtDate, txtJob, txtCompany;
        LinkEnabledTextView txtFeed;
        CustomTextView txtReplyCount, textReply;
        LinearLayout lytReply;
        RoundedImageView profilePic;
        ImageView iv_favourite;
        ImageView imgReport;
        ImageView media;
    }

    /**
     * Only attached to rows whose p_id is 0; it forwards the tagged position.
     */
    private View.OnClickListener replyClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int pos = (Integer) view.getTag(R.id.homeAsUp);
            activity.reply(pos);
        }
    };

    /**
     * Opens the full-size image from social_stream_media_path (not the thumbnail path used in the
     * row), together with the post text.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int pos = (Integer) view.getTag(R.id.homeAsUp);

            String image = data.optJSONObject(pos).optString("media");
            String text = data.optJSONObject(pos).optString("feed");

            activity.openImage(
                    UrlUtil.EE_BASE_URL + context.getString(R.string.social_stream_media_path) + image, text);
        }
    };

    /**
     * Attached only to rows that may be reported, as decided in getView.
     */
    private View.OnClickListener reportClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int pos = (Integer) view.getTag(R.id.homeAsUp);
            activity.report(pos);
        }
    };

    private TextLinkClickListener textLinkClickListener = new TextLinkClickListener() {

        // Text starting with "#" or "@" is treated as a tag or mention and passed to the fragment
        // with true; any other link opens in WebViewActivityNew.
        @Override
        public void onTextLinkClick(View textView, String clickedString) {
            if (clickedString.startsWith("#") || clickedString.startsWith("@")) {
                activity.hashTagClicked(textView, clickedString, true);
            } else {
                activity.startActivity(WebViewActivityNew.getIntent(activity.getActivity(), clickedString, null, true));
            }
        }
    };

    private View.OnClickListener onFeedClickedListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            activity.hashTagClicked(view, null, false);
        }
    };

    /**
     * Returns false, so the long click is not consumed and other long-click handling can still run
     * after the fragment is told.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            int pos = (Integer) view.getTag(R.id.homeAsUp);
            activity.onLongClick(pos);
            return false;
        }
    };

    /**
     * Forwards the tagged position of a tapped author name.
     */
    private View.OnClickListener onTitleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int pos = (Integer) view.getTag(R.id.homeAsUp);
            activity.onTitleClick(pos);
        }
    };

    /**
     * Only keeps the reference and does not notify observers; the caller must refresh the list
     * after changing data.
     */
    public void setData(JSONArray data) {
        this.data = data;
    }

    /**
     * Affects rows bound after the call; rows already on screen change only when they are bound
     * again.
     */
    public void setFromGroup(boolean flag) {
        this.isFromUserGroupChat = flag;
    }

    public boolean isFromUserGroupChat(){
        return isFromUserGroupChat;
    }
}
