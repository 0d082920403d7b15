/*
 * Shows a survey's intro screen with its title, description, instructions and question count, and
 * starts the question flow from there. Callers build the launch intent with getIntent, which
 * carries the survey id, the connected module code and the row id. onCreate reads these extras,
 * inflates the layout, finds the views in initUI, and then setUI loads the survey through
 * SurveyDAO.getSurveyDetail and fills them. The start button is hidden when the survey was already
 * attended or reports a count of zero or fewer questions. Any result from the question screen
 * finishes this one, and an OK result is passed back with the survey id.
 */
package com.ralnevel.android.eventedge.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.ui.CustomButton;
import com.ralnevel.android.ui.CustomTextView;

import java.util.HashMap;
import java.util.Locale;

public class SurveyStartActivity extends BaseActivity {

	/**
	 * Public because SurveyMainListActivity reads this key from the returned intent to find the
	 * completed survey.
	 */
	public static final String EXTRA_SURVEY_ID = "extra_survey_id";

	private static final String EXTRA_ROW_ID = "extra_row_id";
	private long surveyID = 0;

	private long rowID;
	private int connectedModuleId;
	private View view;
	private SurveyVO surveyVO;

	private CustomTextView txtNoOfQue;
	private CustomTextView txtInst;
	private CustomTextView txtDesc;
	private CustomTextView txtTitle;

	public static Intent getIntent(Context context, long id) {
		// The short form passes module 0 and row 0, the same values onCreate falls back to when
		// those extras are missing.
		return getIntent(context, id, 0, 0);
	}

	public static Intent getIntent(Context context, long id, int moduleCode, long rowId) {

		Intent intent = new Intent(context, SurveyStartActivity.class);
		intent.putExtra(EXTRA_SURVEY_ID, id);
		intent.putExtra("module", moduleCode);
		intent.putExtra(EXTRA_ROW_ID, rowId);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		// getExtras must not be null here; intents built by getIntent always carry all three
		// extras.
		surveyID = b.getLong(EXTRA_SURVEY_ID, 0);
		rowID = b.getLong(EXTRA_ROW_ID, 0);
		connectedModuleId = b.getInt("module", 0);
		LayoutInflater inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.survey_start, getMiddleContent());

		setBackButton();
		startFlipping();
		// initUI must run before setUI, because setUI writes to the views that initUI looks up.
		initUI();
		setUI();
		setDetailModuleName();

	}

	public void initUI() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("survey_id", String.valueOf(surveyID));

		FlurryAgent.logEvent("SurveyDetail", map);
		AnalyticsUtil.logEvent("SurveyDetail", map);

		txtTitle = (CustomTextView) view.findViewById(R.id.txt_title);
		txtDesc = (CustomTextView) view.findViewById(R.id.txt_desc);
		txtInst = (CustomTextView) view.findViewById(R.id.txt_instruction);
		txtNoOfQue = (CustomTextView) view.findViewById(R.id.txt_noofque);

	}

	public void setUI() {
		surveyVO = SurveyDAO.getSurveyDetail(surveyID, connectedModuleId, rowID);

		// The share action is added only when the survey's feature allows sharing; tapping it runs
		// shareSurvery.
		if (CommonsDAO.isHasSharing(surveyVO.getFeaturedId())) {
			setRightActionBtn1Resource(R.attr.share, false, true);
		}

		txtTitle.setText(surveyVO.getSurvey_title());

		if (TextUtils.isEmpty(surveyVO.getSurvey_description()))
			txtDesc.setVisibility(View.GONE);
		else
			txtDesc.setText(surveyVO.getSurvey_description());

		if (TextUtils.isEmpty(surveyVO.getSpecial_instructions()))
			txtInst.setVisibility(View.GONE);
		else
			txtInst.setText(surveyVO.getSpecial_instructions());

		try {
			// A numeric count is reformatted with the default locale's digits, so "5" is shown in
			// local numerals. A value that does not parse is shown unchanged.
			txtNoOfQue.setText(String.format(Locale.getDefault(), "%d", Integer.parseInt(surveyVO.getNoofque())));

		} catch (Exception e) {
			txtNoOfQue.setText(surveyVO.getNoofque());
		}

		CustomButton startBtn = (CustomButton) view.findViewById(R.id.btnStart);
		GraphicsUtil.setDefaultSelector(startBtn);
		startBtn.setTextColor(ThemeUtil.getInstance().getControllerTextColor());

		// For an attended survey, a styling failure on the completed label is only logged, so the
		// rest of the screen still shows.
		if (surveyVO.isAttended()) {
			startBtn.setVisibility(View.GONE);

			try {
				TextView completedTextView = (TextView) view.findViewById(R.id.txt_completed);
				completedTextView.setText(R.string.survey_completed);
				completedTextView.setBackgroundColor(ThemeUtil.getInstance().getControllerColor());
				GraphicsUtil.setSelector(completedTextView, ContextCompat.getColor(this, R.color.gray));
				completedTextView.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (hasNoQuestions()) {
			startBtn.setVisibility(View.GONE);
		} else {
			startBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Result 1 marks that the survey was started
					setResult(1);
					// The question screen receives the survey id, the row id under "id", the
					// module code, the title as the module name, and the feature id.
					Intent intent = new Intent(SurveyStartActivity.this, SurveyQuestionActivity.class);
					intent.putExtra(EXTRA_SURVEY_ID, surveyID);
					intent.putExtra("id", rowID);

					intent.putExtra("module", connectedModuleId);
					intent.putExtra("moduleName", surveyVO.getSurvey_title());
					intent.putExtra("feature_ID", surveyVO.getFeaturedId());
					startActivityForResult(intent, 11);

				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An OK result from the question screen is returned with the survey id. Any other result
		// finishes the screen and leaves the result set earlier, such as 1 after the start click.
		if (requestCode == 11 && resultCode == RESULT_OK) {

			Intent intent = new Intent();
			intent.putExtra(EXTRA_SURVEY_ID, surveyID);

			setResult(RESULT_OK, intent);

			finish();
		} else {
			finish();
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
		shareSurvery();
	}

	@Override
	public void onRightActionButton2Click() {

	}

	private boolean hasNoQuestions() {
		try {
			// A count of zero or less hides the start button. A count that does not parse returns
			// false, so the button stays.
			return Integer.parseInt(surveyVO.getNoofque()) <= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void shareSurvery() {

		String shareText = CommonsDAO.getSharingText(surveyVO.getFeaturedId(), surveyID + "");

		// Unless the sharing type is custom, the shared text is wrapped in a completed message
		// that includes the title or in a start message. With custom sharing, the text from
		// CommonsDAO is posted as it is.
		if (!CommonsDAO.isSharingTypeCustom()) {

			if (surveyVO.isAttended()) {
				shareText = getString(R.string.social_share_survey_completed, surveyVO.getSurvey_title(),
						shareText);
			} else {
				shareText = getString(R.string.social_share_survey_start, shareText);

			}

		}

		startActivity(SocialStreamNewPostActivity.getSocialShareIntent(this, shareText));
	}
}
