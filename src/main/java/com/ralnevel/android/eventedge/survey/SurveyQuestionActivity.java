/*
 * Runs a paged survey. The questions for the survey id from the launching intent are loaded into a
 * static list. A ViewPager shows one fragment per question plus one trailing review page, and each
 * answer widget writes the user's choice straight into that question's response string. Page
 * changes check the previous question's answer and snap back with a snackbar message when it is
 * invalid, while the Next button does its own check and turns the page-change check off while it
 * moves. Submitting builds a JSON request from every response, saves it through SurveyDAO and
 * finishes with RESULT_OK carrying the survey id.
 */
package com.ralnevel.android.eventedge.survey;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.FontManager;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.ui.CustomCheckBox;
import com.ralnevel.android.ui.CustomRadioButton;
import com.ralnevel.android.ui.CustomTextView;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestionActivity extends BaseActivity {
    /**
     * Overwritten in onCreate from the intent, where a missing extra gives 0; it is also sent in
     * the submission and returned in the result intent.
     */
    private long surveyID = -1;
    /**
     * Set when the review page is reached and cleared when a forward move is refused; while set,
     * question pages show the save button so the survey can be submitted from any page.
     */
    private boolean toShowSubmitOnTop = false;
    /**
     * Sent as "row" in the submission and passed to SurveyDAO.saveResponse.
     */
    private long rowId;
    private String moduleName;

    /**
     * Inflated survey layout inside the base activity's middle content; the pager is found in it
     * and snackbars are anchored to it.
     */
    private View view;

    /**
     * Static so the static fragment class can use it for answer labels and spinner rows; set in
     * onCreate from FontManager.
     */
    private static Typeface typeface;
    /**
     * Decides whether the share button is set up and supplies the exit dialog title.
     */
    private int surveyFeatureId;
    /**
     * Text size for radio button and checkbox labels.
     */
    private static int textSize = 18;

    private TitlePageIndicator titlePageIndicator;

    /**
     * Static question list shared with the fragments and the checkbox listener; replaced in setUI,
     * and each question's response field holds its answer until submission.
     */
    private static ArrayList<QuestionsVO> queList = new ArrayList<>();
    /**
     * Answered-count label on the review page, assigned when that page's view is created.
     */
    private static TextView textView;
    /**
     * Rebuilt from zero on every updateQueAnsweredCount call.
     */
    private static int count = 0;

    /**
     * Static so fragments and the static checkbox listener can read the current page index.
     */
    private static ViewPager viewPager;
    /**
     * Last page accepted by onPageSelected; selecting a page after it triggers the answer check on
     * the page before the new one.
     */
    private int prevPage = 0;
    /**
     * Cleared by onNext around its own setCurrentItem call so onPageSelected does not check the
     * same question a second time.
     */
    private boolean toVerify = true;
    /**
     * Read from the "module" extra; sent as "feature" and passed to saveResponse.
     */
    private int featureId;

    /**
     * Reads the identifiers from the intent extras, inflates the survey layout and sets up the
     * action bar, then calls initUI and setUI, which both depend on the inflated view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        setBackButton();
        setHomeButton();

        // Missing long and int extras default to 0 through the Bundle getters.
        surveyID = bundle.getLong("extra_survey_id", 0);
        moduleName = bundle.getString("moduleName");
        rowId = bundle.getLong("id", 0);
        featureId = bundle.getInt("module", 0);
        surveyFeatureId = bundle.getInt("feature_ID");

        LayoutInflater inflater = LayoutInflater.from(this);
        view = inflater.inflate(R.layout.survey_question, getMiddleContent());

        typeface = FontManager.getInstance().getFont(getString(R.string.font_regular));
        setLeftActionBtn1Resource(R.attr.back, false, true);
        // The share button is only set up when sharing is enabled for this feature; onPageSelected
        // and the fragments then show it only on the review page.
        if (CommonsDAO.isHasSharing(surveyFeatureId))
            setRightActionBtn2Resource(R.attr.share, false, true);
        setModuleName(moduleName);
        startFlipping();

        initUI();
        setUI();
    }

    /**
     * The question list is left in place; only the static view references are dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clear the static views if no newer instance has replaced them.
        if (viewPager == view.findViewById(R.id.pager)) {
            viewPager = null;
            textView = null;
        }
    }

    /**
     * Must run before setUI, which attaches the adapter to the pager found here; page changes
     * reach onPageChangeListener through the indicator.
     */
    public void initUI() {
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        titlePageIndicator = (TitlePageIndicator) view.findViewById(R.id.indicator);
        titlePageIndicator.setOnPageChangeListener(onPageChangeListener);
        titlePageIndicator.setFooterColor(ThemeUtil.getInstance().getControllerColor());
        titlePageIndicator.setTitlePadding(DeviceUtil.convertDpToPixel(50f, this));
        titlePageIndicator.setTypeface(typeface);
    }

    /**
     * Loads the questions, attaches the adapter and starts at page 0. The first page's stored
     * answer is checked directly here so the indicator footer turns red when it is already
     * invalid.
     */
    public void setUI() {
        setRightActionBtn1Resource(R.attr.save, false, true);
        // The save button starts hidden; onPageSelected shows it on question pages once the review
        // page has been visited.
        setRightActionBtn1Visible(false);
        queList = SurveyDAO.getQuestionList(surveyID);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        titlePageIndicator.setViewPager(viewPager);
        titlePageIndicator.setCurrentItem(0);
        // With an empty list the pager holds only the review page and no footer check is made.
        if (queList != null && queList.size() > 0) {
            final String response = queList.get(0).isResponseValid(SurveyQuestionActivity.this);
            if (response != null) {
                titlePageIndicator.setFooterColor(Color.RED);
            } else {
                titlePageIndicator.setFooterColor(ThemeUtil.getInstance().getControllerColor());
            }
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int i) {
            {
                // Hides the keyboard of whatever view had focus on the page being left.
                View v = SurveyQuestionActivity.this.getCurrentFocus();
                if (v != null) {
                    hideKeyBoard(v.getWindowToken());
                }
            }
            // Reset first so a red footer from an earlier page does not carry over.
            titlePageIndicator.setFooterColor(ThemeUtil.getInstance().getControllerColor());
            // An index equal to queList.size() is the review page, where share shows and save
            // hides.
            if (i == queList.size()) {
                toShowSubmitOnTop = true;
                setRightActionBtn1Visible(false);
                setRightActionBtn2Visible(true);
            } else {
                // On a question page the footer turns red when the newly shown question's stored
                // answer is invalid.
                final String response = queList.get(i).isResponseValid(SurveyQuestionActivity.this);
                setRightActionBtn2Visible(false);
                if (response != null) {
                    titlePageIndicator.setFooterColor(Color.RED);
                }
            }

            // Moving forward is only allowed when the previous question has a valid answer
            if (toVerify) {
                // Only forward moves are checked, and only against the page just before the new
                // one; a jump from page 1 to page 3 checks page 2, and backward moves are accepted
                // as they are.
                if (prevPage < i) {
                    final int checkPage = i - 1;
                    // Keeps the index inside the question list.
                    if (checkPage < queList.size()) {
                        final String response = queList.get(checkPage).isResponseValid(SurveyQuestionActivity.this);
                        if (response != null) {
                            if (toVerify) {
                                toShowSubmitOnTop = false;
                                showAlert(response, "onpageselect");
                                // Posted to the handler so the move back runs after this callback
                                // returns rather than inside it; prevPage is left unchanged, so
                                // the next forward move is checked again.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewPager.setCurrentItem(checkPage, true);
                                    }
                                });
                            }
                        } else {
                            prevPage = i;
                        }
                    } else {
                        prevPage = i;
                    }
                } else {
                    prevPage = i;
                }
            } else {
                prevPage = i;
            }

            // Once the review page has been seen, question pages show the save button so the user
            // can submit without walking back to review.
            if (toShowSubmitOnTop && i != queList.size()) {
                setRightActionBtn1Visible(true);
            }
            // On the review page the keyboard is hidden and the answered count is refreshed, since
            // answers may have changed on other pages; the first Next button found in the layout
            // is relabelled with the review text.
            if (toShowSubmitOnTop && i == queList.size()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                updateQueAnsweredCount();
                Button btnReview = (Button) view.findViewById(R.id.btnNext);
                btnReview.setText(R.string.survey_btn_review);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Shows msg in a short snackbar on the survey layout, with an OK action that just dismisses
     * it.
     */
    private void showAlert(String msg, String who) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).setAction(R.string.alert_btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * One pager page: a question page when its position is inside queList, otherwise the review
     * page with the Submit button. It reads the outer activity's static question list and pager
     * and writes answers straight into queList.get(position).response.
     */
    public static class ViewPagerFragment extends Fragment {
        /**
         * Page index read from the "num" argument in onCreate, so it comes back from the saved
         * arguments when the fragment is recreated.
         */
        private int position;

        /**
         * The adapter calls this on a throwaway fragment; the returned fragment carries only the
         * page number in its arguments, and its activity field is set in onAttach.
         */
        public ViewPagerFragment newInstance(int num, SurveyQuestionActivity activity) {
            ViewPagerFragment f = new ViewPagerFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
            SurveyQuestionActivity.ViewPagerFragment.this.activity = activity;
            return f;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The cast requires the host to be a SurveyQuestionActivity; the Next and Submit
            // buttons call back into this field.
            activity = (SurveyQuestionActivity) context;
        }

        SurveyQuestionActivity activity;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            position = getArguments().getInt("num");
        }

        /**
         * Each time a page fragment resumes, the share button is matched to the pager's current
         * page, shown on the review page and hidden on question pages.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (viewPager.getCurrentItem() >= queList.size()) {
                ((SurveyQuestionActivity) getActivity()).setRightActionBtn2Visible(true);
            } else {
                ((SurveyQuestionActivity) getActivity()).setRightActionBtn2Visible(false);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view;
            // Review page: Submit goes through onSurveyComplete, and the count label is published
            // to the static textView so onPageSelected can refresh it later.
            if (position >= queList.size()) {
                view = inflater.inflate(R.layout.survey_review_item, null);

                View btnSubmit = view.findViewById(R.id.btnSubmit);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onSurveyComplete(v);
                    }
                });
                GraphicsUtil.setDefaultSelector(btnSubmit);
                ((Button) btnSubmit).setTextColor(ThemeUtil.getInstance().getControllerTextColor());

                textView = (TextView) view.findViewById(R.id.txt_count);
                updateQueAnsweredCount();
            } else {
                view = inflater.inflate(R.layout.survey_questions_item, null);
                // The same local variable is reused, first for the question text and then for its
                // instructions.
                CustomTextView textView = (CustomTextView) view.findViewById(R.id.txt_que);
                textView.setText(queList.get(position).getQuestion());
                textView = (CustomTextView) view.findViewById(R.id.txt_que_instruction);
                textView.setText(queList.get(position).getQuestion_instructions());
                LinearLayout answerLayout = (LinearLayout) view.findViewById(R.id.answer_layout);
                addAnswers(answerLayout);
                Button btnNext = (Button) view.findViewById(R.id.btnNext);
                // The last question's button shows the review label because the next page is the
                // review page; with 5 questions that is position 4.
                if (position == queList.size() - 1) {
                    btnNext.setText(R.string.survey_btn_review);
                } else {
                    btnNext.setText(R.string.btn_next_que);
                }
                // Next validates the current question in the activity before moving on.
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onNext(v);
                    }
                });
                GraphicsUtil.setDefaultSelector(btnNext);
                btnNext.setTextColor(ThemeUtil.getInstance().getControllerTextColor());
            }
            return view;
        }

        /**
         * Builds the answer widget for the question's type_code and wires it to store an answer
         * id, a list of ids, text or a number in the question's response; an unknown type adds
         * nothing.
         */
        private void addAnswers(LinearLayout answerLayout) {
            final ArrayList<AnswersVO> ansList;

            final QuestionsVO questionsVO = queList.get(position);
            ansList = questionsVO.getAnswers();
            String typeCode = questionsVO.getType_code();
            Context context = getActivity();
            switch (typeCode) {
                case "single_choice":
                    // Radio buttons are made only for answers with a non-empty label, but each
                    // keeps its index i in ansList as its tag, so the listener maps back to the
                    // right answer even when some are skipped.
                    if (ansList != null && ansList.size() > 0) {
                        RadioGroup radioGroup = new RadioGroup(context);
                        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.default_layout_padding_small);
                        for (int i = 0; i < ansList.size(); i++) {
                            AnswersVO answersVO = ansList.get(i);
                            if (!TextUtils.isEmpty(answersVO.getLabel())) {
                                CustomRadioButton rb = new CustomRadioButton(context);
                                radioGroup.addView(rb, params);
                                rb.setPadding(0, padding, 0, padding);
                                // Restores the earlier choice by comparing the stored response
                                // with each answer id.
                                if (questionsVO.response.equals(answersVO.getSurvey_answer_id())) {
                                    rb.setChecked(true);
                                }
                                rb.setText(answersVO.getLabel());
                                rb.setTextSize(textSize);
                                rb.setTag(i);
                                rb.setTextColor(Color.BLACK);
                                rb.setTypeface(typeface);
                            }
                        }
                        answerLayout.addView(radioGroup);
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // The checked button's tag is its ansList index, and that answer's
                                // id becomes the response.
                                int pos = Integer.parseInt(group.findViewById(checkedId).getTag().toString());
                                queList.get(position).response = ansList.get(pos).getSurvey_answer_id();
                            }
                        });
                    }
                    break;
                case "multiple_choice":
                    // The stored response is a comma separated list of answer ids
                    HashSet<String> hashSet = new HashSet<>();
                    // Splitting an empty response yields one empty piece, which the length check
                    // below drops.
                    String[] responses = queList.get(position).response.split(",");
                    for (String response : responses) {
                        if (response != null && response.length() > 0) {
                            hashSet.add(response);
                        }
                    }
                    if (ansList != null && ansList.size() > 0) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.setMargins(0, 8, 0, 8);
                        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.default_layout_padding_small);
                        for (int i = 0; i < ansList.size(); i++) {
                            AnswersVO answersVO = ansList.get(i);
                            if (!TextUtils.isEmpty(answersVO.getLabel())) {
                                CustomCheckBox checkBox = new CustomCheckBox(context);
                                // Ticks each box whose answer id is among the stored ids.
                                checkBox.setChecked(hashSet.contains(answersVO.getSurvey_answer_id()));
                                checkBox.setPadding(0, padding, 0, padding);
                                checkBox.setText(answersVO.getLabel());
                                checkBox.setTextSize(textSize);
                                checkBox.setTextColor(Color.BLACK);
                                // The tag is the ansList index as text, read back by
                                // checkBoxChangeListener.
                                checkBox.setTag(String.valueOf(i));
                                // The shared static listener finds its question through the
                                // pager's current item, not through this fragment's position.
                                checkBox.setOnCheckedChangeListener(checkBoxChangeListener);
                                checkBox.setTypeface(typeface);
                                answerLayout.addView(checkBox, params);
                            }
                        }
                    }
                    break;
                case "single_line_text":
                case "multi_line_text":
                    LayoutInflater li = LayoutInflater.from(context);

                    TextInputLayout textInput = (TextInputLayout) li.inflate(R.layout.survey_qtype_edit_item, null);
                    // A positive maximum_value turns on the character counter with that number as
                    // its maximum; zero or less hides the counter.
                    if (questionsVO.getMaximum_value() > 0) {
                        textInput.setCounterEnabled(true);
                        textInput.setCounterMaxLength(questionsVO.getMaximum_value());
                    } else {
                        textInput.setCounterEnabled(false);
                    }
                    AppCompatEditText edit = (AppCompatEditText) textInput.findViewById(R.id.editText);
                    edit.setText(questionsVO.response);
                    edit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every edit replaces the response with the field's full current text.
                            queList.get(position).response = s.toString();
                        }
                    });
                    // Single-line fields get a Done action on the keyboard; multi-line fields
                    // start their text at the top.
                    if (typeCode.equals("single_line_text")) {
                        edit.setSingleLine(true);
                        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    } else {
                        edit.setGravity(Gravity.TOP);
                    }
                    answerLayout.addView(textInput);
                    break;
                case "drop_down_list":
                    if (ansList != null && ansList.size() > 0) {
                        AppCompatSpinner spinner = (AppCompatSpinner) LayoutInflater.from(context).inflate(R.layout.survey_qtype_spinner_item, null);
                        List<String> data = new ArrayList<>();
                        // Adapter index to preselect, offset by one for the placeholder added
                        // below; it stays 0, the placeholder, when the response matches no answer
                        // id, and a response equal to the third answer's id (i = 2) gives 3.
                        int setPos = 0;
                        String res = queList.get(position).response;
                        for (int i = 0; i < ansList.size(); i++) {
                            if (ansList.get(i).getSurvey_answer_id().equals(res)) {
                                setPos = i + 1;
                            }
                            data.add(ansList.get(i).getLabel());
                        }
                        // The placeholder goes in at index 0, shifting every label up by one.
                        if (data.size() > 0) {
                            data.add(0, getString(R.string.select));
                        }
                        final int paddingSmall = getContext().getResources().getDimensionPixelSize(R.dimen.default_layout_padding_small);
                        final int paddingLarge = getContext().getResources().getDimensionPixelSize(R.dimen.default_layout_padding);
                        final int padding = DeviceUtil.convertDpToPixel(10, getContext());
                        // Applies the survey typeface and padding to both the closed spinner and
                        // its drop-down rows.
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, data) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                                textView.setTypeface(typeface);
                                textView.setPadding(paddingSmall, paddingSmall, 0, paddingSmall);
                                return view;
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                                textView.setTypeface(typeface);
                                textView.setPadding(paddingLarge, padding, paddingLarge, padding);
                                return view;
                            }
                        };
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(spinnerAdapter);
                        spinner.setSelection(setPos);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                // Position 0 is the "select" placeholder
                                if (pos > 0) {
                                    // Adapter position pos maps to ansList index pos - 1, so
                                    // position 2 stores the second answer's id.
                                    queList.get(position).response = ansList.get(pos - 1).getSurvey_answer_id();
                                } else {
                                    // Choosing the placeholder clears the answer.
                                    queList.get(position).response = "";
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        answerLayout.addView(spinner);
                    }
                    break;
                case "NPS":
                    if (ansList != null && ansList.size() > 0) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View viewNPS = inflater.inflate(R.layout.survey_qtype_nps_item, null);
                        final DiscreteSeekBar numberPicker = (DiscreteSeekBar) viewNPS.findViewById(R.id.number_picker);
                        numberPicker.setIndicatorPopupEnabled(false);
                        TextView minLabel = (TextView) viewNPS.findViewById(R.id.minLabel);
                        TextView maxLabel = (TextView) viewNPS.findViewById(R.id.maxLabel);
                        final TextSwitcher currentValue = (TextSwitcher) viewNPS.findViewById(R.id.text_switcher);
                        currentValue.setInAnimation(getContext(), R.anim.fade);
                        currentValue.setOutAnimation(getContext(), R.anim.fade_out);
                        // The first answer supplies the minimum label and value and the second the
                        // maximum label and value; if either is missing or its value is not an
                        // integer, the error is printed and that bound keeps the seek bar's own
                        // setting.
                        try {
                            AnswersVO answersVO = ansList.get(0);
                            minLabel.setText(answersVO.getLabel());
                            numberPicker.setMin(Integer.parseInt(answersVO.getValue()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            AnswersVO answersVO = ansList.get(1);
                            maxLabel.setText(answersVO.getLabel());
                            numberPicker.setMax(Integer.parseInt(answersVO.getValue()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        QuestionsVO vo = queList.get(position);
                        // An empty response becomes "0", so the question also counts as answered
                        // in updateQueAnsweredCount once its page has been built.
                        if (TextUtils.isEmpty(vo.response)){
                            queList.get(position).response = "0";
                        }
                        try {
                            // Shows the stored value on both the text switcher and the seek bar; a
                            // response that is not an integer leaves both as they were.
                            int value = Integer.parseInt(vo.response);
                            currentValue.setText(String.valueOf(value));
                            numberPicker.setProgress(value);
                        } catch (Exception err) {
                        }
                        numberPicker.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                            @Override
                            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                                // Only user changes are stored, so the setProgress call above does
                                // not write into the response.
                                if (fromUser) {
                                    queList.get(position).response = String.valueOf(value);
                                    currentValue.setText(String.valueOf(value));
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

                            }
                        });
                        answerLayout.addView(viewNPS);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            // Adds a fixed entry to the saved state before the base class saves its own.
            savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(savedInstanceState);
        }
    }

    /**
     * Checks the current question first; an invalid answer shows its message and the page stays. A
     * valid one advances one page with toVerify cleared, so onPageSelected, reached during
     * setCurrentItem, skips its own check of the same question.
     */
    public void onNext(View view) {
        String response = queList.get(viewPager.getCurrentItem()).isResponseValid(SurveyQuestionActivity.this);
        if (response != null) {
            showAlert(response, "next");
        } else {
            toVerify = false;
            int pos = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(pos, true);
            toVerify = true;
        }
    }

    /**
     * Runs on a new thread. On a question page the current answer is checked first and an error
     * message is posted back to the handler; the review page submits straight away. The view
     * argument is not read, so the action bar passes null.
     */
    public void onSurveyComplete(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                int pos = viewPager.getCurrentItem();
                if (pos < queList.size()) {
                    final String response = queList.get(viewPager.getCurrentItem()).isResponseValid(SurveyQuestionActivity.this);
                    if (response != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                showAlert(response, "complete");
                            }
                        });
                    } else {
                        submitSurvey();
                    }
                } else {
                    submitSurvey();
                }
            }
        }).start();
    }

    /**
     * Runs on the background thread from onSurveyComplete. The request starts from AccountsAPI's
     * base object and adds survey, version, feature, row and completion time, with "details"
     * holding each question's getResponse() in list order. A JSON error is only printed, and the
     * object is still saved as it stands.
     */
    private void submitSurvey() {
        JSONObject resObj = AccountsAPI.getEERequestJSONObject();
        try {
            resObj.put("survey", String.valueOf(surveyID));
            resObj.put("app_version", EventEdgeApplication.versionName);
            resObj.put("survey", String.valueOf(surveyID));
            resObj.put("feature", String.valueOf(featureId));
            resObj.put("row", rowId);
            resObj.put("completedOn", ScheduleDAO.getServerCurrentTime());
            JSONArray resArray = new JSONArray();

            for (int i = 0; i < queList.size(); i++) {
                QuestionsVO vo = queList.get(i);
                resArray.put(vo.getResponse());
            }
            resObj.put("details", resArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SurveyDAO.saveResponse(this, resObj, rowId, featureId);
        // Finishing is posted to the handler because this method runs off the main thread; the
        // caller gets RESULT_OK and the survey id.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("extra_survey_id", surveyID);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * The back arrow asks before leaving, like the hardware back key.
     */
    @Override
    public void onLeftActionButton1Click() {
        showExitAlert();
    }

    @Override
    public void onLeftActionButton2Click() {

    }

    @Override
    public void onRightActionButton1Click() {
        // The save button goes through the same validation and submit path as the review page's
        // Submit button.
        onSurveyComplete(null);
    }

    @Override
    public void onRightActionButton2Click() {
        // Share button, visible only on the review page.
        shareCompletedSuvery();
    }

    /**
     * Back is consumed and replaced by the exit confirmation; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitAlert();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Yes finishes without saving and without setting a result, so the caller gets
     * RESULT_CANCELED; No leaves the survey open.
     */
    private void showExitAlert() {
        new AlertDialog.Builder(this)
                .setTitle(CommonsDAO.getModuleNameByFeature(surveyFeatureId))
                .setMessage(R.string.alert_que_exit_survey)
                .setPositiveButton(R.string.alert_btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.alert_btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Gets the sharing text for this survey from CommonsDAO; unless a custom sharing type is
     * configured, it is wrapped with the module name in the survey-completed message, then the
     * new-post screen opens with it.
     */
    private void shareCompletedSuvery() {
        String text = CommonsDAO.getSharingText(12, surveyID + "");
        if (!CommonsDAO.isSharingTypeCustom()) {
            text = getString(R.string.social_share_survey_completed, moduleName, text);
        }
        startActivity(SocialStreamNewPostActivity.getSocialShareIntent(this, text));
    }

    /**
     * One page per question plus a final review page; 5 questions give 6 pages, indexes 0 to 4 for
     * questions and 5 for review.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return queList.size() + 1;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment whose only argument is its position.
            return new ViewPagerFragment().newInstance(position, SurveyQuestionActivity.this);
        }

        /**
         * Question pages get their 1-based number and the total, so index 0 of 5 questions uses 1
         * and 5; the index equal to the question count gets the review title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position < queList.size()) {
                return getString(R.string.question_no, (position + 1), queList.size());
            } else if (position == 1) {
                return getString(R.string.question_review);
            } else if (position == queList.size()) {
                return getString(R.string.question_review);
            }
            return "";
        }
    }

    /**
     * Rebuilds a multiple-choice response on each tick. The stored comma list is read as a JSON
     * array by wrapping it in brackets, the ticked or cleared answer id is added to or removed
     * from a set, and the set is written back. With response 12,15, unticking id 15 leaves the set
     * {12}, whose text [12] becomes 12; an empty response gives an empty array.
     */
    private static CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                int pos = Integer.parseInt(buttonView.getTag().toString());
                QuestionsVO quetionVo = queList.get(viewPager.getCurrentItem());
                // The current pager item is taken as this checkbox's question, since the listener
                // is shared by every page.
                JSONArray answers = new JSONArray("[" + quetionVo.response + "]");
                HashSet<String> hashSet = new HashSet<>();
                if (answers != null && answers.length() > 0) {
                    for (int i = 0; i < answers.length(); i++) {
                        hashSet.add(answers.optString(i));
                    }
                }
                if (isChecked) {
                    hashSet.add(quetionVo.getAnswers().get(pos).getSurvey_answer_id());
                } else {
                    hashSet.remove(quetionVo.getAnswers().get(pos).getSurvey_answer_id());
                }
                // Store the selected ids as a comma separated list without brackets or spaces
                quetionVo.response = hashSet.toString().substring(1, hashSet.toString().length() - 1);
                quetionVo.response = quetionVo.response.replaceAll(" ", "");
            } catch (IndexOutOfBoundsException | JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Counts questions whose response is non-empty and writes the count and the total into the
     * review page label; the review page's view must already exist, since textView is assigned
     * there.
     */
    private static void updateQueAnsweredCount() {
        textView.setText("");
        count = 0;
        for (int i = 0; i < queList.size(); i++) {
            if (queList.get(i).response.length() > 0) {
                count++;
            }
        }
        textView.setText(textView.getContext().getString(R.string.gamification_no_of_questions, count, queList.size()));
    }
}
