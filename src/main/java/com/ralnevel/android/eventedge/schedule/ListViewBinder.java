/*
 * Binds each column of a schedule list row to its view for a SimpleCursorAdapter, choosing by view
 * id how to format or show the value. setViewValue also reads the location, start-time and
 * on-schedule columns by index, so the three setters must be called before the adapter binds any
 * row. Callers set agendaId to mark one row: the next bind of that row's schedule icon plays a
 * scale animation once and resets agendaId to -1. Returning true tells the adapter the view is
 * handled, and false lets it apply its default binding.
 */
package com.ralnevel.android.eventedge.schedule;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.DateUtil2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class ListViewBinder implements SimpleCursorAdapter.ViewBinder {

	private boolean isItAllPage;
	private int sortMode;
	/**
	 * Top padding put on the row title when the NOW icon is hidden, read once from resources.
	 */
	private int agendaTitleTopPadding;
	private int columnLocation;
	private int columnStartTime;
	private Context context;
	

	/**
	 * Parses the raw start-time string from the database when the second label shows a time
	 * instead of a location.
	 */
	private final SimpleDateFormat dateFormater;
	private final SimpleDateFormat displayFormat;
	public int status;
	
	// id of the agenda whose schedule icon should animate on next bind
	int agendaId=-1;

	private int columnOnSchedule;

	ListViewBinder(boolean isAllPage, int sortMode,Context context) {
		this.isItAllPage = isAllPage;
		this.sortMode = sortMode;
		this.context=context;
		agendaTitleTopPadding = (int) context.getResources().getDimension(
				R.dimen.schedule_title_padding_wihtout_happeningow);
		dateFormater=DateUtil2.getDbDateParserForEventTime();
		displayFormat=DateUtil2.getDisplayDateFormatEventTimeZone();
	
	}

	void setColumnLocation(int columnLocation) {
		this.columnLocation = columnLocation;
	}

	void setColumnOnSchedule(int columnOnSchedule) {
		this.columnOnSchedule = columnOnSchedule;
	}

	void setColumnStartTime(int columnStartTime) {
		this.columnStartTime = columnStartTime;
	}

	
	/**
	 * View ids are checked in turn and the first match handles the view. A closed cursor returns
	 * true so the adapter touches nothing.
	 */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		
		if(cursor.isClosed()){
			return true;
		}

		// set start date
		if (view.getId() == R.id.start_date) {

			// The database date string is parsed, formatted and lowercased. On any failure the
			// stack trace is printed and the view keeps its current text.
			String str_date = cursor.getString(columnIndex);
			try {
				Date date = ScheduleDateUtil.getDBDate(str_date);
				String datestr = DateUtil2.getTimeDate(date);
				((TextView) view).setText(datestr.toLowerCase());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}
		// set end date
		if (view.getId() == R.id.end_date) {

			String str_date = cursor.getString(columnIndex);
			try {
				Date date = ScheduleDateUtil.getDBDate(str_date);
				String datestr = DateUtil2.getTimeDate(date);
				((TextView) view).setText(datestr.toLowerCase());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		// set track color
		if (view.getId() == R.id.img_track) {
			try {
				// Color.parseColor throws on a null or unknown color string, so any such value
				// falls back to grey.
				String color = cursor.getString(columnIndex);
				view.setBackgroundColor(Color.parseColor(color));
			} catch (Exception ex) {
				view.setBackgroundColor(Color.parseColor("#999999"));
			}
			return true;
		}

		// set location name or start time
		if (view.getId() == R.id.txt_label2) {

			// The all-sessions page leaves this label blank.
			if (isItAllPage) {
				((TextView) view).setText("");
				return true;
			}

			String locationName;

			// Sort mode 0 shows the location name. Any other mode shows the start time reformatted
			// for display, and if parsing fails the raw database string is shown.
			if (sortMode == 0) {
				locationName = cursor.getString(columnLocation);
				((TextView) view).setText(locationName);
			} else {
				locationName = cursor.getString(columnStartTime);

				try {

					locationName = displayFormat.format(dateFormater.parse(locationName));

				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			((TextView) view).setText(locationName);

			return true;
		}

		// set my schedule icon
		if (view.getId() == R.id.img_mysc) {

			// Feature 2 gates the icon, which stays hidden when the feature is off.
			if (CommonsDAO.hasFeature(2)) {
				Animation zoom = null;
				if (cursor.getInt(columnOnSchedule) == 1) {
					// Column 0 holds the row's agenda id. Only the marked row animates, scaling up
					// when it was just added and down when it was just removed.
					if(agendaId==cursor.getInt(0)){
						zoom = AnimationUtils.loadAnimation(context,R.anim.scale_up);
						view.startAnimation(zoom);
						agendaId=-1;
					}
					view.setVisibility(View.VISIBLE);
				} else {
					if(agendaId==cursor.getInt(0)){
						zoom = AnimationUtils.loadAnimation(context,R.anim.scale_down);
						view.startAnimation(zoom);
						agendaId=-1;
					
						
					}
					view.setVisibility(View.GONE);
				}
			}else{
				view.setVisibility(View.GONE);
			}

			return true;
		}
		// set the NOW icon
		if (view.getId() == R.id.img_ishappening) {
			// Both branches set the title padding because row views are reused. Without the reset,
			// a row that once showed NOW would keep zero padding.
			if (cursor.getInt(columnIndex) == 1) {
				view.setVisibility(View.VISIBLE);

				ViewGroup parent = (ViewGroup) view.getParent();
				View title = parent
						.findViewById(R.id.txt_label1);
				title.setPadding(0, 0, 0, 0);

			} else {
				view.setVisibility(View.GONE);
				ViewGroup parent = (ViewGroup) view.getParent();
				View title = parent
						.findViewById(R.id.txt_label1);
				title.setPadding(0, agendaTitleTopPadding, 0, 0);

			}
			return true;
		}

		// set featured icon
		if (view.getId() == R.id.img_featured) {
			// A featured value of "Y" in either case shows the icon.
			if (cursor.getString(columnIndex).equalsIgnoreCase("Y")) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
			return true;
		}
		return false;
	}

}
