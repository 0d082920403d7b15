package com.ralnevel.android.eventedge.social;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.RoundedImageView;
import com.ralnevel.android.ui.SwipeLayout;

class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
	private final int COLUMN_INDEX_ID = 0;
	protected int COLUMN_INDEX_ACTION_ID = 3;
	private int COLUMN_INDEX_MAIN_TITLE = 1;
	private int COLUMN_INDEX_SUB_TITLE = 2;
	private int COLUMN_INDEX_EXTRA_1 = 5;
	private int COLUMN_INDEX_EXTRA_2 = 6;
	static int COLUMN_MSG_COUNT = 7;
	static int COLUMN_INDEX_TYPE = 4;
	private int COLUMN_INDEX_ICON = 0;
	private Object profileImageUrl;
	private Drawable chatDrawable = null;
	private Drawable connectDrawable = null;
	private int previewMsgColor;
	private OnClickListener confirmOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SwipeLayout view = (SwipeLayout) v.getParent().getParent();
			view.animateReset();
			fragment.closeOpenedCell((Integer) view.getTag(R.id.key_tag_position), (String) view.getTag(R.id.key_tag_id), true);
		}
	};

	private OnClickListener cancelOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SwipeLayout view = (SwipeLayout) v.getParent().getParent();
			view.animateReset();
			fragment.closeOpenedCell((Integer) view.getTag(R.id.key_tag_position), (String) view.getTag(R.id.key_tag_id), false);
		}
	};
	private Cursor cursor;
	private Context context;
	private NotificationFragment fragment;
	private SwipeLayout openedLayout;
	private OnClickListener onItemClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
		}
	};

	private LayoutInflater inflater;

	NotificationAdapter(Context context, Cursor cursor, NotificationFragment fragment) {
		inflater = LayoutInflater.from(context);
		this.cursor = cursor;
		this.fragment = fragment;
		this.context = context;
		profileImageUrl = UrlUtil.EE_BASE_URL + context.getString(R.string.profile_image_path);
		chatDrawable = ContextCompat.getDrawable(context, R.drawable.notification_chat);
		connectDrawable = ContextCompat.getDrawable(context, R.drawable.notification_connection);
		previewMsgColor = ContextCompat.getColor(context, R.color.listitem2);
	}

	public void closeOpenedCell() {
		if (openedLayout != null) {
			openedLayout.animateReset();
			openedLayout = null;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_notification_listitem, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.swipeLayout.animateReset();
		holder.ivNotificationIcon.setDefaultImageResId(R.drawable.default_people);
		holder.ivNotificationIcon.setImageResource(R.drawable.default_people);
		holder.ivNotificationIcon.setImageUrl(null, EventEdgeApplication.mImageLoader);
		cursor.moveToPosition(position);
		int type = cursor.getInt(COLUMN_INDEX_TYPE);
		String id = cursor.getString(COLUMN_INDEX_ID);
		holder.itemView.setTag(R.id.key_tag_type, type);
		holder.itemView.setTag(R.id.key_tag_id, id);
		int count = 0;
		if (type == 1) {
			holder.swipeLayout.setTag(position);
			holder.swipeLayout.setSwipeEnabled(true);
			String name = cursor.getString(COLUMN_INDEX_MAIN_TITLE);
			if (name == null) {
				name = "";
			}
			SpannableString spanString = new SpannableString(context.getString(R.string.notification_new_contact, name));
			spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
			holder.txtTitle.setText(spanString);
			String image = cursor.getString(COLUMN_INDEX_ICON);
			holder.ivNotificationIcon.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(image)) {
				holder.ivNotificationIcon.setImageUrl((String) (profileImageUrl + image), EventEdgeApplication.mImageLoader);
			}

			holder.imgNotificationType.setVisibility(View.VISIBLE);
			holder.imgNotificationType.setImageDrawable(connectDrawable);
			holder.subTitle.setText(cursor.getString(COLUMN_INDEX_SUB_TITLE));
		}else if (type == 3) {
			holder.swipeLayout.setTag(null);
			holder.swipeLayout.setSwipeEnabled(true);
			holder.imgNotificationType.setVisibility(View.VISIBLE);
			holder.imgNotificationType.setImageDrawable(connectDrawable);
			String name = cursor.getString(COLUMN_INDEX_MAIN_TITLE);
			if (name == null) {
				name = "";
			}
			String teamName = cursor.getString(COLUMN_INDEX_EXTRA_1);
			SpannableString spanString = new SpannableString(context.getString(R.string.notification_team_join_request, name, teamName));
			spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
			holder.txtTitle.setText(spanString);

			String image = cursor.getString(COLUMN_INDEX_ICON);
			holder.ivNotificationIcon.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(image)) {
				holder.ivNotificationIcon.setImageUrl((String) (profileImageUrl + image), EventEdgeApplication.mImageLoader);
			}
			holder.subTitle.setText(cursor.getString(COLUMN_INDEX_SUB_TITLE));
		} else if (type == 2) {
			holder.swipeLayout.setTag(position);
			holder.swipeLayout.setSwipeEnabled(false);
			holder.imgNotificationType.setVisibility(View.VISIBLE);
			holder.imgNotificationType.setImageDrawable(chatDrawable);
			String image = cursor.getString(COLUMN_INDEX_ICON);
			holder.ivNotificationIcon.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(image)) {
				holder.ivNotificationIcon.setImageUrl((String) (profileImageUrl + image), EventEdgeApplication.mImageLoader);
			}
			count = cursor.getInt(COLUMN_MSG_COUNT);
			if (count > 0) {
				String name = cursor.getString(COLUMN_INDEX_MAIN_TITLE);
				String msg = cursor.getString(COLUMN_INDEX_EXTRA_1);
				name = TextUtils.isEmpty(name) ? "" : name;
				SpannableString spanString = new SpannableString(name);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
				holder.txtTitle.setText(spanString);
				msg = TextUtils.isEmpty(msg) ? "" : msg;
				SpannableString spanString1 = new SpannableString(msg);
				spanString1.setSpan(new StyleSpan(Typeface.BOLD), 0, msg.length(), 0);
				holder.subTitle.setText(spanString1);
			} else {
				holder.txtTitle.setText(cursor.getString(COLUMN_INDEX_MAIN_TITLE));
				holder.subTitle.setText(cursor.getString(COLUMN_INDEX_EXTRA_1));
			}
		} else {
			holder.swipeLayout.setTag(null);
			holder.swipeLayout.setSwipeEnabled(false);
			holder.imgNotificationType.setVisibility(View.GONE);
			holder.txtTitle.setText(cursor.getString(COLUMN_INDEX_MAIN_TITLE));
			holder.ivNotificationIcon.setVisibility(View.GONE);
			holder.subTitle.setText(cursor.getString(COLUMN_INDEX_SUB_TITLE));
		}
		((ViewGroup) holder.txtConfirmRight.getParent().getParent()).setTag(R.id.key_tag_position, position);
		((ViewGroup) holder.txtConfirmRight.getParent().getParent()).setTag(R.id.key_tag_id, id);
		((ViewGroup) holder.txtConfirmRight.getParent().getParent()).setTag(R.id.key_tag_actionId,cursor.getString(COLUMN_INDEX_ACTION_ID));
		if(type == 1 || type == 3){
			holder.txtConfirmLeft.setVisibility(View.VISIBLE);
			holder.txtDeclineLeft.setVisibility(View.VISIBLE);
			holder.txtConfirmRight.setVisibility(View.VISIBLE);
			holder.txtDeclineRight.setVisibility(View.VISIBLE);
		}else{
			holder.txtConfirmLeft.setVisibility(View.GONE);
			holder.txtDeclineLeft.setVisibility(View.GONE);
			holder.txtConfirmRight.setVisibility(View.GONE);
			holder.txtDeclineRight.setVisibility(View.GONE);
		}
		if (count > 0) {
			((View) holder.msgCount.getParent()).setVisibility(View.VISIBLE);
			holder.msgCount.setText(String.valueOf(count));
			holder.subTitle.setTextColor(Color.DKGRAY);
		} else {
			((View) holder.msgCount.getParent()).setVisibility(View.GONE);
			holder.subTitle.setTextColor(previewMsgColor);
		}
		if (holder.subTitle.getText().length() == 0) {
			holder.subTitle.setVisibility(View.GONE);
		} else {
			holder.subTitle.setVisibility(View.VISIBLE);
		}

		holder.txtConfirmLeft.setOnClickListener(confirmOnClickListener);
		holder.txtDeclineLeft.setOnClickListener(cancelOnClickListener);
		holder.txtConfirmRight.setOnClickListener(confirmOnClickListener);
		holder.txtDeclineRight.setOnClickListener(cancelOnClickListener);
		holder.swipeLayout.setOnClickListener(onItemClick);
		holder.swipeLayout.setOnSwipeListener(swipeListener);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getItemCount() {
		return (cursor != null ? cursor.getCount() : 0);
	}

	void swapCursor(Cursor cursor) {
		this.cursor = cursor;
		if (cursor != null) {
			COLUMN_INDEX_MAIN_TITLE = cursor.getColumnIndex("main_title");
			COLUMN_INDEX_SUB_TITLE = cursor.getColumnIndex("sub_title");
			COLUMN_INDEX_ACTION_ID = cursor.getColumnIndex("action_id");
			COLUMN_INDEX_TYPE = cursor.getColumnIndex("type");
			COLUMN_INDEX_ICON = cursor.getColumnIndex("icon");
			COLUMN_INDEX_EXTRA_1 = cursor.getColumnIndex("title");
			COLUMN_INDEX_EXTRA_2 = cursor.getColumnIndex("title2");
			COLUMN_MSG_COUNT = cursor.getColumnIndex("msg_count");
		}
		notifyDataSetChanged();
	}

	public Cursor getCursor() {
		return cursor;
	}

	private SwipeLayout.OnSwipeListener swipeListener = new SwipeLayout.OnSwipeListener() {

		@Override
		public void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight) {
			if (openedLayout != null && openedLayout != swipeLayout) {
				openedLayout.animateReset();
				openedLayout = null;
			}
		}

		@Override
		public void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight) {
			swipeLayout.setClickable(true);
		}

		@Override
		public void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight) {
		}

		@Override
		public void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight) {

		}

		@Override
		public void onSwipeEnd(SwipeLayout swipeLayout) {
			openedLayout = swipeLayout;
		}

		@Override
		public void onItemClick(SwipeLayout swipeLayout) {

			if (swipeLayout.getTag() != null) {
				int pos = (Integer) swipeLayout.getTag();
				fragment.onItemClicked(pos);
			}
		}

	};

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView txtTitle;
		RoundedImageView ivNotificationIcon;
		ImageView imgNotificationType;
		TextView subTitle;
		CustomTextView txtConfirmLeft, txtDeclineLeft, txtConfirmRight, txtDeclineRight;
		TextView msgCount;
		LinearLayout backRight;
		SwipeLayout swipeLayout;

		public ViewHolder(View convertView) {
			super(convertView);
			txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			ivNotificationIcon = (RoundedImageView) convertView.findViewById(R.id.ivNotificationIcon);
			imgNotificationType = (ImageView) convertView.findViewById(R.id.imgNotificationType);
			subTitle = (TextView) convertView.findViewById(R.id.txtSubTitle);
			txtConfirmLeft = (CustomTextView) convertView.findViewById(R.id.txtAcceptLeft);
			txtDeclineLeft = (CustomTextView) convertView.findViewById(R.id.txtDeclineLeft);
			txtConfirmRight = (CustomTextView) convertView.findViewById(R.id.txtAcceptRight);
			txtDeclineRight = (CustomTextView) convertView.findViewById(R.id.txtDeclineRight);
			msgCount = (TextView) convertView.findViewById(R.id.txt_msg_count);
			backRight = (LinearLayout) convertView.findViewById(R.id.backRight);
			swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe_layout);
		}
	}
}
