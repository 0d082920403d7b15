/*
 * Builds the information tab of a session detail screen by loading one session and stacking rows
 * into a single vertical layout: location, categories, check-in, seat availability, sponsors, and
 * child fragments for videos, materials, surveys and custom fields. onActivityCreated runs the
 * setup in a fixed order, and setValues then calls each row builder, each of which adds its row
 * only when its feature flag and data allow it. Seat state is shared with the hosting
 * ScheduleDetailsActivity through its isInMySc flag and right-hand action buttons. That state is
 * refreshed by a background seat-count request and by local broadcasts from MyScheduleDialog.
 * After each such refresh the fragment announces ACTION_DATA_CHANGED.
 */
package com.ralnevel.android.eventedge.schedule;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.about.SponsorFragmentDialog;
import com.ralnevel.android.eventedge.about.SponsorVO;
import com.ralnevel.android.eventedge.exhibitormap.ExhibitorMapActivity;
import com.ralnevel.android.eventedge.maps.InteractiveMapActivity;
import com.ralnevel.android.eventedge.materials.MaterialConnectedFragment;
import com.ralnevel.android.eventedge.materials.MaterialsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.survey.ConnectedSurveyFragment;
import com.ralnevel.android.eventedge.survey.SurveyDAO;
import com.ralnevel.android.eventedge.util.AppUtil;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.videos.VideoFragment;
import com.ralnevel.android.eventedge.videos.VideosDAO;
import com.ralnevel.android.ui.CustomButton;
import com.ralnevel.android.ui.CustomTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The seat-availability code calls methods on the host activity, so it works only when the
 * fragment is hosted by a ScheduleDetailsActivity.
 */
public class ScheduleDetailInfoFragment extends BaseFragment {

	/**
	 * Kept from onCreateView so that the row builders, which run later, can inflate their item
	 * layouts.
	 */
	private LayoutInflater inflater;
	/**
	 * Kept so the delayed empty-state check can ask whether custom fields produced any content.
	 */
	private CustomFieldsFragment customFieldsFragment;

	/**
	 * Holds one image view per sponsor, in the same order as the list field.
	 */
	private ImageView[] images = null;
	private LinearLayout infoLayout;
	private Drawable defaultDrawable;

	/**
	 * Base URL and image path prefix; each sponsor's image name is appended to it in setSponsors.
	 */
	private String sponsorImageUrl = "";
	private List<SponsorVO> list;

	private String scheduleID;
	private SessionVO sessionVO;

	/**
	 * Set by setHappeningNow and read by setCanCheckIn, so setHappeningNow must run first.
	 */
	private boolean canCheckIn;
	private Dialog popUp;
	private boolean isHappeningNow = false;

	private ScheduleDetailsActivity activity;
	private View seatsView;
	/**
	 * Local broadcast action sent at the end of reloadSeatCount.
	 */
	public static final String ACTION_DATA_CHANGED = "dataChanged";
	/**
	 * These three seat text views and seatsView exist only after setSeatAvailabilityFeature has
	 * inflated the seat stub, so they stay null when that setting is off.
	 */
	private TextView txtVoucher;
	private TextView txtDesc;
	private TextView txtSeats;

	/**
	 * The receiver is registered here and removed in onPause, so seat updates from
	 * MyScheduleDialog are handled only while the fragment is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(myscheduleBroadcastReceiver,
				new IntentFilter("com.ralnevel.android.eventedge.MyScheduleDialog"));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(myscheduleBroadcastReceiver);
	}

	/**
	 * If the host is some other activity, the activity field stays null.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getActivity() instanceof ScheduleDetailsActivity)
			activity = (ScheduleDetailsActivity) getActivity();
	}

	/**
	 * The layout is inflated without a parent, so any layout params on its root are not applied.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return inflater.inflate(R.layout.info_tab_content, null);
	}

	/**
	 * The order matters: init prepares the sponsor placeholder and URL, handleArguments reads the
	 * session id, and findAllViews finds the container, all before setValues uses them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
		handleArguments();
		findAllViews();
		setValues();
	}

	private void init() {
		defaultDrawable = getResources().getDrawable(R.drawable.speakerstandarddetailpage);
		sponsorImageUrl = UrlUtil.EE_BASE_URL + getString(R.string.sponsorsimageurl);
	}

	private void handleArguments() {
		// The id must be numeric, because several row builders pass it to Long.parseLong.
		scheduleID = getArguments().getString("scheduleid");
	}

	private void findAllViews() {
		getView();
		infoLayout = (LinearLayout) getView().findViewById(R.id.infoLayout);
	}

	/**
	 * Rows are added in call order, so this sequence sets the on-screen order; if the session is
	 * not found, nothing is built and no empty view is shown.
	 */
	private void setValues() {
		sessionVO = ScheduleDAO.getSession(getContext(), scheduleID);
		if (sessionVO != null) {
			setSeatAvailabilityFeature();
			setHappeningNow();
			setCanCheckIn();
			setLocation();
			setCategory();
			setVideo();
			setMaterials();
			setSurvey();
			setCustomField();
			setSponsors();
			// setCustomField always adds a container, so a child count of 1 means that container
			// is the only row.
			if (infoLayout.getChildCount() > 0)

			{
				// The check is delayed 100 ms so the committed custom-fields transaction can run
				// first and report whether it has content. It runs before the 400 ms check-in
				// insertion, so the check-in button is not counted.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (infoLayout.getChildCount() == 1 && !customFieldsFragment.hasChild()) {
							createEmptyView(infoLayout);
						}
					}
				}, 100);
			} else {
				createEmptyView(infoLayout);
			}
		}
	}

	/**
	 * The blank layout is inflated straight into the given parent, so the returned view is that
	 * parent and lookups search it. The getActivity check skips this when a delayed call arrives
	 * after detach.
	 */
	private void createEmptyView(ViewGroup viewgroup) {

		if (getActivity() != null) {
			View emptyView = inflater.inflate(R.layout.blank_view, viewgroup);
			ImageView imageview = (ImageView) emptyView.findViewById(R.id.img_blank);
			TextView textview = (TextView) emptyView.findViewById(R.id.txt_err);
			imageview.setImageResource(R.drawable.blank_about_indicator);
			textview.setText(getString(R.string.noinfo));
		}

	}

	/**
	 * isHappeningNow starts false and is not changed in this code, so the time-window branch
	 * decides canCheckIn.
	 */
	private void setHappeningNow() {
		canCheckIn = isHappeningNow;

		if (isHappeningNow) {
			final CustomButton btnAskQue = new CustomButton(getActivity());
			final int colors[] = { Color.parseColor("#1bb802"), Color.parseColor("#018900") };
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
			btnAskQue.setBackgroundDrawable(gradientDrawable);

			btnAskQue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(getActivity(), LiveQuestionActivity.class);
					i.putExtra("scheduleid", scheduleID);
					i.putExtra("sctitle", sessionVO.getTitle());
					startActivity(i);
				}
			});
			btnAskQue.setTextColor(Color.WHITE);
			btnAskQue.setText(Html.fromHtml(getString(R.string.schedule_livequetitle)));
			btnAskQue.setTypeface(getString(R.string.font_regular));
		} else {
			// Check-in is allowed from 15 minutes before the start to 15 minutes after the end,
			// with both ends excluded. For a session from 10:00 to 11:00, a check at 9:50 or 11:10
			// gives true, and a check at 11:15 gives false.
			Calendar scalendar = Calendar.getInstance();
			Date sdate = new Date(sessionVO.getStartTime());
			sdate.setMinutes(sdate.getMinutes() - 15);
			scalendar.setTime(sdate);

			Calendar ecalendar = Calendar.getInstance();
			Date edate = new Date(sessionVO.getEndTime());
			edate.setMinutes(edate.getMinutes() + 15);
			ecalendar.setTime(edate);

			Calendar today = Calendar.getInstance();

			if (today.after(scalendar) && today.before(ecalendar)) {
				canCheckIn = true;
			} else {
				canCheckIn = false;
			}
		}
	}

	/**
	 * The row is shown only when the global check-in feature is on and the time window allows
	 * check-in.
	 */
	private void setCanCheckIn() {
		if (AppUtil.featureCheckin && canCheckIn) {
			final TextView btnCheckIn = new TextView(getActivity());
			int padding = DeviceUtil.convertDpToPixel(10.0f, getActivity());
			btnCheckIn.setPadding(padding, padding, padding, padding);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = DeviceUtil.convertDpToPixel(10.0f, getActivity());

			params.setMargins(margin, DeviceUtil.convertDpToPixel(5.0f, getActivity()), margin, 0);
			btnCheckIn.setLayoutParams(params);
			btnCheckIn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			btnCheckIn.setTextColor(Color.WHITE);
			btnCheckIn.setBackgroundResource(R.drawable.round_red_selector);

			btnCheckIn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// On confirm, the session is checked in locally and the button switches to its
					// disabled checked-in state at once. Cancel only closes the dialog.
					new AlertDialog.Builder(getActivity()).setTitle(R.string.alert_title_check_in)
							.setMessage(R.string.confirm_checkin)
							.setPositiveButton(R.string.alert_btn_confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ScheduleDAO.checkIn(getContext(), scheduleID);
									sessionVO.setCheckedIn(true);
									btnCheckIn.setText(Html.fromHtml(getString(R.string.schedule_livecheckedin)));
									btnCheckIn.setEnabled(false);
								}
							}).setNegativeButton(R.string.alert_btn_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			});

			// The starting state comes from the stored session, so a session already checked in
			// opens with the button disabled.
			if (sessionVO.isCheckedIn()) {
				btnCheckIn.setText(getText(R.string.schedule_livecheckedin));
				btnCheckIn.setEnabled(false);
			} else {
				btnCheckIn.setText(getText(R.string.schedule_livecheckin));
				btnCheckIn.setEnabled(true);
			}

			// The transition animates the delayed insertion at index 0, which puts the button
			// above every other row.
			infoLayout.setLayoutTransition(new LayoutTransition());

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					infoLayout.addView(btnCheckIn, 0);
				}
			}, 400);
		}
	}

	/**
	 * Shown only when feature 6 is enabled and a video exists for this session under module 1.
	 */
	private void setVideo() {
		if (CommonsDAO.hasFeature(6)
				&& VideosDAO.isVideoAvailableForModule(Long.parseLong(scheduleID), 1)) {
			// The container needs an id unique within the layout so that the child
			// FragmentManager's replace can find it. Each child-fragment container here uses a
			// different resource id.
			int layoutId = com.facebook.R.id.disableHome;
			LinearLayout layout = new LinearLayout(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setId(layoutId);

			// Instantiate a new fragment.
			Bundle bundle = new Bundle();
			bundle.putLong("id", Long.parseLong(scheduleID));
			bundle.putInt("module", 1);
			VideoFragment fragment = new VideoFragment();
			fragment.setArguments(bundle);

			// commit only schedules the transaction, so adding the container to infoLayout after
			// commit still gives the fragment its host view before the transaction runs.
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(layoutId, fragment);
			ft.commit();
			infoLayout.addView(layout, params);
		}
	}

	/**
	 * Shared by all category rows; each row's tag holds its category id, which is passed on as a
	 * string.
	 */
	private View.OnClickListener categoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ScheduleActivity.class);
			intent.putExtra("ARG_CATEGORY_ID", String.valueOf(v.getTag()));
			startActivity(intent);
		}
	};

	/**
	 * The label is skipped when it is null, empty or the literal text "null".
	 */
	private void setLocation() {

		LableValue locations = sessionVO.getLocation();
		if (locations != null) {

			String location = locations.getLable();
			if (location != null && location.length() > 0 && !location.equals("null")) {
				View location_view = inflater.inflate(R.layout.info_text_item, null);
				((CustomTextView) location_view.findViewById(R.id.txt_title)).setText(R.string.info_lable_location);
				((CustomTextView) location_view.findViewById(R.id.txt_detail)).setText(location);

				location_view.findViewById(R.id.mainLayout).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tap does something only when feature 49 is enabled and the
						// location's value maps to an interactive map entry.
						if (CommonsDAO.hasFeature(49)) {

							int mapvalue[] = ScheduleDAO
									.getInteractiveMapId(sessionVO.getLocation().getValue());
							if (mapvalue != null) {

								Intent intent = new Intent();
								// Element 3 of the map entry is read as a flag. When set, the
								// exhibitor map opens with feature id 8; otherwise the interactive
								// map opens with the feature id from element 4. Elements 0 and 1
								// are passed on as the pin and map ids.
								if (CommonUtil.toBoolean("" + mapvalue[3])) {
									intent.setClass(getActivity(), ExhibitorMapActivity.class);
									intent.putExtra("extra_feature_id", 8);
								} else {
									intent.setClass(getActivity(), InteractiveMapActivity.class);
									intent.putExtra("extra_feature_id", mapvalue[4]);
								}

								intent.putExtra("arg_current_tab", 1);
								intent.putExtra("mapPinId", mapvalue[0]);
								intent.putExtra("mapId", mapvalue[1]);
								intent.putExtra("showBack", true);
								startActivity(intent);
							}
						}
					}
				});
				infoLayout.addView(location_view);
			}
		}

	}

	/**
	 * The survey fragment is added with a tag, so reloadFragment can look it up later.
	 */
	private void setSurvey() {
		if (CommonsDAO.hasFeature(12)
				&& SurveyDAO.isSurveyAvailableForModule(Long.parseLong(scheduleID), 1)) {
			int layoutId = R.id.about_content;
			LinearLayout layout = new LinearLayout(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setId(layoutId);

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(layoutId, ConnectedSurveyFragment.newIntance(1, Long.parseLong(scheduleID)),
					ConnectedSurveyFragment.TAG);
			ft.commit();
			infoLayout.addView(layout, params);
		}
	}

	/**
	 * Each non-null category gets its own row. Only the first such row shows the section title,
	 * which keeps a single heading over the group.
	 */
	private void setCategory() {
		ArrayList<LableValue> categories = sessionVO.getCategories();
		HashMap<String, Integer> categoryColors = ScheduleDAO.getCatColors();

		if (categories != null && categories.size() > 0) {
			boolean isTitleAdded = false;
			for (int i = 0; i < categories.size(); i++) {
				LableValue category = categories.get(i);
				if (category != null) {
					View category_view = inflater.inflate(R.layout.info_category_item, null);

					if (!isTitleAdded) {
						((CustomTextView) category_view.findViewById(R.id.txt_title)).setVisibility(View.VISIBLE);
						((CustomTextView) category_view.findViewById(R.id.txt_title)).setText(R.string.info_lable_category);
						category_view.findViewById(R.id.txt_title).setPadding(0, 0, 0, 8);
						isTitleAdded = true;
					} else {
						((CustomTextView) category_view.findViewById(R.id.txt_title)).setVisibility(View.GONE);
					}

					CustomTextView title = (CustomTextView) category_view.findViewById(R.id.txt_detail);
					LinearLayout mainLayout = (LinearLayout) category_view.findViewById(R.id.mainLayout);
					mainLayout.setTag(category.getValue());
					title.setText(category.getLable());
					title.setTag(category.getValue());
					View categoryColor = category_view.findViewById(R.id.cateogryColor);
					String catId = category.getValue();
					// Grey is the fallback colour. A category id missing from the colour map makes
					// get return null, and unboxing it throws an exception that is caught here, so
					// the grey stays.
					int color = Color.parseColor("#999999");
					if (catId != null) {
						try {
							color = categoryColors.get(catId);
						} catch (Exception e) {
						}
					}
					categoryColor.setBackgroundColor(color);
					categoryColor.setVisibility(View.VISIBLE);
					mainLayout.setOnClickListener(categoryClickListener);
					infoLayout.addView(category_view);
				}
			}
		}
	}

	private void setMaterials() {
		if (CommonsDAO.hasFeature(11)
				&& MaterialsDAO.isMaterialAvailableForModule(Long.parseLong(scheduleID), 1)) {
			int layoutId = com.facebook.R.id.homeAsUp;
			LinearLayout layout = new LinearLayout(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setId(layoutId);

			// Instantiate a new fragment.
			Bundle bundle = new Bundle();
			bundle.putLong("id", Long.parseLong(scheduleID));
			bundle.putInt("module", 1);
			MaterialConnectedFragment fragment = new MaterialConnectedFragment();
			fragment.setArguments(bundle);

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(layoutId, fragment);
			ft.commit();
			infoLayout.addView(layout, params);
		}
	}

	/**
	 * This row is added on every call, whatever the feature flags are; the delayed check in
	 * setValues depends on that.
	 */
	private void setCustomField() {
		int layoutId = R.id.abs__action_bar_container;
		LinearLayout layout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setId(layoutId);
		customFieldsFragment = CustomFieldsFragment.getCustomFieldsFragment(1, scheduleID);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(layoutId, customFieldsFragment);
		ft.commit();
		infoLayout.addView(layout, params);
	}

	/**
	 * Shown only when feature 3 is enabled and the session has at least one sponsor; the section
	 * title is that feature's module name.
	 */
	private void setSponsors() {
		if (CommonsDAO.hasFeature(3)) {

			list = ScheduleDAO.getSponsors(scheduleID);

			if (list != null && list.size() > 0) {

				final View sponsor_view = inflater.inflate(R.layout.spdetail_info_container, null);
				((TextView) sponsor_view.findViewById(R.id.txt_title)).setText(CommonsDAO
						.getModuleNameByFeature(3));

				LinearLayout ll = (LinearLayout) sponsor_view.findViewById(R.id.contentlayout);

				images = new ImageView[list.size()];

				for (int i = 0; i < list.size(); i++) {

					View view = inflater.inflate(R.layout.info_sponsor_item, null);

					final SponsorVO vo = list.get(i);

					images[i] = (ImageView) view.findViewById(R.id.imageView);

					// Each listener keeps its own sponsor, so a tap logs that sponsor's id to both
					// analytics services and then opens its detail popup.
					view.findViewById(R.id.mainLayout).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("sponsor_id", vo.getSponsorID());
							FlurryAgent.logEvent("SesDetSpon",
									param);
							AnalyticsUtil.logEvent("SesDetSpon",
									param);

							showSponsorPopup("" + vo.getSponsorID(), vo.getLabel());
						}
					});

					// When a sponsor has an image name, the loader fetches it from the base URL
					// plus that name, using the default drawable as the fallback. Sponsors without
					// an image show the default drawable directly.
					if (!TextUtils.isEmpty(vo.getSponsorImage())) {
						EventEdgeApplication.mImageLoader.get(sponsorImageUrl
								+ vo.getSponsorImage(), images[i], defaultDrawable);
					} else {
						images[i].setImageDrawable(defaultDrawable);
					}

					images[i].setContentDescription(list.get(i).getLabel());
					ll.addView(view);
				}
				infoLayout.addView(sponsor_view);
			}
		}
	}

	// showing Sponsor detail popup on clicking sponsor image
	private void showSponsorPopup(String id, String name) {
		// The popup shows the sponsor looked up again by id.
		SponsorVO sponsorVO = ScheduleDAO.getSponsorDetail(id);
		SponsorFragmentDialog.show(getActivity(), sponsorVO);
	}

	/**
	 * Passes the survey id to the survey child fragment when it exists, which is only after
	 * setSurvey has added it.
	 */
	public void reloadFragment(long surveyId, int requestCode) {
		if (getChildFragmentManager().findFragmentByTag(ConnectedSurveyFragment.TAG) != null) {
			((ConnectedSurveyFragment) getChildFragmentManager().findFragmentByTag(ConnectedSurveyFragment.TAG))
					.reloadFragment(surveyId);
		}
	}

	/**
	 * Offline taps show the host's offline error. Online taps open MyScheduleDialog and pass true
	 * only when the session is not yet in the schedule.
	 */
	View.OnClickListener onSeatsLayoutClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!NetworkUtil.isOnline(getActivity())) {
				activity.showOfflineError();
			} else {
				if (activity.isInMySc) {
					MyScheduleDialog.newInstance(scheduleID, false).show(getActivity().getSupportFragmentManager(), "");
				} else {
					MyScheduleDialog.newInstance(scheduleID, true).show(getActivity().getSupportFragmentManager(), "");
				}
			}
		}
	};

	/**
	 * A positive count shows the number followed by a plural label; for 3 the text is "3 ". Zero
	 * disables the seat row and hides the action button. Any negative count shows the open-session
	 * text instead of a number.
	 */
	private void showSeats(int count) {
		seatsView.setVisibility(View.VISIBLE);
		if (count > 0) {
			activity.setRightActionButtons(false);
			txtSeats.setVisibility(View.VISIBLE);
			txtSeats.setText(String.format(Locale.getDefault(), "%d ", count));
			txtVoucher.setText(getResources().getQuantityString(R.plurals.seats, count));
			txtDesc.setText(getText(R.string.seats_available_desc));
		} else if (count == 0) {
			activity.hideRightActionButton();
			seatsView.setEnabled(false);
			txtSeats.setVisibility(View.GONE);
			txtVoucher.setText(getString(R.string.agenda_no_seats_available));
			txtDesc.setText(getText(R.string.seats_not_available_desc));
		} else {
			activity.setRightActionButtons(false);
			txtSeats.setVisibility(View.GONE);
			txtVoucher.setText(getString(R.string.open_session));
			txtDesc.setText(getText(R.string.seats_available_desc));
		}

	}

	/**
	 * Fetches the seat count off the main thread and applies it to the seat row when it finishes.
	 */
	private class CheckSeatsTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject rawResponse = new JSONObject();
			try {
				rawResponse = AccountsAPI.getSeatCount(scheduleID);
			} catch (Exception e) {
				try {
					rawResponse = new JSONObject(e.getMessage());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			return rawResponse;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The task can finish after the fragment has left its activity, and touching views or
			// resources then would fail.
			if (getActivity() == null || !isAdded())
				return;
			if (result != null) {
				String seats = result.optString("seat_count");
				if (!TextUtils.isEmpty(seats)) {
					int s = Integer.parseInt(seats);
					// A negative count hides the seat row and restores the action buttons. Zero or
					// more goes through showSeats.
					if (s < 0) {
						if (seatsView != null) {
							seatsView.setVisibility(View.GONE);	
							activity.setRightActionButtons(true);
						}
					} else {
						showSeats(s);
					}
				} else {
					// When seat_count is missing, an error code of -1 shows the no-internet
					// message. Other codes are ignored.
					int code = result.optInt("code");
					if (code == -1) {
						showMessage(getActivity(),R.string.err_msg_no_internet);
					}
				}
			} else {
				Log.d("Debug", "onPostExecute: - This is error");
			}
		}
	}

	/**
	 * Updates the host's isInMySc flag and the seat row from a dialog result. Every path except
	 * the -1111 early return then broadcasts ACTION_DATA_CHANGED.
	 */
	public void reloadSeatCount(int seatCount, int status, String message) {
		if (seatCount == -1111) {
			if (seatsView != null)
				seatsView.setVisibility(View.GONE);
			return;
		}

		// With status 1 or 2, a count of -999 marks the session as not in the schedule and shows
		// zero seats. Any other count marks it as in the schedule, and the in-schedule text is
		// shown unless the count is -1.
		if (status == 1 || status == 2) {
			if (seatCount == -999) {
				activity.isInMySc = false;
				activity.setRightActionButtons(true);
				showSeats(0);
			} else {
				activity.isInMySc = true;
				if (seatCount != -1) {
					showInMySc();
				}
				activity.setRightActionButtons(true);
			}
		} else {
			// With any other status, 2058 keeps the session in the schedule and, when a message is
			// given, shows it and hides the seat row. Any other count marks the session as not in
			// the schedule, hides the row for negatives and shows the count otherwise.
			if (seatCount == 2058) {
				activity.isInMySc = true;
				activity.setRightActionButtons(true);
				if (!TextUtils.isEmpty(message)) {
					showAlert(getActivity(), message);
					if (seatsView != null)
						seatsView.setVisibility(View.GONE);	
				}
			} else {
				activity.isInMySc = false;
				activity.setRightActionButtons(true);
				if (seatCount < 0) {
					if (seatsView != null)
						seatsView.setVisibility(View.GONE);							
				} else {
					showSeats(seatCount);
				}
			}
		}

		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_DATA_CHANGED));
	}

	/**
	 * Shows the row in its in-schedule state, with the count hidden and the removal hint as the
	 * description.
	 */
	private void showInMySc() {
		activity.setRightActionButtons(true);
		seatsView.setVisibility(View.VISIBLE);
		txtSeats.setVisibility(View.GONE);
		txtVoucher.setText(getString(R.string.in_my_sc));
		txtDesc.setText(getText(R.string.remove_from_mysc));
	}

	/**
	 * The seat row exists only when the event setting "available_seat" is on. A ViewStub can be
	 * inflated only once, so this method runs once per view.
	 */
	private void setSeatAvailabilityFeature() {
		if (EventSettings.getBoolean("available_seat",
				EventEdgeApplication.EVENT_ID)) {
			activity.hideRightActionButton();
			ViewStub stub = (ViewStub) getView().findViewById(R.id.stubSeat);
			seatsView = stub.inflate();
			txtVoucher = (TextView) seatsView.findViewById(R.id.textSeatsAvailable);
			txtVoucher.setText(getString(R.string.in_my_sc));
			txtDesc = (TextView)seatsView.findViewById(R.id.textdesc);
			txtSeats = (TextView) seatsView.findViewById(R.id.textCount);
			txtSeats.setVisibility(View.VISIBLE);
			txtVoucher.setGravity(Gravity.LEFT);
			txtDesc.setGravity(Gravity.LEFT);
			txtVoucher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			seatsView.setOnClickListener(onSeatsLayoutClick);
			// The row starts hidden and is revealed either by showInMySc or by the seat-count
			// result.
			seatsView.setVisibility(View.GONE);
			// When the host already knows the session is in the schedule, no network request is
			// made.
			if (activity.isInMySc) {
				showInMySc();
			} else {
				new CheckSeatsTask().execute();
			}
		}
	}

	/**
	 * Broadcasts are ignored while the seat setting is off, because the seat views were never
	 * inflated.
	 */
	private BroadcastReceiver myscheduleBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (EventSettings.getBoolean("available_seat",
					EventEdgeApplication.EVENT_ID)) {
				Bundle extras = intent.getExtras();
				// Bundle.getInt returns 0 for a missing key, so an absent status or seat_count is
				// treated as 0.
				int status = extras.getInt("status");
				int inMyscsvalue = extras.getInt("seat_count");
				String errorMessage = extras.getString("ErrorMessage");
				reloadSeatCount(inMyscsvalue, status, errorMessage);
			}
		}
	};

}
