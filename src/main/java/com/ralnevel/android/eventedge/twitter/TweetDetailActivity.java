/*
 * Reads the tweet's id, author, text, date, source and media URL from the starting intent's extras
 * and fills the detail layout in onCreate. tweetId, screenName and media are kept for later taps.
 * The date is reformatted when it parses, and a source is appended without its markup. A media URL
 * shows the image and makes a tap open PhotoStreamDetailActivity through openPhoto. The right
 * action button starts a reply when signed in, opens sign-in when online, and otherwise shows a
 * no-internet message.
 */
package com.ralnevel.android.eventedge.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.photostream.PhotoStreamDetailActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.eventedge.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;

/**
 * One tweet, from the extras the tweet lists put: author, text, time and source, and its first
 * photo (a tap opens the photo viewer). The right button replies, after sign-in when needed.
 */
public class TweetDetailActivity extends BaseActivity {

    /**
     * tweetId and screenName feed the reply in onRightActionButton1Click; media feeds openPhoto.
     */
    private long tweetId;
    private String screenName, media;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackButton();
        setModuleNameByFeature(14);
        setRightActionBtn1Resource(R.drawable.tweet, true, false);
        View view = getLayoutInflater().inflate(R.layout.twitter_tweet_detail, getMiddleContent());

        Bundle extras = getIntent().getExtras();
        // The extras must be present; an intent started without any gives null here, and this line
        // fails.
        tweetId = extras.getLong("tweetid");
        screenName = extras.getString("userscreenname");
        media = extras.getString("media");

        NetworkImageView userImage = (NetworkImageView) view.findViewById(R.id.iv_userimg);
        userImage.setDefaultImageResId(R.drawable.default_people);
        userImage.setImageUrl(extras.getString("imageurl"), EventEdgeApplication.mImageLoader);
        ((TextView) view.findViewById(R.id.txt_user)).setText(extras.getString("username"));
        ((TextView) view.findViewById(R.id.txt_handle)).setText("@" + screenName);
        TextView text = (TextView) view.findViewById(R.id.txt_text);
        // The text size follows the choice saved in the Twitter settings: 13, 15 or 18 sp.
        text.setTextSize(TwitterUtil.getDefaultTextSize());
        text.setText(extras.getString("tweettext"));

        String date = extras.getString("createddate");
        try {
            // If parsing fails, date keeps the raw text from the extras.
            date = DateUtil2.getTwitterDisplayDate().format(DateUtil2.getTwitterDate().parse(date));
        } catch (ParseException e) {
            // shown as received
        }
        // A missing or empty source leaves the line as the date alone; otherwise Html.fromHtml
        // keeps only the visible text of the markup.
        String source = extras.getString("tweetsource");
        // The source may come as a link, e.g. <a href="...">Twitter for Android</a>.
        ((TextView) view.findViewById(R.id.txt_tweet_time)).setText(TextUtils.isEmpty(source) ? date
                : getString(R.string.twitter_detail_via, date, Html.fromHtml(source).toString()));

        NetworkImageView mediaImage = (NetworkImageView) view.findViewById(R.id.iv_tweet_media);
        // Without a media URL, the image view keeps its layout visibility and gets no click
        // handler.
        if (!TextUtils.isEmpty(media)) {
            mediaImage.setVisibility(View.VISIBLE);
            mediaImage.setDefaultImageResId(R.drawable.social_feed_default_back);
            mediaImage.setImageUrl(media, EventEdgeApplication.mImageLoader);
            mediaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhoto();
                }
            });
        }
    }

    /**
     * The same viewer and extras as a photo tapped in the tweet list.
     */
    private void openPhoto() {
        // The viewer takes a JSON array of objects with an "image" key. Here the array holds one
        // entry, so index 0 is the only photo.
        JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("image", media));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, PhotoStreamDetailActivity.class);
        intent.putExtra("photoArray", array.toString());
        intent.putExtra(TweetListAdapter.FLAG_SHOW_BTN, false);
        intent.putExtra("currentIndex", 0);
        intent.putExtra("extra_feature_id", 14);
        startActivity(intent);
    }

    @Override
    public void onRightActionButton1Click() {
        if (TwitterAuthActivity.isLoggedIn()) {
            // Opens the new-post screen with the author's handle as the starting text and this
            // tweet's id.
            startActivity(SocialStreamNewPostActivity.getNewTwittIntent(this, "@" + screenName, tweetId));
        } else if (NetworkUtil.isOnline(this)) {
            startActivityForResult(new Intent(this, TwitterAuthActivity.class), 10);
        } else {
            showMessage(this, R.string.err_msg_no_internet);
        }
    }

    @Override
    public void onLeftActionButton1Click() {
    }

    @Override
    public void onLeftActionButton2Click() {
    }

    @Override
    public void onRightActionButton2Click() {
    }
}
