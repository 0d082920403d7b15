/*
 * Lists the surveys linked to one record of a module inside a host layout, and opens a survey when
 * its row is tapped. The record id and feature id come from the arguments built by newIntance.
 * onActivityCreated then finds the host views, adds an inner vertical layout and fills it from
 * SurveyDAO. reloadFragment rebuilds the list, marks the given survey as completed with an
 * animation, and calls CroutonUtil.consumeBonusPoints for it.
 */
package com.ralnevel.android.eventedge.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.CroutonUtil;
import com.ralnevel.android.ui.CustomTextView;

import java.util.List;

public class ConnectedSurveyFragment extends BaseFragment {
	public static final String TAG = ConnectedSurveyFragment.class.getSimpleName();


	private List<SurveyVO> surveyList;
	private View view;
	private LinearLayout innerLayout, infoLayout;
	private CustomTextView txtTitle;
	private LayoutInflater inflater;
	private long id;
	private int featureId;


	/**
	 * The argument keys "id" and "module" must match the keys read in handleExtras.
	 */
	public static ConnectedSurveyFragment newIntance(int featureId, long recordId)
	{
		Bundle bundle=new Bundle();
		bundle.putLong("id", recordId);
		bundle.putInt("module", featureId);
		ConnectedSurveyFragment fragment = new ConnectedSurveyFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;
		return inflater.inflate(R.layout.connected_media_content,container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// The order matters: setSurverys needs id and featureId from handleExtras, and it clears
		// and fills the innerLayout that findAllViews creates.
		super.onActivityCreated(savedInstanceState);
		handleExtras();
		findAllViews();
		setValues();
	}
	/**
	 * Handles the extras
	 */
	private void handleExtras() {

		Bundle bundle = getArguments();
		// Without arguments, id and featureId stay 0.
		if (bundle != null) {

			id = bundle.getLong("id");
			featureId = bundle.getInt("module");
		}
	}
	/**
	 * Finds all views
	 */
	private void findAllViews() {

		view = getView();

		if (view != null) {

			infoLayout = (LinearLayout) view.findViewById(R.id.infolayout);
			txtTitle = (CustomTextView) view.findViewById(R.id.txt_title);

			// Rows go into this inner layout so a rebuild can clear just them and leave the rest
			// of infolayout alone.
			innerLayout = new LinearLayout(getActivity());
			innerLayout.setOrientation(LinearLayout.VERTICAL);
			infoLayout.addView(innerLayout);
		}
	}

	/**
	 * Sets the values
	 */
	private void setValues() {

		view = getView();
		if (view != null) {
			setSurverys("");
		}
	}
	/**
	 * Sets the surverys
	 */
	private void setSurverys(String surveyId) {
		// Clearing first keeps repeated calls from stacking duplicate rows.
		innerLayout.removeAllViews();
		surveyList = SurveyDAO.getSurveyListForModule(getActivity(), id, featureId);

		if (surveyList != null && surveyList.size() > 0) {
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText(CommonsDAO.getModuleNameByFeature(12));

			final int size = surveyList.size();
			for (int i = 0; i < size; i++) {
				final SurveyVO vo = surveyList.get(i);

				View view = inflater.inflate(R.layout.info_survey_item_new, null);
				TextView title = (TextView) view.findViewById(R.id.txt_title);
				ImageView image = (ImageView) view.findViewById(R.id.iv_survey);
				TextView completedTxt = (TextView) view.findViewById(R.id.iv_survey_txt);
				title.setText(vo.getSurvey_title());
				// Attended surveys show the completed text, and all others show the edit icon.
				if (vo.isAttended()) {
					completedTxt.setVisibility(View.VISIBLE);
					if (image != null) {
						image.setVisibility(View.GONE);
					}
				} else {
					if (completedTxt != null) {
						completedTxt.setVisibility(View.GONE);
					}
					image.setImageResource(R.drawable.edit);
					image.setVisibility(View.VISIBLE);
				}
				view.setTag(vo);
				vo.setPosition(i);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the survey screen with request code 11, passing the survey id,
						// feature id and record id.
						startActivityForResult(SurveyStartActivity.getIntent(getActivity(),
								Long.parseLong(vo.getSurvey_id()),
								featureId,
								id
						), 11);
					}
				});
				// The row whose id matches surveyId shows as completed with a scale-up animation
				// that starts 150 ms later, whatever its attended flag said.
				if (surveyId.equals(vo.getSurvey_id())) {
					image.setVisibility(View.GONE);
					completedTxt.setVisibility(View.VISIBLE);
					Animation animation1 = AnimationUtils.loadAnimation(getActivity(),
							R.anim.scale_up);
					animation1.setStartOffset(150);
					completedTxt.setAnimation(animation1);
					completedTxt.startAnimation(animation1);
				}

				innerLayout.addView(view);
			}
		}
	}
	/**
	 * reload the fragment
	 */
	public void reloadFragment(long surveyId)
	{
		// -1 means no survey, so the list is left as it is and no points are consumed.
		if(surveyId!=-1){
			setSurverys(String.valueOf(surveyId));

			CroutonUtil.consumeBonusPoints(getActivity(), 8, String.valueOf(surveyId),
					CroutonUtil.RuleMatch.Exact);

		}
	}
}
