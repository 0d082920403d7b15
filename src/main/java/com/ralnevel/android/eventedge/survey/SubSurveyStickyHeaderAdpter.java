/*
 * Binds a Cursor of survey-linked entries to a sticky-header list. Each row shows a title, a
 * second line whose content depends on main_feature_id, and a completed badge. Rows are grouped
 * under headers keyed by moduleId and labelled from the header column. Column indexes are resolved
 * only in changeCursor, so a cursor must pass through it before any view is bound. Every bind
 * method moves the shared cursor to its position before reading from it.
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
import android.widget.TextView;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.ui.CustomTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

class SubSurveyStickyHeaderAdpter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * Column positions filled in by changeCursor; getColumnIndex gives -1 for a column the query
	 * lacks.
	 */
	private int colIsAttended, colTitle, colSubTitle, colSubTitle2, colMainFeatureId, colModuleId, colHeader;
	private int sortBy;
	private Cursor cursor;
	private LayoutInflater inflater;
	private Context context;
	private boolean showHeader;
	/**
	 * Read once from the event setting; for main feature 8 it chooses between showing the hall and
	 * showing the booth.
	 */
	private final boolean interactive;

	SubSurveyStickyHeaderAdpter(Context context, Cursor cursor) {
		this.cursor = cursor;
		this.context = context;
		inflater = LayoutInflater.from(context);
		interactive = EventSettings.getBoolean("allow_map_in_exhibitor", EventEdgeApplication.EVENT_ID);
	}

	void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	public void setSortBy(int sortFlag) {
		this.sortBy = sortFlag;
	}

	@Override
	public int getCount() {
		// An empty cursor fails moveToFirst and yields 0 rows. As a side effect, the call resets
		// the cursor position.
		return (cursor != null && cursor.moveToFirst()) ? cursor.getCount() : 0;
	}

	/**
	 * With a null cursor the reference is dropped but the indexes and views are not refreshed
	 * here; getCount reports 0 the next time it is asked.
	 */
	public void changeCursor(Cursor cursor) {
		this.cursor = cursor;

		if (this.cursor != null) {
			colTitle = cursor.getColumnIndex("title");
			colSubTitle = cursor.getColumnIndex("sub_title");
			colSubTitle2 = cursor.getColumnIndex("sub_title_2");
			colMainFeatureId = cursor.getColumnIndex("main_feature_id");
			colModuleId = cursor.getColumnIndex("moduleId");
			colHeader = cursor.getColumnIndex("header");
			colIsAttended = cursor.getColumnIndex("is_attended");
			notifyDataSetChanged();
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; callers read row data through getCursor instead.
		return position;
	}

	public Cursor getCursor() {
		return cursor;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's first column. It falls back to the position when there is no cursor
		// or the row cannot be reached.
		return (cursor != null && cursor.moveToPosition(position)) ? cursor.getLong(0) : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Requires a non-null cursor; the list only asks for views when getCount is above 0.
		cursor.moveToPosition(position);

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			// The badge text and colour are the same for every row, so they are set once when the
			// view is created, not on each bind.
			convertView = inflater.inflate(R.layout.survey_listitem, null);
			holder.title = (CustomTextView) convertView.findViewById(R.id.txt_title);
			holder.label2 = (CustomTextView) convertView.findViewById(R.id.txt_label2);
			holder.statOrCompleted = (CustomTextView) convertView.findViewById(R.id.iv_survey);
			holder.statOrCompleted.setText(R.string.indicator_completed);
			holder.statOrCompleted.setBackgroundColor(ContextCompat.getColor(context,
					R.color.color_my_schedule));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String title = cursor.getString(colTitle);
		if (!TextUtils.isEmpty(title)) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(title);
		} else {
			// INVISIBLE keeps the title's space, so rows without a title keep the same height.
			holder.title.setVisibility(View.INVISIBLE);
		}

		int mainId = cursor.getInt(colMainFeatureId);
		switch (mainId) {
		// The time range is built by ScheduleDAO.getDisplayTime from sub_title as the start and
		// sub_title_2 as the end.
		case 1:
			String time = cursor.getString(colSubTitle);
			String endtime = cursor.getString(colSubTitle2);
			holder.label2.setText(ScheduleDAO.getDisplayTime(context, time, endtime));
			holder.label2.setVisibility(View.VISIBLE);
			break;
		case 4:
			String phoneNo = cursor.getString(colSubTitle);
			String address = cursor.getString(colSubTitle2);

			// The comma separator is added only when both parts exist. For example, phone "12"
			// with an empty address shows just "12", and the label is hidden when both are empty.
			holder.label2.setText(phoneNo);
			if (!TextUtils.isEmpty(phoneNo) && !TextUtils.isEmpty(address))
				holder.label2.append(", ");
			holder.label2.append(address);
			if (TextUtils.isEmpty(holder.label2.getText())) {
				holder.label2.setVisibility(View.GONE);
			} else {
				holder.label2.setVisibility(View.VISIBLE);
			}
			break;
		case 8:
			String booth = cursor.getString(colSubTitle);
			String hall = cursor.getString(colSubTitle2);

			if (interactive) {

				if (!TextUtils.isEmpty(hall)) {
					// If the trimmed value ends with "-", every dash in it is removed, not only
					// the last one: "Hall A-" becomes "Hall A" and "A-1-" becomes "A1".
					if (hall.trim().endsWith("-"))
						hall = hall.replace("-", "");
					holder.label2.setText(hall);
					holder.label2.setVisibility(View.VISIBLE);
				} else {
					holder.label2.setText(null);
					holder.label2.setVisibility(View.GONE);
				}

			} else {
				if (!TextUtils.isEmpty(booth)) {
					if (booth.trim().endsWith("-"))
						booth = booth.replace("-", "");
					holder.label2.setText(booth);
					holder.label2.setVisibility(View.VISIBLE);
				} else {
					holder.label2.setText(null);
					holder.label2.setVisibility(View.GONE);
				}
			}

			break;

		// Other feature ids leave label2 as it was, so a recycled row keeps its previous text and
		// visibility.
		default:
			break;
		}

		int iAttended = cursor.getInt(colIsAttended);
		// The badge appears only when is_attended is exactly 1.
		holder.statOrCompleted.setVisibility(iAttended == 1 ? View.VISIBLE : View.GONE);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		cursor.moveToPosition(position);

		HeaderViewHolder holder;

		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header_speaker, null);
			holder.text = (TextView) convertView.findViewById(R.id.txtLabel);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String name = cursor.getString(colHeader);

		holder.text.setText(name);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Items are grouped under headers by their module id

		cursor.moveToPosition(position);

		// Consecutive rows with the same moduleId share one header, so rows must be ordered by
		// module for each module to appear under a single header.
		return cursor.getInt(colModuleId);
	}

	class ViewHolder {
		CustomTextView title;
		CustomTextView label2;
		CustomTextView statOrCompleted;
	}

	class HeaderViewHolder {
		TextView text;
	}

}
