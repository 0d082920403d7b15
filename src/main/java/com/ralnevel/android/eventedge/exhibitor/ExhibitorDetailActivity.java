/*
 * Shows one exhibitor's record as a scrolling detail page under a parallax header picture.
 * onCreate calls init, findAllViews and setAllVews in that order. init inflates the layout, reads
 * the exhibitor id and interactive-map flag from the launching Intent, loads the record through
 * ExhibitorDAO and sizes the header. setAllVews then appends sections to infoLayout, most of them
 * only when their data or feature is present: chat button, image, address or map locations,
 * categories, videos, materials, survey, description, custom fields and contact rows. exhibitorVO,
 * exhibitorID and featureId are set during init and read by every section builder, while
 * onScrollChanged slides the header as the page scrolls.
 */
package com.ralnevel.android.eventedge.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nineoldandroids.view.ViewHelper;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.chat.ChatConversationActivity;
import com.ralnevel.android.eventedge.exhibitormap.ExhibitorMapActivity;
import com.ralnevel.android.eventedge.maps.InteractiveMapActivity;
import com.ralnevel.android.eventedge.materials.MaterialConnectedFragment;
import com.ralnevel.android.eventedge.materials.MaterialsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.CustomFieldsFragment;
import com.ralnevel.android.eventedge.schedule.LableValue;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.survey.ConnectedSurveyFragment;
import com.ralnevel.android.eventedge.survey.SurveyDAO;
import com.ralnevel.android.eventedge.util.AppUtil;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.videos.VideoFragment;
import com.ralnevel.android.eventedge.videos.VideosDAO;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.InfoActionbaleView;
import com.ralnevel.android.ui.parallax.ParallaxImageView;
import com.ralnevel.android.ui.parallax.ParallaxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnScrollChangedListener so that scrolling scrollView drives the header translation in
 * onScrollChanged. If no record is found, the activity shows a message and finishes.
 */
public class ExhibitorDetailActivity extends BaseActivity implements ViewTreeObserver.OnScrollChangedListener {
	public static String TAG = ExhibitorDetailActivity.class.getSimpleName();
	public static final String EXTRA_INTERACTIVE_MAP ="interactiveMap";

	private LinearLayout infoLayout;

	private long exhibitorID;
	private ExhibitorVO exhibitorVO;
	private LayoutInflater inflater;
	private View view;
	private int padding;

	/**
	 * Starts at 8 and is replaced by the record's feature id once it loads; it is the module key
	 * for chat, sharing, favorites, videos, materials, surveys and custom fields.
	 */
	private int featureId = 8;

	private ParallaxImageView mHeaderPicture;
	private boolean isInterativeMap;
	/**
	 * Makes sure the contact info header bar is inserted only once, just before the first
	 * non-empty contact row.
	 */
	private boolean isContactHeaderAdded = false;
	/**
	 * Set in initParralaxHeader; it selects the header dimensions and decides whether
	 * setChatButton can show the chat button.
	 */
	private boolean isChatAvailable;

	/**
	 * Use {@link #getIntent(Context, long, boolean)} method to construct the intent that starts this activity
	 * @param id of exhibitor to be shown in this activity.
	 * @param interractiveMap whether locations are shown as links to the interactive map
	 */

	public static Intent getIntent(Context context, long id, boolean interractiveMap) {
		// These extra keys must match the ones getIntentArguments reads back.
		Intent myIntent = new Intent(context, ExhibitorDetailActivity.class);
		myIntent.putExtra("extra_id", id);
		myIntent.putExtra(EXTRA_INTERACTIVE_MAP, interractiveMap);
		return myIntent;
	}
	
	private View mHeader;
	private ScrollView scrollView;
	/**
	 * Negative lower bound on the header's Y translation, computed in initParralaxHeader and
	 * applied in onScrollChanged.
	 */
	private int mMinHeaderTranslation;
	private int mHeaderHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: init inflates view and loads exhibitorVO, findAllViews looks up
		// infoLayout inside view, and setAllVews needs both.
		init();
		findAllViews();
		setAllVews();
	}

	private void init() {
		// Because a parent is passed, inflate attaches the layout to the middle content container
		// and returns that container, so later findViewById calls on view search the whole middle
		// area.
		view = LayoutInflater.from(this).inflate(R.layout.exhibitor_detail, getMiddleContent());
		padding = getResources().getDimensionPixelSize(R.dimen.default_view_padding);

		mHeaderPicture = (ParallaxImageView) view.findViewById(R.id.header_picture);
		mHeader = view.findViewById(R.id.header);
		
		scrollView = (ScrollView) view.findViewById(com.facebook.R.id.scrollView);
		// Registers this activity so onScrollChanged runs on every scroll of the detail content.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
		
		startFlipping();
		setBackButton();
		setDetailModuleName();

		// Must run before the DAO lookup, since exhibitorID comes from the Intent; without an id
		// extra it stays 0.
		getIntentArguments();

		inflater = LayoutInflater.from(this);
		// featureId is taken from the record here, so the chat lookup and the sharing check below
		// use the exhibitor's own feature.
		exhibitorVO = ExhibitorDAO.getExhibitorVO(exhibitorID);
		if (exhibitorVO != null) {
			featureId = exhibitorVO.getFeatureId();
		}
		// Runs after featureId has been updated, because chat availability is queried with the
		// exhibitor's own feature id.
		initParralaxHeader();

		// The share button is shown only when sharing is enabled for this feature; its click
		// arrives in onRightActionButton2Click.
		if(CommonsDAO.isHasSharing(featureId)){		
			setRightActionBtn2Resource(R.attr.share, false, true);
		}

		// add log event
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("exhibitor_id", String.valueOf(exhibitorID));
		// The same parameters go to both Flurry and AnalyticsUtil, so both record the same
		// exhibitor id for the view.
		FlurryAgent.logEvent("ExhibitorDetail", params);
		AnalyticsUtil.logEvent("ExhibitorDetail", params);
	}

	private void findAllViews() {
		infoLayout = (LinearLayout) view.findViewById(R.id.content);
	}

	private void getIntentArguments() {
		Bundle extra =this.getIntent().getExtras();
		// A missing extras bundle or missing key leaves the field defaults in place: id 0 and
		// interactive map off.
		if(extra!=null){
			if(extra.containsKey("extra_id"))
				exhibitorID =extra.getLong("extra_id", -1);
			if(extra.containsKey(EXTRA_INTERACTIVE_MAP))
				isInterativeMap =extra.getBoolean(EXTRA_INTERACTIVE_MAP);
		}

	}
	
	private void initParralaxHeader() {
		isChatAvailable = CommonsDAO.isChatAvailable(String.valueOf(exhibitorID),String.valueOf(featureId));
		// When chat is available, the chat variants of both the minimum and the full header height
		// are used, so the header has room for the chat button.
		int headerMinHeoght = getResources().getDimensionPixelSize(isChatAvailable ? R.dimen.min_header_with_chat_height : R.dimen.min_header_height);
		mHeaderHeight = getResources().getDimensionPixelSize(isChatAvailable ? R.dimen.header_with_chat_height : R.dimen.header_height);
		
		FrameLayout header = (FrameLayout) findViewById(R.id.header);
		header.getLayoutParams().height = isChatAvailable ? getResources().getDimensionPixelSize(R.dimen.header_with_chat_height) : getResources().getDimensionPixelSize(R.dimen.header_height);
		// Example: a 200px minimum header with a 56px topbar gives -144, so the header can slide
		// up by at most 144px.
		mMinHeaderTranslation = - headerMinHeoght + getResources().getDimensionPixelSize(R.dimen.topbar_height);
	}

	private void setAllVews() {
		if (exhibitorVO != null) {
			featureId = exhibitorVO.getFeatureId();
			TextView exTitle = (TextView) view.findViewById(R.id.txt_ex_title);
			exTitle.setText(exhibitorVO.getTitle());
			setChatButton();
			setExhibitorImage();
			setAddress();
			setCategory();
			setVideo();
			setMaterials();
			setSurvey();
			setDescription();
			setGroupedFields();

		} else {
			// Without a record there is nothing to show, so the user sees a message and the
			// activity closes.
			exitExhibitor();
		}

	}
	
	private void setChatButton() {
		final TextView btnChat = (TextView) view.findViewById(R.id.btnChat);
		// The chat button needs both chat availability for this exhibitor and a logged-in user for
		// the current event; otherwise it is removed from the layout.
		if (!isChatAvailable || !AppUtil.isUserLoggedIn(EventEdgeApplication.EVENT_ID)) {
			btnChat.setVisibility(View.GONE);
			return;
		}
		btnChat.setVisibility(View.VISIBLE);
		GraphicsUtil.setDefaultSelector(btnChat);
		btnChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ExhibitorDetailActivity.this, ChatConversationActivity.class);
				// Chat opens with the profile id mapped from this exhibitor row and feature, not
				// the exhibitor id itself.
				i.putExtra("attendeeId", CommonsDAO.getProfileIdForRowId(String.valueOf(exhibitorID),String.valueOf(featureId)));
				startActivity(i);
			}
		});
	}

	private void setGroupedFields() {
		// The custom fields container is added first, so it sits above the contact rows, which
		// then appear in the order of the calls below.
		setCustomField();
		addInfoView(exhibitorVO.getEmail(), "2", exhibitorVO.getEmail());
		addInfoView(exhibitorVO.getPhoneNo(), "3", exhibitorVO.getPhoneNo());
		
		addInfoView(exhibitorVO.getFacebook_url(), "15", exhibitorVO.getFacebook_url());
		addInfoView(exhibitorVO.getTwitter_tag(), "17", exhibitorVO.getTwitter_tag());
		addInfoView(exhibitorVO.getLinkedin_url(), "16", exhibitorVO.getLinkedin_url());
		
		addInfoView(exhibitorVO.getWebsite(), "4", exhibitorVO.getWebsite());
		
	}

	/**
	 * The value is shown as the row text, and tagType and url are handed to InfoActionbaleView
	 * together with the module name for the feature.
	 */
	private void addInfoView(String value, String tagType, String url) {
		// Null or empty values add nothing, so the contact header appears only when at least one
		// contact value exists.
		if (TextUtils.isEmpty(value)) {
			return;
		}
		if (!isContactHeaderAdded) {
			View h = inflater.inflate(R.layout.info_header_bar, null);
			((CustomTextView) h.findViewById(R.id.txtLabel)).setText(R.string.lbl_contact_info);
			infoLayout.addView(h);
			isContactHeaderAdded = true;
		}
		infoLayout.addView(InfoActionbaleView.getActionbaleView(this, value, tagType, url, CommonsDAO.getModuleNameByFeature(featureId)));
	}
	
	private void setVideo() {
		// The section is added only when feature 6 is enabled and videos exist for this exhibitor
		// under featureId.
		if (!CommonsDAO.hasFeature(6) || !VideosDAO.isVideoAvailableForModule(exhibitorID, featureId)) {
			return;
		}

		int layoutId = 1;		
		LinearLayout layout = new LinearLayout(this);	
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each fragment section needs its own container id, because replace finds its container by
		// id; videos, materials, survey and custom fields each use a different one.
		layout.setId(layoutId);

		Bundle bundle = new Bundle();
		bundle.putLong("id", exhibitorID);
		bundle.putInt("module", featureId);
		
		VideoFragment fragment = new VideoFragment();
		fragment.setArguments(bundle);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(layoutId, fragment);
		// commit only schedules the transaction, so the container added to infoLayout below is
		// already in the hierarchy when the fragment is attached.
		ft.commit();
		int padding = getResources().getDimensionPixelSize(R.dimen.default_view_padding);
		layout.setPadding(padding, 0, padding, padding);
		infoLayout.addView(layout, viewParams);
	}

	private void setExhibitorImage() {

		// The full URL joins the base URL, the exhibitor image path resource and the record's
		// image path; an empty path shows a gray placeholder instead.
		if (exhibitorVO.getImageURL() != null && exhibitorVO.getImageURL().length() > 0) {
			mHeaderPicture.setImageUrl(
					UrlUtil.EE_BASE_URL + getString(R.string.exhibitor_image_url) + exhibitorVO.getImageURL(), EventEdgeApplication.mImageLoader);
		} else {
			mHeaderPicture.setImageDrawable(new ColorDrawable(Color.GRAY));
		}
		view.findViewById(R.id.tagFeatured).setVisibility(exhibitorVO.isFeatured() ? View.VISIBLE : View.GONE);
		final ImageView favoried = (ImageView) view.findViewById(R.id.tagFavorited);
		favoried.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles the flag locally, posts it to the server, stores it in the local
				// database and refreshes the icon. RESULT_OK lets the calling screen know a
				// favorite changed.
				exhibitorVO.setFavorited(!exhibitorVO.isFavorited());
				AccountsAPI.postFavorite(ExhibitorDetailActivity.this,
						String.valueOf(featureId), String.valueOf(exhibitorVO.getId()), 
						(exhibitorVO.isFavorited())?1:0, "favorite");
				CommonsDAO.updateFavorites(String.valueOf(exhibitorVO.getId()), String.valueOf(featureId), exhibitorVO.isFavorited());
				favoried.setImageResource(exhibitorVO.isFavorited() ? R.drawable.ic_action_favorite_on : R.drawable.ic_action_favorite_off);
				setResult(RESULT_OK);
			}
		});
		favoried.setImageResource(exhibitorVO.isFavorited() ? R.drawable.ic_action_favorite_on : R.drawable.ic_action_favorite_off);
	}

	private void setCategory() {
		ArrayList<LableValue> categories = exhibitorVO.getCategories();
		// Nothing is added when the list is null or empty; null entries inside the list are
		// skipped in the loop below.
		if (categories == null || categories.size() <= 0)
			return;

		View view2 = inflater.inflate(R.layout.info_text_item, null);
		((TextView) view2.findViewById(R.id.txt_title)).setText(R.string.info_lable_category);
		view2.findViewById(R.id.txt_detail).setVisibility(View.GONE);
		LinearLayout mainLayout = (LinearLayout) view2.findViewById(R.id.mainLayout);
		view2.setPadding(padding, 0, padding, padding);

		for (int i = 0; i < categories.size(); i++) {
			LableValue category = categories.get(i);
			TextView textView = (TextView) inflater.inflate(R.layout.text_item, null);
			if (category != null) {
				textView.setText(category.getLable());
				mainLayout.addView(textView);
			}
		}
		view2.setPadding(padding, 0, padding, padding);
		infoLayout.addView(view2);

	}

	private void setDescription() {
		// The description section is skipped when the text is null or empty.
		if (exhibitorVO.getDescription() == null || exhibitorVO.getDescription().length() <= 0)
			return;

		View view1 = inflater.inflate(R.layout.info_text_item, null);
		((TextView) view1.findViewById(R.id.txt_title)).setText(R.string.info_lable_description);
		((TextView) view1.findViewById(R.id.txt_detail)).setText(exhibitorVO.getDescription());
		view1.setPadding(padding, 0, padding, padding);
		infoLayout.addView(view1);

	}

	private void setCustomField() {

		// The container is always added, whether or not the fragment has fields to show.
		LinearLayout layout = new LinearLayout(this);	
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setId(R.id.abs__action_bar_container);
		int margin= getResources().getDimensionPixelSize(R.dimen.default_view_padding);
		viewParams.setMargins(margin, 0, margin, 0);
		CustomFieldsFragment customFieldsFragment = CustomFieldsFragment.getCustomFieldsFragment(featureId, String.valueOf(exhibitorID));
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.abs__action_bar_container, customFieldsFragment);
		ft.commit();
		infoLayout.addView(layout, viewParams);

	}

	private void exitExhibitor() {
		showMessage(this, R.string.details_not_available);
		finish();
	}

	private void setAddress() {
		// Interactive-map mode lists clickable map and booth locations; otherwise only the plain
		// location name is shown.
		if(isInterativeMap)
			addLocations();
		else
			addAddress();
	}

	private void setMaterials() {
		if (!CommonsDAO.hasFeature(11) 
				|| !MaterialsDAO.isMaterialAvailableForModule(exhibitorID, featureId)) {
			return;
		}

		int layoutId = com.facebook.R.id.homeAsUp;		
		LinearLayout layout = new LinearLayout(this);	
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setId(layoutId);
		
		Bundle bundle = new Bundle();
		bundle.putLong("id", exhibitorID);
		bundle.putInt("module", featureId);
		MaterialConnectedFragment fragment = new MaterialConnectedFragment();
		fragment.setArguments(bundle);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(layoutId, fragment);
		ft.commit();
		layout.setPadding(padding, 0, padding, padding);
		infoLayout.addView(layout, viewParams);
		
	}

	private void setSurvey() {
		if (!CommonsDAO.hasFeature(12) 
				|| !SurveyDAO.isSurveyAvailableForModule(exhibitorID, featureId)) {
			return;
		}

		int layoutId = R.id.abs__action_bar;		
		LinearLayout layout = new LinearLayout(this);	
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setId(layoutId);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(layoutId, ConnectedSurveyFragment.newIntance(featureId, exhibitorID), ConnectedSurveyFragment.TAG);
		ft.commit();
		layout.setPadding(padding, 0, padding, padding);
		infoLayout.addView(layout, viewParams);
		
	}
	
	/**
	 * Returns the location name or an empty string, never null, which addAddress relies on when it
	 * checks the length.
	 */
	private String getLocationAndVenuAddress() {
		String addr = "";

		if (exhibitorVO.getLocationName() != null && exhibitorVO.getLocationName().length() > 0) {
			addr = exhibitorVO.getLocationName();
		} 

		return addr;
	}

	private void addAddress() {
		String address = getLocationAndVenuAddress();
		if (address.length() <= 0)
			return;

		View view3 = inflater.inflate(R.layout.info_text_item, null);
		((TextView) view3.findViewById(R.id.txt_title)).setText(R.string.info_lable_location);
		((TextView) view3.findViewById(R.id.txt_detail)).setText(address);
		view3.setPadding(padding, 0, padding, padding);
		infoLayout.addView(view3);
		view3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}


	private void addLocations() {

		List<ExhibitorVO.Location> locations = exhibitorVO.getLocations();
		if (locations == null || locations.size() <= 0)
			return;

		View mainView = inflater.inflate(R.layout.info_text_item, null);
		LinearLayout content=(LinearLayout)mainView.findViewById(R.id.mainLayout);
		LinearLayout layout = new LinearLayout(this);	
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(viewParams);
		mainView.setPadding(padding, 0, padding, padding);
		CustomTextView tv =((CustomTextView) mainView.findViewById(R.id.txt_title));
		tv.setText(R.string.info_lable_location);
		mainView.findViewById(R.id.txt_detail).setVisibility(View.GONE);
		// Each row is labelled "map name - booth name" and carries its Location as the view tag,
		// which the click handler reads back.
		for (int i = 0; i < locations.size(); i++) {
			final ExhibitorVO.Location location = locations.get(i);

			View view = inflater.inflate(R.layout.info_iconable_item, null);
			TextView title= ((TextView) view.findViewById(R.id.txt_title));
			SpannableString spannableString = new SpannableString(location.getMapName()+" - "+location.getBoothName());
			title.setText(spannableString);
			((ImageView) view.findViewById(com.facebook.R.id.icon)).setImageResource(R.drawable.icon_map_indicator);
			view.setTag(location);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ExhibitorVO.Location location = (ExhibitorVO.Location) v.getTag();
					Intent intent = new Intent();
					// showInExhibitor is turned into a string and then into a boolean. True opens
					// ExhibitorMapActivity with the location's feature id; otherwise
					// InteractiveMapActivity opens with the interactive map feature id.
					if(CommonUtil.toBoolean(location.getShowInExhibitor()+"")){
						intent.setClass(ExhibitorDetailActivity.this, ExhibitorMapActivity.class);
						intent.putExtra("extra_feature_id", location.getFeatureId());
					}
					else{
						intent.setClass(ExhibitorDetailActivity.this, InteractiveMapActivity.class);
						intent.putExtra("extra_feature_id", location.getFeatureIdForInteractiveMap());
					}

					intent.putExtra("arg_current_tab", 1);
					// Booth and map ids must be numeric strings, because Integer.parseInt throws
					// NumberFormatException otherwise.
					intent.putExtra("mapPinId", Integer.parseInt(location.getBoothID()));
					intent.putExtra("mapId", Integer.parseInt(location.getMapID()));
					intent.putExtra("showBack", true);
					startActivity(intent);
				}
			});
			layout.addView(view);
		}

		layout.setPadding(padding, 0, padding, padding);
		content.addView(layout);
		infoLayout.addView(mainView);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		// Any result carrying data is treated as a survey result; the survey id defaults to -1
		// when absent, and the fragment is found by the tag setSurvey gave it.
		if(data!=null){
			long surveyId =data.getLongExtra("extra_survey_id", -1);
			ConnectedSurveyFragment fragment = (ConnectedSurveyFragment)getSupportFragmentManager().findFragmentByTag(ConnectedSurveyFragment.TAG);
			if(fragment!=null)
				fragment.reloadFragment(surveyId);
		}
	}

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
		shareExhibitor();
	}

	public void shareExhibitor() {
		
		// The text comes from the sharing settings for this feature and exhibitor; for non-custom
		// sharing types it is wrapped with the exhibitor title in the share string resource.
		String text = CommonsDAO.getSharingText(featureId, exhibitorID+"");
		if (!CommonsDAO.isSharingTypeCustom()) {
			text = getString(R.string.social_share_exhibitor, exhibitorVO.getTitle(), text); 
		}

		Bitmap bitmap = null;

		// A bitmap is attached only when the header shows a BitmapDrawable; the gray placeholder
		// or any other drawable shares no image.
		if (mHeaderPicture.getDrawable() != null
				&& mHeaderPicture.getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable drawable = (BitmapDrawable) mHeaderPicture
					.getDrawable();
			if (drawable != null)
				bitmap = drawable.getBitmap();
		}

		startActivity(SocialStreamNewPostActivity.getSocialShareIntent(this, text, bitmap));
	}

	@Override
	public void onScrollChanged() {
		// Example: with mMinHeaderTranslation at -144, a scroll of 100 moves the header and
		// picture to -100, and a scroll of 300 stops them at -144.
		int _scrollY = ParallaxUtil.getScrollY(null, mHeaderHeight, scrollView.getScrollY(), 0);
		ViewHelper.setTranslationY(mHeader, Math.max(-_scrollY, mMinHeaderTranslation));
		mHeaderPicture.setCurrentTranslation(Math.max(-_scrollY, mMinHeaderTranslation));
	}
	
	
}
