/*
 * Binds a speaker Cursor to rows and sticky section headers for a list shown by
 * SpeakerListFragment. getView moves the shared cursor to the row's position. It then reads the
 * name, job, company, image, speaking-now, favorited, featured and ID columns into a recycled
 * ViewHolder. Headers group rows by the speaking-now flag when sortBy is 2, and otherwise by the
 * first character of the groupBy column. An AlphabetIndexer over that same column answers the
 * section lookups. Row and favorite clicks read the speaker ID from view tags set during binding
 * and hand off to the fragment, and changeCursor swaps the data for both the rows and the indexer.
 */
package com.ralnevel.android.eventedge.speakers;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.ui.CustomTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

class SpeakerStickyHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Header mode: 2 groups by the speaking-now flag and any other value groups by the groupBy
     * column; it is changed through setSortBy.
     */
    private int sortBy;
    /**
     * Cursor column index used for header text, header IDs and the indexer; it stays 0 until
     * setGroupBy runs, so the constructor's indexer works on column 0.
     */
    private int groupBy;
    /**
     * Prefix joined in front of each row's image column value to form the image URL.
     */
    private String imageUrl;
    /**
     * When false, every header ID is 0 and getHeaderView returns an invisible empty view, so the
     * list shows no section headers.
     */
    private boolean showHeader = false;
    private int featureID;
    private StringBuilder builder;
    private AlphabetIndexer alphaIndexer;
    private LayoutInflater inflater;
    private SpeakerListFragment activity;
    private Context context;

    private Cursor cursor;

    public SpeakerStickyHeaderAdapter(Context context, Cursor c) {
        inflater = LayoutInflater.from(context);
    }


    SpeakerStickyHeaderAdapter(Context context, SpeakerListFragment  activity, Cursor c, String imageUrl, boolean showHeader, int featureID) {
        this.activity = activity;
        this.context = context;
        this.showHeader = showHeader;
        this.imageUrl = imageUrl;
        this.cursor = c;
        this.featureID = featureID;
        inflater = LayoutInflater.from(context);
        builder = new StringBuilder(imageUrl);
        // Sections are '#' followed by A to Z; AlphabetIndexer compares the first letter of the
        // indexed column against them to find where each section starts.
        alphaIndexer = new AlphabetIndexer(c, groupBy, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    /**
     * These section lookups all delegate to the indexer built in the constructor and rebuilt by setGroupBy.
     */
    public int getPositionForSection(int section) {
        return alphaIndexer.getPositionForSection(section);
    }

    public int getSectionForPosition(int position) {
        return alphaIndexer.getSectionForPosition(position);
    }

    public Object[] getSections() {
        return alphaIndexer.getSections();
    }

    /**
     * Shows the text only when the cursor copy put at least one character into the buffer, and
     * hides the view for an empty copy; the text is written straight from the buffer's char array
     * without building a String.
     */
    private void setViewValue(CharArrayBuffer buffer,
                              CustomTextView view) {
        if (buffer.sizeCopied > 0) {
            view.setVisibility(View.VISIBLE);
            view.setText(buffer.data, 0, buffer.sizeCopied);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * AlphabetIndexer is bound to one column when it is created, so changing the column means
     * building a new one; call this before sections or headers are read so the indexer and
     * getHeaderId use the same column.
     */
    public void setGroupBy(int groupBy) {
        this.groupBy = groupBy;
        alphaIndexer = new AlphabetIndexer(cursor, groupBy, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }


    @Override
    public int getCount() {
        // moveToFirst is false for an empty cursor, so an empty result gives 0 rows; it also moves
        // the cursor, which is why getView and the header methods reposition it before reading.
        if (cursor != null && cursor.moveToFirst()) {
            return cursor.getCount();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return position;
    } // dummy method

    /**
     * Item IDs are list positions and are not tied to speakers; the speaker ID is carried in view
     * tags instead.
     */
    @Override
    public long getItemId(int position) {
        return position;
    } // dummy method

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Positions the shared cursor on this row, and every column read below depends on it.
        cursor.moveToPosition(position);

        // Only a new row inflates and looks up its views; a recycled row reuses the holder stored
        // in its tag, including its four text buffers.
        if (convertView == null) {
            viewHolder=new ViewHolder();


            convertView= inflater.inflate(R.layout.speakers_listitem2, null);

            viewHolder.name=(CustomTextView)convertView.findViewById(R.id.txt_name);
            viewHolder.job_title=(CustomTextView)convertView.findViewById(R.id.txt_subTitle);
            viewHolder.company_name=(CustomTextView)convertView.findViewById(R.id.txt_email);
            viewHolder.speaking=(CustomTextView)convertView.findViewById(R.id.iv_speaking);
            viewHolder.featured=(CustomTextView)convertView.findViewById(R.id.img_featured);
            viewHolder.person_image=(NetworkImageView)convertView.findViewById(R.id.iv_userPic);
            viewHolder.ivFavorited = (ImageView) convertView.findViewById(R.id.ivFavorite);

            viewHolder.person_image.setDefaultImageResId(R.drawable.default_people);

            viewHolder.contentLayout=(LinearLayout)convertView.findViewById(R.id.contentlayout);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout1);

            convertView.setTag(viewHolder);
        }


        else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Text columns go through the holder's reusable buffers, so binding does not create a
        // String for each field.
        cursor.copyStringToBuffer(SpeakerListFragment.INDEX_NAME, viewHolder.nameBuffer);
        cursor.copyStringToBuffer(SpeakerListFragment.INDEX_JOB, viewHolder.jobTitleBuffer);
        cursor.copyStringToBuffer(SpeakerListFragment.INDEX_COMPANY, viewHolder.companyBuffer);

        setViewValue(viewHolder.nameBuffer, viewHolder.name);
        setViewValue(viewHolder.jobTitleBuffer, viewHolder.job_title);
        setViewValue(viewHolder.companyBuffer, viewHolder.company_name);

        // Both branches set visibility because a recycled row may still show the previous
        // speaker's state.
        int isSpeaking = cursor.getInt(SpeakerListFragment.INDEX_SPEACKING_NOW);
        if (isSpeaking == 1) {
            viewHolder.speaking.setVisibility(View.VISIBLE);
        } else {
            viewHolder.speaking.setVisibility(View.GONE);
        }

        cursor.copyStringToBuffer(SpeakerListFragment.INDEX_IAMGE,
                viewHolder.imageBuffer);

        // The URL is imageUrl followed by the copied image value, e.g. prefix "P/" and value
        // "x.png" give "P/x.png"; with no value a null URL is passed, so the view shows the
        // default_people image set when it was inflated.
        if (viewHolder.imageBuffer.sizeCopied > 0) {
            builder = new StringBuilder(imageUrl).append(
                    viewHolder.imageBuffer.data, 0,
                    viewHolder.imageBuffer.sizeCopied);

            viewHolder.person_image.setImageUrl(builder.toString(),
                    EventEdgeApplication.mImageLoader);
        } else {
            viewHolder.person_image.setImageUrl(null,
                    EventEdgeApplication.mImageLoader);

        }

        // Only a stored value of 1 counts as favorited; the same column is also saved as a string
        // tag so the click listener knows the current state.
        if (cursor.getInt(SpeakerListFragment.INDEX_FAVORITED) == 1) {
            viewHolder.ivFavorited
                    .setImageResource(R.drawable.ic_action_favorite_on);

        } else {
            viewHolder.ivFavorited
                    .setImageResource(R.drawable.ic_action_favorite_off);
        }

        String featuredString = cursor.getString(SpeakerListFragment.INDEX_FEATURED);

        // Matches Y in either case, and any other value hides the featured badge.
        if (featuredString.equalsIgnoreCase("Y")) {
            viewHolder.featured.setVisibility(View.VISIBLE);
        } else {
            viewHolder.featured.setVisibility(View.GONE);
        }

        // com.facebook.R.id.homeAsUp serves only as a tag key here; under it both click listeners
        // read back the speaker ID string.
        viewHolder.ivFavorited.setTag(com.facebook.R.id.homeAsUp, cursor.getString(SpeakerListFragment.INDEX_ID));
        viewHolder.ivFavorited.setTag(R.id.key_tag_actionId, cursor.getString(SpeakerListFragment.INDEX_FAVORITED));
        viewHolder.ivFavorited.setOnClickListener(onFavoriteClickListener);

        viewHolder.rootLayout.setTag(com.facebook.R.id.homeAsUp,
                cursor.getString(SpeakerListFragment.INDEX_ID));
        viewHolder.rootLayout.setOnClickListener(onLayoutClickLisener);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if(!showHeader){
            // hidden placeholder view when no header is needed
            View view = new View(context);
            view.setVisibility(View.GONE);
            return view;
        }

        cursor.moveToPosition(position);
        HeaderViewHolder viewHolder;

        // Just a TextView
        if (convertView == null) {
            viewHolder = new HeaderViewHolder();

            // inflate the layout
            convertView = inflater.inflate(R.layout.header_speaker, parent, false);

            // initialize the views
            viewHolder.text = (TextView) convertView.findViewById(R.id.txtLabel);

            // initialize the view holder
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }

        // Set that header text!
        if (sortBy == 2) {
            int status = cursor.getInt(SpeakerListFragment.INDEX_SPEACKING_NOW);
            if (status == 1) {
                viewHolder.text.setText(R.string.speakers_header_speaking_now);
            } else {
                viewHolder.text.setText(R.string.speakers_header_not_speaking_now);
            }

        } else {
            viewHolder.text.setText(cursor.getString(groupBy));
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // With headers off, every row shares header ID 0 and so falls into one group.
        if(!showHeader){
            return 0;
        }

        cursor.moveToPosition(position);
        // Speaking-now rows get ID 1 and the rest get 0, which splits the list into two groups.
        if (sortBy == 2) {
            return cursor.getInt(SpeakerListFragment.INDEX_SPEACKING_NOW);
        }
        // otherwise, return the first character of the grouping field
        String headerText = cursor.getString(groupBy);
        // An empty or null value maps to 0; otherwise the character code is the ID, e.g. "Smith"
        // and "Stone" both give 'S' = 83 and share a header.
        if (TextUtils.isEmpty(headerText)) {
            return 0;
        } else {
            return headerText.charAt(0);
        }
    }

    /**
     * Swaps the data for the rows and the indexer together, then redraws; the old cursor is not
     * closed here.
     */
    public void changeCursor(Cursor c) {
        cursor = c;
        if (alphaIndexer != null) {
            alphaIndexer.setCursor(c);
        }
        notifyDataSetChanged();
    }
/************************OnClickListener********************************/
    private View.OnClickListener onLayoutClickLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String speakerId = (String) v.getTag(com.facebook.R.id.homeAsUp);

            // Only IDs of 0 or more open SpeakerDetailActivity, using request code 10 so the
            // fragment receives the result.
            if (Long.parseLong(speakerId) >= 0) {
                activity.startActivityForResult(SpeakerDetailActivity.getIntent(context, Long.parseLong(speakerId)), 10);
            }
        }
    };
    private View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                String recordId = (String) v.getTag(com.facebook.R.id.homeAsUp);
                // fav is the favorited value saved at bind time, and "0" means not favorited. So
                // fav "0" passes true to the local update and 1 to the post, and fav "1" passes
                // false and 0.
                String fav = (String) v.getTag(R.id.key_tag_actionId);
                if (Long.parseLong(recordId) >= 0) {
                    CommonsDAO.updateFavorites(recordId, String.valueOf(featureID), "0".equals(fav));

                    AccountsAPI.postFavorite(context,
                            String.valueOf(featureID),
                            recordId,
                            Integer.parseInt(fav) == 0 ? 1 : 0, "favorite");

                    // The fragment reloads so the row redraws from the updated data; the row's
                    // tags keep the old value until then.
                    activity.updateFragment();

                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
    };

	/*************************ViewHolder class***************************/

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Per-row view cache kept in the row's tag; its buffers are reused on every rebind.
     */
    class ViewHolder{

        CustomTextView label;
        CustomTextView name;
        CustomTextView job_title;
        CustomTextView company_name;
        CustomTextView speaking;
        CustomTextView featured;
        LinearLayout  contentLayout;
        RelativeLayout rootLayout;
        ImageView ivFavorited;

        CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
        CharArrayBuffer companyBuffer = new CharArrayBuffer(128);
        CharArrayBuffer jobTitleBuffer = new CharArrayBuffer(128);
        CharArrayBuffer imageBuffer = new CharArrayBuffer(128);
        NetworkImageView person_image;

    }


    /**
     * Takes effect on the next header query only; it does not call notifyDataSetChanged.
     */
    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }
}
