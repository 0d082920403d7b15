/*
 * onCreate reads the ImageVO extra and fills the detail layout from it, loading both images
 * through the shared image loader. The display name falls back to the user name when the full name
 * is empty. Optional texts go through setText, which hides a field that has nothing to show.
 */
package com.ralnevel.android.eventedge.instagram;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;

/**
 * One Instagram post from the gallery ("imageVO"): the photo, its author, caption, likes and
 * comments counts, place and time.
 */
public class InstagramDetailActivity extends BaseActivity {

	/** Result asking the gallery to load its list again. */
	public static final int RESULT_REFRESH = RESULT_FIRST_USER;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.instagram_detail, getMiddleContent());
		setBackButton();
		setModuleNameByFeature(16);

		ImageVO imageVO = (ImageVO) getIntent().getSerializableExtra("imageVO");
		// Without the extra, the screen closes before any view is filled.
		if (imageVO == null) {
			finish();
			return;
		}
		EventEdgeApplication.mImageLoader.get(imageVO.getImage(), (ImageView) view.findViewById(R.id.ivInstaPhoto),
				ContextCompat.getDrawable(this, R.drawable.shape_flat_gray_light));
		EventEdgeApplication.mImageLoader.get(imageVO.getUserProfilePicture(), (ImageView) view.findViewById(R.id.ivInstaUser),
				ContextCompat.getDrawable(this, R.drawable.default_people));
		((TextView) view.findViewById(R.id.txtInstaName)).setText(TextUtils.isEmpty(imageVO.getUserFullName())
				? imageVO.getUserName() : imageVO.getUserFullName());
		((TextView) view.findViewById(R.id.txtInstaUserName)).setText("@" + imageVO.getUserName());
		((TextView) view.findViewById(R.id.txtInstaCounts)).setText(getString(R.string.instagram_counts,
				imageVO.getLikes(), imageVO.getComments()));
		setText(view, R.id.txtInstaCaption, imageVO.getCaption());
		setText(view, R.id.txtInstaLocation, imageVO.getLocationName());
		// A created time of 0 or less is treated as unknown and hides the date. Otherwise it is
		// passed as epoch milliseconds, giving text such as "3 hours ago".
		setText(view, R.id.txtInstaDate, imageVO.getCreated() > 0
				? DateUtils.getRelativeTimeSpanString(imageVO.getCreated()).toString() : null);
	}

	/**
	 * Sets the text and shows the view only when the text is non-empty, so a null or empty value
	 * leaves no blank row.
	 */
	private void setText(View parent, int id, String text) {
		TextView textView = (TextView) parent.findViewById(id);
		textView.setText(text);
		textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Action bar clicks are ignored on this screen.
	 */
	@Override
	public void onLeftActionButton1Click() {
	}

	@Override
	public void onLeftActionButton2Click() {
	}

	@Override
	public void onRightActionButton1Click() {
	}

	@Override
	public void onRightActionButton2Click() {
	}
}
