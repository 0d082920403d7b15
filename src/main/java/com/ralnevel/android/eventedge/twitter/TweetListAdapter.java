/*
 * Binds a list of tweets to recycled list rows, showing the author's avatar, name, handle, text, a
 * formatted time and up to four attached photos. getView reuses row views through a ViewHolder
 * kept in each row's tag, fills the fixed fields, then hands the tweet's extended media list to
 * setImageViews, which rebuilds the photo area from scratch on every bind. Each photo view carries
 * its index and the whole photo list as a JSON string in its tags, and one shared click listener
 * reads them back to open the photo detail screen at that photo. setList only swaps the backing
 * list; telling the list view to redraw is left to the caller.
 */
package com.ralnevel.android.eventedge.twitter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.photostream.PhotoStreamDetailActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.DateUtil;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetListAdapter extends BaseAdapter {
    /**
     * Intent extra key; the click listener always sends false under it.
     */
    public static String FLAG_SHOW_BTN = "show_like_download";
	private List<Tweet> tweetList;
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups; it is stored as
	 * the row view's tag.
	 */
	static class ViewHolder{
		NetworkImageView userImage;
		TextView username, userHandle, tweet_text, tweet_time;
        LinearLayout lytMedia;
	}
	/**
	 * When true, newly inflated rows get auto-linking of every link kind on the tweet text.
	 */
	private boolean toLinkyfy;
	private SimpleDateFormat twitterDateFormat, displayDateFormat;
	private LayoutInflater inflater;

	private Context context;

	/**
	 * One params object, MATCH_PARENT both ways with weight 1, is given to every photo view, so
	 * sibling photos in the same sub-row share its space by equal weight.
	 */
	private LinearLayout.LayoutParams param;

	TweetListAdapter(Context mContext, boolean linkify){
		this.toLinkyfy=linkify;
		context = mContext;
		tweetList = new ArrayList<>();
		inflater = LayoutInflater.from(mContext);
        param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        // Both formats are built once and reused for every row: the first parses the tweet's
        // createdAt string, the second shapes the displayed time.
        twitterDateFormat = DateUtil2.getTwitterDate();
        displayDateFormat = DateUtil2.getTwitterDisplayDate();
	}

	public void setList(List<Tweet> list) {
		tweetList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return tweetList!=null? tweetList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return tweetList!=null? tweetList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position and not the tweet when
		// the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
        List<MediaEntity> mediaEntity = null;
		Tweet tweet = tweetList.get(position);
		// A row is inflated only when there is nothing to recycle; the default avatar and the
		// auto-link mask are set just here because they stay on the view across reuse.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.twitter_tweetitem, null);
			holder=new ViewHolder();
			holder.userImage = (NetworkImageView)convertView.findViewById(R.id.iv_userimg);
			holder.username = (TextView)convertView.findViewById(R.id.txt_user);
			holder.userHandle = (TextView)convertView.findViewById(R.id.txt_handle);
			holder.tweet_text = (TextView)convertView.findViewById(R.id.txt_text);
			holder.tweet_time = (TextView)convertView.findViewById(R.id.txt_tweet_time);
			holder.lytMedia = (LinearLayout) convertView.findViewById(R.id.lytMedia);
			holder.userImage.setDefaultImageResId(R.drawable.default_people);
			if(toLinkyfy)
				holder.tweet_text.setAutoLinkMask(Linkify.ALL);
			convertView.setTag(holder);

		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Text sizes are applied on every bind, not only on inflate, so recycled rows pick up the
		// current default size.
		holder.tweet_text.setTextSize(TwitterUtil.getDefaultTextSize());
		holder.username.setTextSize(TwitterUtil.getDefaultTextSize());

        User user = tweet.user;
        holder.userImage.setImageUrl(user.profileImageUrlHttps, EventEdgeApplication.mImageLoader);

        String username = (String) user.screenName;
        holder.username.setText(user.name);
        holder.userHandle.setText("@" + username);
        holder.tweet_text.setText(tweet.text);
        // If createdAt does not match the parsing format, the raw createdAt string is shown as it
        // is instead of the formatted time.
        try {
            Date date = twitterDateFormat.parse(tweet.createdAt);
            holder.tweet_time.setText(DateUtil.getTWTimeString(context, date, displayDateFormat));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tweet_time.setText(tweet.createdAt);   // In case there was an error, just display the original
        }
        // Only extendedEntities is read; a tweet without it leaves mediaEntity null and the photo
        // area hidden.
        if(tweet.extendedEntities != null) { // Getting photos for extended entities "media" entries only.
            mediaEntity = tweet.extendedEntities.media;
        }

        // The photo area is shown only for a non-empty list whose first entry has a non-empty
        // https URL, which also means setImageViews never receives zero entries.
        if(mediaEntity != null && mediaEntity.size() > 0 && !TextUtils.isEmpty(mediaEntity.get(0).mediaUrlHttps)) {
            holder.lytMedia.setVisibility(View.VISIBLE);
            setImageViews(mediaEntity, holder.lytMedia);
        } else {
            holder.lytMedia.setVisibility(View.GONE);
        }

		return convertView;
	}

    /**
     * Both sub-rows are cleared first because a recycled row still holds the previous tweet's
     * photos. By count: one photo fills lyt1 and hides lyt2; two put one in each; three put two in
     * lyt1 and one in lyt2; four or more put two in each and show only the first four.
     */
    private void setImageViews(List<MediaEntity> mediaEntity, LinearLayout rootLayout) {
        LinearLayout lyt1 = (LinearLayout) rootLayout.findViewById(R.id.lyt1);
        LinearLayout lyt2 = (LinearLayout) rootLayout.findViewById(R.id.lyt2);
        lyt1.removeAllViews();
        lyt2.removeAllViews();

        int count = mediaEntity.size();
        NetworkImageView i1, i2, i3, i4;

        // image array
        JSONArray array = new JSONArray();
        // The JSON list holds every entry, including any beyond the four shown, in media order, so
        // each view's index points at its own URL in it.
        for (MediaEntity aMediaEntity : mediaEntity) {
            JSONObject object = new JSONObject();
            try {
                object.put("image", aMediaEntity.mediaUrlHttps);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Example: with three photos, i1 and i2 go into lyt1 and i3 into lyt2; tapping i3 later
        // opens the detail screen at index 2 with all three URLs.
        if (count == 1) {
            i1 = getImageview(mediaEntity.get(0).mediaUrlHttps);
            setListeners(i1, 0, array);
            lyt1.addView(i1);
            lyt2.setVisibility(View.GONE);
        } else if (count == 2) {
            lyt2.setVisibility(View.VISIBLE);
            i1 = getImageview(mediaEntity.get(0).mediaUrlHttps);
            i2 = getImageview(mediaEntity.get(1).mediaUrlHttps);
            // The 5-pixel right padding, and the bottom padding in the three- and four-photo
            // cases, leaves a gap between neighbouring photos.
            i1.setPadding(0, 0, 5, 0);
            setListeners(i1, 0, array);
            setListeners(i2, 1, array);
            lyt1.addView(i1);
            lyt2.addView(i2);
            lyt2.setVisibility(View.VISIBLE);
        } else if (count == 3) {
            i1 = getImageview(mediaEntity.get(0).mediaUrlHttps);
            i2 = getImageview(mediaEntity.get(1).mediaUrlHttps);
            i3 = getImageview(mediaEntity.get(2).mediaUrlHttps);
            i1.setPadding(0, 0, 5, 5);
            i2.setPadding(0, 0, 5, 0);
            setListeners(i1, 0, array);
            setListeners(i2, 1, array);
            setListeners(i3, 2, array);
            lyt1.addView(i1);
            lyt1.addView(i2);
            lyt2.addView(i3);
            lyt2.setVisibility(View.VISIBLE);
        } else {
            i1 = getImageview(mediaEntity.get(0).mediaUrlHttps);
            i2 = getImageview(mediaEntity.get(1).mediaUrlHttps);
            i3 = getImageview(mediaEntity.get(2).mediaUrlHttps);
            i4 = getImageview(mediaEntity.get(3).mediaUrlHttps);
            i1.setPadding(0, 0, 5, 5);
            i2.setPadding(0, 0, 5, 0);
            i3.setPadding(0, 0, 0, 5);
            setListeners(i1, 0, array);
            setListeners(i2, 1, array);
            setListeners(i3, 2, array);
            setListeners(i4, 3, array);
            lyt1.addView(i1);
            lyt1.addView(i2);
            lyt2.addView(i3);
            lyt2.addView(i4);
            lyt2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one centre-cropped photo view that shows the same placeholder while loading and on
     * error, then starts loading the URL through the application's shared image loader.
     */
    private NetworkImageView getImageview(String imageUrl) {
        NetworkImageView img = new NetworkImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setLayoutParams(param);
        img.setDefaultImageResId(R.drawable.social_feed_default_back);
        img.setErrorImageResId(R.drawable.social_feed_default_back);
        img.setImageUrl(imageUrl, EventEdgeApplication.mImageLoader);
        return img;
    }

    /**
     * Stores the index and a string form of the JSON array on the view under two tag keys, which
     * the click listener reads back.
     */
    private void setListeners(NetworkImageView imageView, int pos, JSONArray array) {
        imageView.setTag(R.id.key_tag_position, pos);
        imageView.setTag(R.id.key_tag_array, array.toString());
        imageView.setOnClickListener(imageClickListener);
    }

    /**
     * Opens the photo detail screen with the serialized array as "photoArray", the tapped index as
     * "currentIndex", the like/download flag off and feature id 14.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The int cast relies on setListeners having stored the index under this key, which
            // holds for every view given this listener here.
            int pos = (int) v.getTag(R.id.key_tag_position);
            String array = (String) v.getTag(R.id.key_tag_array);
            Intent intent = new Intent(context, PhotoStreamDetailActivity.class);
            intent.putExtra("photoArray", array);
            intent.putExtra(FLAG_SHOW_BTN, false);
            intent.putExtra("currentIndex", pos);
            intent.putExtra("extra_feature_id", 14);
            context.startActivity(intent);
        }
    };
}
