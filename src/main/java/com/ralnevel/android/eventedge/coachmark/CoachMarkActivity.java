/*
 * Runs the event's coach-mark tour: a pager over the image names from CoachMarkDAO, one
 * full-screen network image per page. Next, Skip and taps on an image all go through onClick,
 * which either advances a page or finishes with RESULT_OK. A page-change listener keeps the Next
 * button's label in step with the current page.
 */
package com.ralnevel.android.eventedge.coachmark;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.BaseFragmentActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.UrlUtil;

import java.util.ArrayList;

/**
 * The event's coach-mark tour: one full-screen image per page. Next (or a tap on the image) moves
 * on, Skip or Done on the last page finishes; the caller goes on to the dashboard whatever the
 * result.
 */
public class CoachMarkActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager pager;
    private TextView btnNext;
    /**
     * Loaded once in onCreate; the pager's page count and the button logic both read it.
     */
    private ArrayList<String> images;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coachmark_main);
        images = CoachMarkDAO.getCoachMarkImages();
        pager = (ViewPager) findViewById(R.id.coachMarkPager);
        btnNext = (TextView) findViewById(R.id.btnCoachMarkNext);
        btnNext.setOnClickListener(this);
        findViewById(R.id.btnCoachMarkSkip).setOnClickListener(this);
        pager.setAdapter(new CoachMarkAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton();
            }
        });
        // onPageSelected does not fire for the first page, so the label is set here once.
        updateNextButton();
    }

    private void updateNextButton() {
        // The last page, or an empty list, shows Done; with 3 images pages 0 and 1 show Next and
        // page 2 shows Done.
        btnNext.setText(pager.getCurrentItem() >= images.size() - 1 ? R.string.coachmark_done : R.string.coachmark_next);
    }

    @Override
    public void onClick(View v) {
        // Skip always finishes; Next or an image tap advances, except on the last page, where it
        // finishes.
        if (v.getId() != R.id.btnCoachMarkSkip && pager.getCurrentItem() < images.size() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            // Both Skip and Done report RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    private class CoachMarkAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own image view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view per page, removed again in destroyItem when the pager drops it.
            NetworkImageView image = new NetworkImageView(CoachMarkActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Coach marks are graphics settings, served from the same folder as the home background.
            image.setImageUrl(UrlUtil.EE_BASE_URL + getString(R.string.homebgurl) + images.get(position),
                    EventEdgeApplication.mImageLoader);
            // A tap on the image goes through onClick like the Next button.
            image.setOnClickListener(CoachMarkActivity.this);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
