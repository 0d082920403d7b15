/*
 * Binds a survey Cursor to list rows and optional sticky headers. changeCursor looks up the column
 * indexes by name, and the binding methods read those indexes at each row's position. For that
 * reason changeCursor must be called with the data before rows are drawn, since until then every
 * index is 0. Each row shows the survey title and then either a completed-on date with a completed
 * badge or a closing date. The dates are parsed with the stored parsers and shown in a short
 * display format. Headers group rows by the other_category_id column when sortBy is 2, and
 * otherwise put every row into one group.
 */
package com.ralnevel.android.eventedge.survey;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.ui.CustomTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

class AllSurveyStickyHeaderAdpter extends BaseAdapter implements StickyListHeadersAdapter {
    private Cursor cursor;
    private boolean showHeader;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Column names resolved in changeCursor; the remaining names are written inline there.
     */
    final String LABEL2 = "subtitle";
    final String LABEL1 = "survey_title";
    final String STAR_OR_COMPLETE = "is_attended";
    final String GROUP_BY = "group_by";
    /**
     * serverDateParser reads complete_on, eventDateParser reads end_time, and dislayFormatter
     * prints both in the displayed text.
     */
    private final SimpleDateFormat serverDateParser;
    private final SimpleDateFormat dislayFormatter;
    private final SimpleDateFormat eventDateParser;
    private int sortBy;

    /**
     * Indexes into the current cursor; getColumnIndex gives -1 for a name the cursor lacks.
     */
    private int columnLabel1;
    private int columnLabel2;
    private int columnGroupBy;
    private int columnCategoryId;
    private int columnCompleted;
    private int columnCompletedOn;
    private int columnHasConnection;
    private int columnEndTime;


    AllSurveyStickyHeaderAdpter(Context context, Cursor cursor, int sortByCategory) {
        this.cursor = cursor;
        this.sortBy = sortByCategory;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.serverDateParser = DateUtil2.getDbDateParserForServerTime();
        this.dislayFormatter = DateUtil2.getDisplayShortDateFormat();
        this.eventDateParser = DateUtil2.getDbDateParserForEventTime();
    }

    /**
     * Only changes header visibility the next time getHeaderView runs; grouping by getHeaderId is
     * not affected.
     */
    void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setSortBy(int sortByCategory) {
        this.sortBy = sortByCategory;
    }

    @Override
    public int getCount() {
        if (cursor != null && cursor.moveToFirst()) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Indexes are read only for a non-null cursor, so a null cursor keeps the old indexes while
     * getCount returns 0.
     */
    public void changeCursor(Cursor c) {

        cursor = c;
        if (cursor != null) {
            columnLabel1 = cursor.getColumnIndex(LABEL1);
            columnLabel2 = cursor.getColumnIndex(LABEL2);
            columnCompleted = cursor.getColumnIndex(STAR_OR_COMPLETE);
            columnGroupBy = cursor.getColumnIndex(GROUP_BY);
            columnCategoryId = cursor.getColumnIndex("other_category_id");
            columnCompletedOn = cursor.getColumnIndex("complete_on");
            columnHasConnection = cursor.getColumnIndex("has_connection");
            columnEndTime = cursor.getColumnIndex("end_time");
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return position;
    } // dummy method

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        // Uses the value of column 0 as the ID when the row exists, and falls back to the position
        // otherwise.
        return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(0) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        cursor.moveToPosition(position);
        // A new row inflates its views and sets the badge's fixed text and color once; a recycled
        // row reuses the holder stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.survey_listitem, null);
            viewHolder.title = (CustomTextView) convertView.findViewById(R.id.txt_title);
            viewHolder.label2 = (CustomTextView) convertView.findViewById(R.id.txt_label2);
            viewHolder.statOrCompleted = (CustomTextView) convertView.findViewById(R.id.iv_survey);
            viewHolder.statOrCompleted.setText(R.string.indicator_completed);
            viewHolder.statOrCompleted.setBackgroundColor(ContextCompat.getColor(context, R.color.color_my_schedule));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        String label1 = cursor.getString(columnLabel1);
        if (!TextUtils.isEmpty(label1)) {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(label1);
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }

        String label2 = cursor.getString(columnLabel2);
        if (!TextUtils.isEmpty(label2)) {
            viewHolder.label2.setVisibility(View.VISIBLE);
            viewHolder.label2.setText(label2);
        } else {
            viewHolder.label2.setVisibility(View.GONE);
        }

        // Each branch below replaces label2, so the subtitle set above stays visible only when a
        // date fails to parse and the catch is reached.
        int completed = cursor.getInt(columnCompleted);
        try {
            // A survey counts as completed only with is_attended 1 and has_connection 0; e.g.
            // is_attended 1 with has_connection 1 falls to the closing-date branch and the badge
            // is hidden.
            if (completed == 1 && cursor.getInt(columnHasConnection) == 0) { //Survey is completed.
                viewHolder.statOrCompleted.setVisibility(View.VISIBLE);
                String datestr = cursor.getString(columnCompletedOn);
                if (!TextUtils.isEmpty(datestr)) {
                    viewHolder.label2.setText(context.getString(R.string.completedon, dislayFormatter.format(serverDateParser.parse(datestr))));
                    viewHolder.label2.setVisibility(View.VISIBLE);
                } else {
                    //Just in case missing completed on date, we will show anyway completed but we will not show any date.
                    viewHolder.label2.setText("");
                    viewHolder.label2.setVisibility(View.GONE);
                }
            } else {
                viewHolder.statOrCompleted.setVisibility(View.GONE);
                String endTime = cursor.getString(columnEndTime);
                // Constants.EMPTY_DATE_STR is handled like an empty end time and hides label2.
                if (!TextUtils.isEmpty(endTime) && !endTime.equals(Constants.EMPTY_DATE_STR)) {
                    viewHolder.label2.setText(context.getString(R.string.survey_closes_on, dislayFormatter.format(eventDateParser.parse(endTime))));
                    viewHolder.label2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.label2.setText("");
                    viewHolder.label2.setVisibility(View.GONE);
                }
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return convertView;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        cursor.moveToPosition(position);
        HeaderViewHolder viewHolder;

        // Just a TextView
        if (convertView == null) {
            viewHolder = new HeaderViewHolder();

            // inflate the layout
            convertView = inflater.inflate(R.layout.header_speaker, null);

            // initialize the views
            viewHolder.text = (TextView) convertView.findViewById(R.id.txtLabel);
            viewHolder.relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout1);
            viewHolder.headerShadowTop = convertView.findViewById(R.id.headerShadowTop);
            viewHolder.headerShadowDown = convertView.findViewById(R.id.headerShadowDown);

            // initialize the view holder
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }

        // Set that header text!
        String headerText = cursor.getString(columnGroupBy);
        // With sortBy 2 an empty group value reads Other; with any other sortBy an empty value
        // leaves the text as it was.
        if (TextUtils.isEmpty(headerText)) {
            if (sortBy == 2) {
                viewHolder.text.setText("Other");
            }
        } else {
            viewHolder.text.setText(headerText);
        }
        // Headers are always built. When hidden, the layout, text and both shadows are set to GONE
        // so the header shows nothing. All four are set back to VISIBLE otherwise, because the
        // view may be a recycled hidden one.
        if (!showHeader) {
            viewHolder.relativeLayout1.setVisibility(View.GONE);
            viewHolder.text.setVisibility(View.GONE);
            viewHolder.headerShadowTop.setVisibility(View.GONE);
            viewHolder.headerShadowDown.setVisibility(View.GONE);
        } else {
            viewHolder.relativeLayout1.setVisibility(View.VISIBLE);
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.headerShadowTop.setVisibility(View.VISIBLE);
            viewHolder.headerShadowDown.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Remember that these have to be static, postion=1 should always return
     * the same Id that is.
     */
    @Override
    public long getHeaderId(int position) {
        cursor.moveToPosition(position);
        // With sortBy 2 rows split by category ID; otherwise every row returns Integer.MAX_VALUE
        // and shares one header.
        return sortBy == 2 ? cursor.getInt(columnCategoryId) : Integer.MAX_VALUE;
    }


    /**
     * Row view cache stored in the row's tag.
     */
    class ViewHolder {
        CustomTextView title;
        CustomTextView label2;
        CustomTextView statOrCompleted;
    }

    class HeaderViewHolder {
        TextView text;
        RelativeLayout relativeLayout1;
        View headerShadowTop, headerShadowDown;
    }
}
