/*
 * Lets the user capture a code, either by scanning it with the camera or by typing it, and returns
 * it to the caller. A pager shows a scanner page and, only when the
 * "lead_capture_show_history_tab" event setting is on, a history page. The onCreate steps must run
 * in order, because building the page list can hide the tab strip, which must already be found.
 * Changing pages stops or resumes the scanner preview. A typed code that passes
 * ProfileDAO.isValidQRCode and does not belong to the current profile is returned as a RESULT_OK
 * intent, and the activity finishes.
 */
package com.ralnevel.android.eventedge.qr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.ui.CustomTextView;

import java.util.ArrayList;

public class MainQRActivity extends BaseActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabs;
    private CustomTextView enterCode;
    private View view;
    /**
     * Both are set in prepareFragmentList. fragment2 stays null when the history tab is turned
     * off, and onPageSelected checks for that.
     */
    QRCodeScannerFragment fragment1;
    QRHistoryListFragment fragment2;

    /**
     * The four action-button callbacks are required by BaseActivity and do nothing on this screen.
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


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: init inflates the layout, findAllViews looks up views in it,
        // setValues builds the adapter (which may hide tabs), and setUpTabs binds the strip to
        // that adapter.
        init();
        findAllViews();
        setValues();
        setUpTabs();
    }
    /**
     * Holds 50 unless the launching intent has "extra_feature_id". The value is passed to
     * setModuleNameByFeature and placed in both fragments' arguments.
     */
    private int featureId = 50;
    private void init() {
        // With a non-null root, inflate attaches the layout to the middle content and returns that
        // root, so later findViewById calls search inside it.
        view = inflater.inflate(R.layout.qrcode, getMiddleContent());
        setHomeButton();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("extra_feature_id")) {
            // The fallback here is the same as the field's initial value, so an extra without a
            // readable int keeps 50.
            featureId = bundle.getInt("extra_feature_id", 50);
        }
        setModuleNameByFeature(featureId);
    }

    private void findAllViews() {
        viewPager = (ViewPager) view.findViewById(R.id.tabviewpager);
        enterCode = (CustomTextView) view.findViewById(R.id.txtCode);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
    }

    private void setValues() {
        // prepareFragmentList runs here and may call tabs.setVisibility, so findAllViews must have
        // run before this.
        viewPager.setAdapter(new SampleFragmentPagerAdapter(prepareFragmentList()));
        enterCode.setText(EventSettings.getString("lead_capture_bottombar_text", EventEdgeApplication.EVENT_ID));
        // The bar is shown only while the setting is true. onPageSelected applies the same rule
        // again when page 0 comes back.
        enterCode.setVisibility(EventSettings.getBoolean("lead_capture_bottombar_for_code", EventEdgeApplication.EVENT_ID) ? View.VISIBLE : View.GONE);
    }

    private void setUpTabs() {
        tabs.setIndicatorColor(ThemeUtil.getInstance().getBottomColor());
        tabs.setUnderlineColor(ThemeUtil.getInstance().getBottomColor());
        // The strip reads the pager's adapter when bound, so setValues must have set the adapter
        // first.
        tabs.setViewPager(viewPager);
        // The listener is registered on the strip, which passes page changes on to it.
        tabs.setOnPageChangeListener(onPageChangeListener);
        enterCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterQRCodeDialog();
            }
        });
    }
    /**
     * Only onPageSelected acts. The scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int page) {
            // Returning to the scanner page restarts the preview after its delay and shows the
            // manual-entry bar again if the setting allows it.
            if (page == 0) {
                if (fragment1 != null) {
                    fragment1.callResumeCamera();
                    enterCode.setVisibility(EventSettings.getBoolean("lead_capture_bottombar_for_code", EventEdgeApplication.EVENT_ID) ? View.VISIBLE : View.GONE);
                }
            }
            // Page 1 exists only when the history tab is on. Leaving the scanner stops its
            // preview, and the entry bar is hidden.
            if (page == 1) {
                if (fragment2 != null) {
                    fragment1.callStopCamera();
                    enterCode.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Builds an alert with one centered text field. The confirm button gets its click handler in
     * onShow rather than through the builder. That way a rejected code leaves the dialog open, and
     * only paths that reach dismiss close it.
     */
    private void enterQRCodeDialog() {
        LinearLayout layout = new LinearLayout(this);
        final EditText editCode = new EditText(this);
        editCode.setGravity(Gravity.CENTER_HORIZONTAL);
        // TYPE_TEXT_FLAG_CAP_CHARACTERS asks the keyboard to produce capital letters.
        editCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 20dp to pixels for the current screen density, used as padding on all four
        // sides.
        int padding_20dp = DeviceUtil.convertDpToPixel(20, this);
        layout.setPadding(padding_20dp, padding_20dp, padding_20dp, padding_20dp);
        layout.addView(editCode, lparams);
        editCode.requestFocus();
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.application_name)
                .setMessage(R.string.hint_enter_code)
                .setPositiveButton(R.string.gamification_pin_confirm, null)
                .setNegativeButton(R.string.gamification_pin_cancel, null)
                .setView(layout);
        final AlertDialog dialog = alertDialog.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The camera preview stops while the dialog is up. onDismiss resumes it.
                fragment1.callStopCamera();
                // The button exists only once the dialog is shown, which is why the listener is
                // attached here.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Whitespace-only input counts as empty after trim. A message is shown and
                        // the dialog stays open.
                        if (TextUtils.isEmpty(editCode.getText().toString().trim())) {
                            showMessage(MainQRActivity.this, R.string.err_blank_code);
                        } else {
                            String code = editCode.getText().toString().trim();
                            if (!TextUtils.isEmpty(code)) {
                                // A code is accepted only when ProfileDAO.isValidQRCode passes and
                                // the profile id it maps to differs from the current PROFILE_ID
                                // parsed as an int. For example, a code that maps to the user's
                                // own id is rejected.
                                if (ProfileDAO.isValidQRCode(code) && ProfileDAO.getProflieInfoFORCode(code) != Integer.parseInt(EventEdgeApplication.PROFILE_ID)) {
                                    processCode(code);
                                } else {
                                    showMessage(MainQRActivity.this, R.string.err_msg_qr_not_valid1);
                                    // Returning before dismiss keeps the dialog open so the user
                                    // can correct the code.
                                    return;
                                }
                            } else {
                                showMessage(MainQRActivity.this, R.string.gamification_pin_required);
                            }
                            // Dismissal fires onDismiss, which queues a camera resume. After a
                            // successful processCode the activity is already finishing.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        // This runs however the dialog closes (cancel, back, or success), so the scanner preview
        // is queued to resume each time.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (fragment1 != null) {
                    fragment1.callResumeCamera();
                }
            }
        });

        // Clearing these window flags lets the EditText take focus and receive the soft keyboard,
        // and the input mode opens the keyboard when the dialog appears.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private void processCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            Intent result = new Intent();
            // Uses QRCodeScannerActivity.EXTRA_CODE. Its string matches
            // QRCodeScannerFragment.EXTRA_CODE, so the caller reads one key whichever path
            // produced the code.
            result.putExtra(QRCodeScannerActivity.EXTRA_CODE, code);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Serves the fragments it is given, in list order. The titles array has two fixed entries, so
     * the list must hold one or two fragments.
     */
    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
        private String titles[] = null;
        ArrayList<Fragment> arrayList;

        public SampleFragmentPagerAdapter(ArrayList<Fragment> arrayList) {
            // Uses the activity's support fragment manager. That is why the adapter is an inner
            // class rather than a static one.
            super(getSupportFragmentManager());
            this.arrayList = arrayList;
            titles = new String[]{getString(R.string.tab_qr_scanner), getString(R.string.tab_history)};
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Both fragments get the same Bundle, holding featureId. When the history setting is absent or
     * false (default false), only the scanner is added and the tab strip is hidden.
     */
    private ArrayList<Fragment> prepareFragmentList() {
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        Bundle b = new Bundle();
        b.putInt("extra_feature_id", featureId);
        fragment1 = new QRCodeScannerFragment();
        fragment1.setArguments(b);
        fragmentList.add(fragment1);
        if(EventSettings.getBoolean("lead_capture_show_history_tab", EventEdgeApplication.EVENT_ID, false)){
            fragment2 = new QRHistoryListFragment();
            fragment2.setArguments(b);
            fragmentList.add(fragment2);
        }else {
            tabs.setVisibility(View.GONE);
        }
        return fragmentList;
    }
}
