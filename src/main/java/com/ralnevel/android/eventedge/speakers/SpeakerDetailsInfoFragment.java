/*
 * Builds the speaker's info tab in onActivityCreated: it reads the speaker id, tab position and
 * module id from the arguments, puts a header-high spacer at the top of the scrolled layout, then
 * adds one child fragment per section in a fixed order. Scroll changes go out to the activity
 * through scrollListener, and adjustScroll brings the scroll back in line when the activity moves
 * the shared header. The listener is registered in onActivityCreated and removed in onDestroyView.
 * reloadFragment reaches the survey section through its tag in the child fragment manager.
 */
package com.ralnevel.android.eventedge.speakers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.materials.MaterialConnectedFragment;
import com.ralnevel.android.eventedge.materials.MaterialsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.CustomFieldsFragment;
import com.ralnevel.android.eventedge.survey.ConnectedSurveyFragment;
import com.ralnevel.android.eventedge.survey.SurveyDAO;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.videos.VideoFragment;
import com.ralnevel.android.eventedge.videos.VideosDAO;
import com.ralnevel.android.ui.parallax.FragmentScrollListner;
import com.ralnevel.android.ui.parallax.ScrollableHeaderFragment;

/**
 * Info tab of SpeakerDetailActivity: custom fields, then the speaker's videos, documents and
 * survey. Its content starts below the activity's header, and its scrolling moves that header.
 */
public class SpeakerDetailsInfoFragment extends BaseFragment implements ScrollableHeaderFragment {

    private ScrollView scrollView;
    private LinearLayout infoLayout;
    private long speakerId;
    /**
     * Module id passed to every section and every content check; it stays 4 unless the arguments
     * carry "extra_feature_id".
     */
    private int featureId = 4;
    /**
     * This tab's index in the activity, sent along with every scroll report.
     */
    private int tabPosition;

    /**
     * Reports the current scrollY with this tab's position on each scroll change. Nothing is sent
     * while the fragment has no activity implementing FragmentScrollListner, or before scrollView
     * is set.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (getActivity() instanceof FragmentScrollListner && scrollView != null) {
                ((FragmentScrollListner) getActivity()).onScroll(null, scrollView.getScrollY(), tabPosition, 0);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_tab_content, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must be set, or this line throws a NullPointerException; a missing key
        // reads as 0.
        speakerId = args.getLong("extra_speaker_id");
        tabPosition = args.getInt("extra_tab_position");
        if (args.getString("extra_feature_id") != null) {
            // The module id arrives as text, so "7" gives featureId 7, and text that is not a
            // number throws NumberFormatException.
            featureId = Integer.parseInt(args.getString("extra_feature_id"));
        }
        // The inflated root is the ScrollView itself, so getView is cast directly.
        scrollView = (ScrollView) getView();
        infoLayout = (LinearLayout) scrollView.findViewById(R.id.infoLayout);

        // A spacer as tall as the activity's header keeps the content below it.
        View header = getActivity().findViewById(R.id.header);
        // The spacer is added before any section, so it stays the first child. Its height is the
        // one fixed in the header's layout params, not a measured height.
        infoLayout.addView(new View(getActivity()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, header.getLayoutParams().height));
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // This runs after the spacer is added, so every section lands below it.
        setValues();
    }

    /**
     * Adds the sections top to bottom in call order. The custom fields are always added; videos,
     * materials and survey are each added only when both the feature check and the per-speaker
     * content check pass.
     */
    private void setValues() {
        addSection(R.id.abs__action_bar_container, CustomFieldsFragment.getCustomFieldsFragment(featureId,
                String.valueOf(speakerId)), null);
        if (CommonsDAO.hasFeature(6) && VideosDAO.isVideoAvailableForModule(speakerId, featureId)) {
            addSection(com.facebook.R.id.disableHome, new VideoFragment(), null);
        }
        if (CommonsDAO.hasFeature(11) && MaterialsDAO.isMaterialAvailableForModule(speakerId, featureId)) {
            addSection(com.facebook.R.id.homeAsUp, new MaterialConnectedFragment(), null);
        }
        if (CommonsDAO.hasFeature(12) && SurveyDAO.isSurveyAvailableForModule(speakerId, featureId)) {
            // This is the only section given a tag, and reloadFragment looks it up by that tag.
            addSection(R.id.about_content, ConnectedSurveyFragment.newIntance(featureId, speakerId),
                    ConnectedSurveyFragment.TAG);
        }
    }

    /**
     * Each section gets its own container id; fragments without arguments get the speaker as
     * "id" and "module".
     */
    private void addSection(int layoutId, Fragment fragment, String tag) {
        // Arguments a fragment already has are kept; only fragments without arguments get the
        // speaker id and module.
        if (fragment.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putLong("id", speakerId);
            bundle.putInt("module", featureId);
            fragment.setArguments(bundle);
        }
        LinearLayout layout = new LinearLayout(getActivity());
        // Each section needs its own id, because replace puts the fragment into the view with that
        // id, and two sections sharing one would land in the same container.
        layout.setId(layoutId);
        // commit only schedules the transaction, so the container added just below is already in
        // infoLayout when the transaction runs.
        getChildFragmentManager().beginTransaction().replace(layoutId, fragment, tag).commit();
        infoLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerTranslationY) {
        // Matches the header: fully open means the top, a moved header means as far down as it moved.
        if (scrollView != null && (headerTranslationY == 0 || scrollView.getScrollY() < -headerTranslationY)) {
            // If the header moved up by 120 (headerTranslationY -120) and scrollY is 50, the view
            // scrolls to 120. If scrollY is 300, the content already sits under the header and
            // nothing moves. A translation of 0 always returns to 0.
            scrollView.scrollTo(0, -headerTranslationY);
        }
    }

    /**
     * Passes a finished survey on to the survey section, if there is one.
     */
    public void reloadFragment(long surveyId) {
        // Calls that arrive while the fragment is not added are dropped before the child fragment
        // manager is used.
        if (!isAdded()) {
            return;
        }
        ConnectedSurveyFragment fragment = (ConnectedSurveyFragment) getChildFragmentManager()
                .findFragmentByTag(ConnectedSurveyFragment.TAG);
        // When the survey feature is off or there is no survey, no section was added, so null is a
        // normal case.
        if (fragment != null) {
            fragment.reloadFragment(surveyId);
        }
    }

    @Override
    public void onDestroyView() {
        if (scrollView != null) {
            // Unregisters the listener added in onActivityCreated, so the old view tree stops
            // reporting scrolls to this fragment.
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        super.onDestroyView();
    }
}
