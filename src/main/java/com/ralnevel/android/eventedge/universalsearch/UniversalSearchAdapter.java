/*
 * Binds rows of a search-results cursor to list items grouped under sticky headers, using the
 * module id column as the header id. Column positions come from constants in
 * UniversalSearchListFragment. getView, getHeaderView and getHeaderId each move the shared cursor
 * to their position before reading, so the cursor is left wherever the last call put it. getView
 * fills the title, subtitle, description and image. The row's main_feature_id picks how the
 * subtitle and description are built, and the module id picks both the image view and the URL
 * prefix. changeCursor swaps the data and redraws.
 */
package com.ralnevel.android.eventedge.universalsearch;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.remotebitmap.RemoteBitmapCallback;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter for universal search results, grouped by module headers
 */
public class UniversalSearchAdapter extends BaseAdapter implements RemoteBitmapCallback, StickyListHeadersAdapter{

	private Cursor cursor;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The header view shows the text from this column. Rows are grouped by the module id column,
	 * through getHeaderId.
	 */
	private int headerColumnIndex=UniversalSearchListFragment.COLUMN_HEADER;
	private int headerIdIndex=UniversalSearchListFragment.COLUMN_MODULE_ID;
	/**
	 * dbDateFormatter parses the raw "created" column and dislayFormatter formats it for display;
	 * both are used only for feature 6.
	 */
	private final SimpleDateFormat dbDateFormatter;
	private final SimpleDateFormat dislayFormatter;
	/**
	 * Read once, when the adapter is built. For exhibitor rows (feature 8) it chooses between the
	 * location-map column and the description column.
	 */
	boolean interactive = EventSettings.getBoolean("allow_map_in_exhibitor", EventEdgeApplication.EVENT_ID);
	
	public UniversalSearchAdapter( Context context, Cursor c) {
		this.cursor = c;
		this.context = context;
		this.inflater = LayoutInflater.from(context);	
		this.dbDateFormatter = DateUtil2.getDbDateParserForServerTime();
		this.dislayFormatter = DateUtil2.getDisplayDateFormat();
	}

	/**
	 * Visibility is set in both branches because row views are recycled; a null or empty column
	 * hides the view.
	 */
	private void setTitle(CustomTextView txtView, Cursor cursor, int columnIndex) {
		String title = cursor.getString(columnIndex);
		if(TextUtils.isEmpty(title)){
			txtView.setVisibility(View.GONE);
		}
		else{
			txtView.setVisibility(View.VISIBLE);		
			txtView.setText(title);
		}
	}

	/**
	 * A null image column hides both image views. Otherwise exactly one is shown: module 26, or a
	 * module that passes checkExtraModule(moduleID, 4), uses the rounded view, and all others use
	 * the plain network view.
	 */
	private void setImage(ViewHolder viewHolder, Cursor cursor, int columnIndex) {
		if(cursor.isNull(columnIndex)){
			viewHolder.imgOtherPic.setVisibility(View.GONE);
			viewHolder.imgUserPic.setVisibility(View.GONE);
		}
		else{
			int moduleID = cursor.getInt(UniversalSearchListFragment.COLUMN_MODULE_ID);
			if(moduleID == 26 || DashBoardActivity.checkExtraModule(moduleID, 4)){
				viewHolder.imgUserPic.setVisibility(View.VISIBLE);
				viewHolder.imgOtherPic.setVisibility(View.GONE);
				viewHolder.imgUserPic.setImageUrl(getImageURL(moduleID, cursor.getString(columnIndex)), EventEdgeApplication.mImageLoader);
			}
			else{
				viewHolder.imgOtherPic.setVisibility(View.VISIBLE);
				viewHolder.imgUserPic.setVisibility(View.GONE);
				viewHolder.imgOtherPic.setImageUrl(getImageURL(moduleID, cursor.getString(columnIndex)), EventEdgeApplication.mImageLoader);
			}
		}
	}

	/**
	 * By this method we are getting real image URL if only file name is present in DB
	 */
	private String getImageURL(int moduleID, String imageName) {
		// The URL is built as base URL, then a module-specific path, then the image name. The
		// checks run in order and the first match wins; for example, a module passing
		// checkExtraModule(id, 8) gets EE_BASE_URL + exhibitor_image_url + name. If no check
		// matches, the name is appended straight to the base URL.
		StringBuffer imageURL = new StringBuffer(UrlUtil.EE_BASE_URL);

		if (DashBoardActivity.checkExtraModule(moduleID, 4)) {
			imageURL.append(context.getResources().getString(R.string.speaker_base_image_url));//speakers
		} else if (DashBoardActivity.checkExtraModule(moduleID, 26)) {
			imageURL.append(context.getResources().getString(R.string.profile_image_path));
		} else if (DashBoardActivity.checkExtraModule(moduleID, 8)) {
			imageURL.append(context.getResources().getString(R.string.exhibitor_image_url));
		}else if(DashBoardActivity.checkExtraModule(moduleID, 6)){
			imageURL.append(context.getResources().getString(R.string.video_image_url));//Video
		}else if(DashBoardActivity.checkExtraModule(moduleID, 24)){
			imageURL.append(context.getResources().getString(R.string.iconimageurl));
		}else if(DashBoardActivity.checkExtraModule(moduleID, 18)){
			imageURL.append(context.getResources().getString(R.string.iconimageurl));
		}
		imageURL.append(imageName);
		return imageURL.toString();
	}

	@Override
	public void onImageDownload(int position) {
		// Any finished remote image redraws every row; position is not used.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// moveToFirst returns false on an empty cursor, so both a null and an empty cursor give a
		// count of 0.
		return (cursor!=null && cursor.moveToFirst())?cursor.getCount():0;
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not row data; row fields are read from the cursor instead.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		// Gives the row's _id, or 0 when the cursor is null or the position is outside it.
		return (cursor!=null && cursor.moveToPosition(pos))? cursor.getLong(cursor.getColumnIndex("_id")):0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every column read below depends on this move to the row being bound.
		cursor.moveToPosition(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.universal_search_listitem, null);
			viewHolder.imgUserPic = (RoundedImageView) convertView.findViewById(R.id.iv_userPic);
			viewHolder.imgOtherPic = (NetworkImageView) convertView.findViewById(R.id.iv_otherPic);
			viewHolder.txtTitle = (CustomTextView) convertView.findViewById(R.id.txtTitle);
			viewHolder.txtSubTitle = (CustomTextView) convertView.findViewById(R.id.txtSubTitle);
			viewHolder.txtDescription = (CustomTextView) convertView.findViewById(R.id.txtDescription);

			// Placeholders are set only when the row is first inflated; they show while a URL
			// loads.
			viewHolder.imgUserPic.setDefaultImageResId(R.drawable.default_people);
			viewHolder.imgOtherPic.setDefaultImageResId(R.drawable.shape_flat_gray_light);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		setTitle(viewHolder.txtTitle, cursor, UniversalSearchListFragment.COLUMN_TITLE);
		// Feature id 1 replaces the subtitle with a time range, 6 and 8 replace the description,
		// and any other value shows the raw columns.
		int mainFeatureID = cursor.getInt(cursor.getColumnIndex("main_feature_id"));
		String subltitle = cursor.getString(UniversalSearchListFragment.COLUMN_SUBTITLE);
		// The subtitle column must be non-empty to show anything at all, even for feature 1, where
		// the text shown is built from start_time and end_time rather than from this column.
		if(!TextUtils.isEmpty(subltitle)){
			viewHolder.txtSubTitle.setVisibility(View.VISIBLE);
			switch(mainFeatureID){
			case 1:
				// Schedule items show their time range
				viewHolder.txtSubTitle.setText(
				ScheduleDAO.getDisplayTime(context, cursor
						.getString(cursor.getColumnIndex("start_time")), cursor
						.getString(cursor.getColumnIndex("end_time")))
				);
				break;

			default:
				viewHolder.txtSubTitle.setText(subltitle);
				break;
			}
		}
		else{
			viewHolder.txtSubTitle.setVisibility(View.GONE);
		}
		String description = cursor.getString(UniversalSearchListFragment.COLUMN_DESCRIPTION);
		switch(mainFeatureID){
		case 6:
			String dateCreated = cursor.getString(cursor.getColumnIndex("created"));
			// Hidden first so that a ParseException leaves the description hidden. It becomes
			// visible only after the date has been parsed and formatted into the addedon string.
			viewHolder.txtDescription.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(dateCreated)) {
				try {
					viewHolder.txtDescription.setText(context.getString(R.string.addedon,dislayFormatter.format(dbDateFormatter.parse(dateCreated))));
					viewHolder.txtDescription.setVisibility(View.VISIBLE);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				viewHolder.txtDescription.setVisibility(View.GONE);
			}
			break;
		case 8:
			// exhibitor: location map if enabled in settings, otherwise description, then location, else hidden
			String pDescription = "";
			// When interactive, only the location-map column is used, and the description is
			// hidden if that column is empty.
			if(interactive){
				pDescription = cursor.getString(UniversalSearchListFragment.COLUMN_EXHIBITOR_LOCATION_MAP);
				if (pDescription != null && pDescription.length() > 0) {
					// replace removes every hyphen, not just the trailing one: "Hall A-12-"
					// becomes "Hall A12".
					if (pDescription.trim().endsWith("-")) {
						pDescription = pDescription.replace("-", "");
					}
					viewHolder.txtDescription.setText(pDescription);
					viewHolder.txtDescription.setVisibility(View.VISIBLE);
				}
				else {
					viewHolder.txtDescription.setVisibility(View.GONE);					
				}
			}else{
				// Fallback order: description with hyphens stripped, then the exhibitor location
				// as is, else hidden.
				pDescription = cursor.getString(UniversalSearchListFragment.COLUMN_DESCRIPTION);

				if (pDescription != null && pDescription.length() > 0) {
					if (pDescription.trim().endsWith("-")) {
						pDescription = pDescription.replace("-", "");
					}
					viewHolder.txtDescription.setText(pDescription);
					viewHolder.txtDescription.setVisibility(View.VISIBLE);
				} else {
					pDescription = cursor.getString(UniversalSearchListFragment.COLUMN_EXHIBITOR_LOCATION);
					if (pDescription != null && pDescription.length() > 0) {
						viewHolder.txtDescription.setText(pDescription);
						viewHolder.txtDescription.setVisibility(View.VISIBLE);
					} else {
						viewHolder.txtDescription.setVisibility(View.GONE);
					}

				}
			}
			break;			
		default:
			if(! TextUtils.isEmpty(description)) {
				viewHolder.txtDescription.setVisibility(View.VISIBLE);
				viewHolder.txtDescription.setText(description);
			}
			else{
				viewHolder.txtDescription.setVisibility(View.GONE);
			}
			break;
		}
		setImage(viewHolder, cursor, UniversalSearchListFragment.COLUMN_IMAGE_NAME);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Moves the shared cursor so the header text comes from this position's row.
		cursor.moveToPosition(position);
		final HeaderViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header_speaker, null);
			viewHolder.txtHeader = (CustomTextView)convertView.findViewById(R.id.txtLabel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}
		viewHolder.txtHeader.setText(cursor.getString(headerColumnIndex));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the row's module id read as an int, so rows with equal ids share one
		// header.
		cursor.moveToPosition(position);
		return cursor.getInt(headerIdIndex);
	}

	/**
	 * The new cursor is read on the next layout pass; the old one is only dropped here.
	 */
	public void changeCursor(Cursor cursor) {
		this.cursor = cursor;
		this.notifyDataSetChanged();
	}
	public Cursor getCursor() {
		return cursor;
	}	

	/**
	 * Caches one row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		RoundedImageView imgUserPic;
		NetworkImageView imgOtherPic;
		CustomTextView txtTitle, txtSubTitle, txtDescription;
	}    

	static class HeaderViewHolder {
		CustomTextView txtHeader;
	}  
}
