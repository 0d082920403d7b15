/*
 * Shows the event's photo stream as a tabbed pager of photo fragments, and sends users who are not
 * logged in to the login screen instead. onCreate checks the login flag, then runs init,
 * findAllViews, setListeners and setValues in that order, because each step uses views or flags
 * set by the one before. When posting is allowed, the upload button opens the upload screen. A
 * successful result slides in an upload strip with a thumbnail. A local broadcast sent when the
 * upload finishes slides the strip out and reloads the fragments. The adapter's constructor fills
 * the shared fragments array, and reloadImages later reads it.
 */
package com.ralnevel.android.eventedge.photostream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.LoginActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.GraphicsUtil;

public class PhotoStreamActivity extends BaseActivity {

    /** Request code for photo upload */
    private static final int REQUEST_UPLOAD = 0;

    /** Member containing if posts can be uploaded */
    private boolean allowUserPosting = false;

    /** Member variable for view pager */
    private ViewPager viewPager;

    /** Member containing view */
    private View view;

    /** Member variable containing sparse array of fragments */
    private SparseArray<Fragment> fragments;

    /** View containing uploading photo view */
    private View llPhotoUpload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checking for login
        if (!EventPreferenceUtil.getBoolean("logged_in",
                EventEdgeApplication.EVENT_ID)) {
            Intent intent = LoginActivity.getIntent(this,
                    EventEdgeApplication.appLoginType, Constants.TransitionFrom.Dashboard,
                    EventEdgeApplication.EVENT_ID);
            startActivity(intent);
            finish();
        } else {
            // init must run first because it inflates the view that findAllViews and setUpTabs
            // search, and setValues needs the viewPager found by findAllViews.
            init();
            findAllViews();
            setListeners();
            setValues();
        }

        AnalyticsUtil.logEvent("PhotoNum");
        FlurryAgent.logEvent("PhotoNum");

        // Registering broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(
                photoUploadReceiver,
                new IntentFilter("com.ralnevel.android.eventedge.photoupload"));
    }

    /**
     * Method to initialize data
     */
    private void init() {
        // Inflates into the base activity's middle container, and the returned view is the root
        // for every later findViewById in this class.
        view = inflater.inflate(R.layout.photostream_main, getMiddleContent());
        llPhotoUpload = view.findViewById(R.id.llPhotoUpload);
        // This one flag decides the upload button, whether a second photo tab exists and whether
        // the tab strip is shown.
        allowUserPosting = EventSettings.getBoolean(
                "allow_photo_upload",
                EventEdgeApplication.EVENT_ID);

        // Setting home button
        setHomeButton();

        // Setting right action button
        if (allowUserPosting) {
            setRightActionBtn1Resource(R.drawable.ic_upload_btn,
                    R.drawable.ic_upload_btn_black);
        }

        // Setting heading
        setModuleNameByFeature(32);
    }

    /**
     * Method to initialize UI
     */
    private void findAllViews() {
        viewPager = (ViewPager) view.findViewById(R.id.tabviewpager);
    }

    /**
     * Method to set listener
     */
    private void setListeners() {
    }

    /**
     * Method to set values to UI
     */
    private void setValues() {
        setUpTabs();
    }

    /**
     * Method to setup tabs
     */
    private void setUpTabs() {
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view
                .findViewById(R.id.tabs);

        GraphicsUtil.setThemeColor(tabs);

        // Setting values to tabs
        SampleFragmentPagerAdapter pagerAdapter = new SampleFragmentPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(0);

        // With posting off there is only one page, so the strip is hidden rather than bound to the
        // pager.
        if (allowUserPosting) {
            tabs.setViewPager(viewPager);
        } else {
            tabs.setVisibility(View.GONE);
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
        Intent intent = new Intent(this, PhotoStreamUploadActivity.class);
        // The result comes back to onActivityResult under REQUEST_UPLOAD.
        startActivityForResult(intent, REQUEST_UPLOAD);
    }

    // --------------------- ViewPager Adapter
    // -------------------------------------------------------------------

    /**
     * Sample adapter
     */
    public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * getPageTitle indexes this array by page position, so the photostream_tabs array needs an
         * entry for each page (two when posting is allowed).
         */
        private String titles[] = null;

        public SampleFragmentPagerAdapter() {
            super(getSupportFragmentManager());
            // Fills the activity's fragments field rather than a field of the adapter, so
            // reloadImages can reach the same instances. Page 0 is created with argument 0, and
            // page 1, only when posting is allowed, with argument 1.
            fragments = new SparseArray<Fragment>(allowUserPosting ? 2 : 1);

            fragments.put(0, AllPhotosFragment.newInstance(0));
            if (allowUserPosting)
                fragments.put(1, AllPhotosFragment.newInstance(1));
            titles = getResources().getStringArray(R.array.photostream_tabs);
        }

        @Override
        public int getCount() {
            // Either 1 or 2, depending on allowUserPosting at construction.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances instead of creating fragments on demand, which keeps
            // them the same objects that reloadImages works on.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    // ----------------------- Broadcast Receiver
    // -------------------------------------------------

    /**
     * Broadcast receiver to get status of upload
     */
    private BroadcastReceiver photoUploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires on the local upload broadcast. It reports success unless the upload failed,
            // slides the upload strip out and refreshes the photos.
            if (!intent.getBooleanExtra("failed", false))
                showMessage(PhotoStreamActivity.this,
                        R.string.photostream_upload_success);
            // The strip is set to GONE and then given the slide-out animation.
            llPhotoUpload.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(
                    PhotoStreamActivity.this, R.anim.slide_out_to_bottom);
            llPhotoUpload.startAnimation(animation);

            // Refreshes the fragment lists so the newly uploaded photo can appear.
            reloadImages();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, which happens on both the logged-in path and the
        // login-redirect path.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                photoUploadReceiver);
    }

    // ------------------ Activity Result
    // -------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful upload request is handled; a cancelled upload leaves the strip hidden.
        if (requestCode == REQUEST_UPLOAD && resultCode == RESULT_OK) {

            // With result data, the "path" extra is parsed as a Uri into the thumbnail. Without
            // data, the thumbnail is hidden but the strip is still shown.
            if (data != null) {
                String path = data.getStringExtra("path");
                ((ImageView) view.findViewById(R.id.thumb)).setImageURI(Uri
                        .parse(path));
            } else {
                ((ImageView) view.findViewById(R.id.thumb))
                        .setVisibility(View.GONE);
            }

            llPhotoUpload.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_in_from_bottom);
            llPhotoUpload.startAnimation(animation);
        }
    }

    /**
     * Method to initiate reloading
     */
    public void reloadImages() {
        // fragments stays null until the pager adapter is built, as on the login-redirect path.
        if (fragments != null) {
            AllPhotosFragment fragment = (AllPhotosFragment) fragments.get(0);
            fragment.reloadImages();
            fragment = (AllPhotosFragment) fragments.get(1);
            fragment.reloadImages();
        }
    }

    @Override
    public void onRightActionButton2Click() {
    }
}
