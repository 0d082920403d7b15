/*
 * Builds one venue's screen inside the BaseActivity frame. onCreate sets the top bar, logs the
 * view to two analytics services and resolves the venue, then stacks an info block and a weighted
 * fragment container in the middle content. The room fragment receives the resolved venue id. The
 * package-visible showLocation checks a room's session count before opening ScheduleActivity
 * filtered to that room, and shows a message instead when there are none.
 */
package com.ralnevel.android.eventedge.venuemaps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleActivity;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.ui.ErrorView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Venue module (feature 5): one venue's name and description over its rooms (LocationDetailFragment).
 * Without a venue id the event's first venue is shown. A room opens the agenda sessions held there.
 */
public class VenueDetailsActivity extends BaseActivity {

    /**
     * @param title replaces the module name in the top bar; null keeps it
     */
    public static Intent getIntent(Context context, String venueId, String title, boolean showBack) {
        // showBack is put only when true, because onCreate tests hasExtra rather than reading the
        // value.
        Intent intent = new Intent(context, VenueDetailsActivity.class);
        intent.putExtra("venueID", venueId);
        intent.putExtra("extra_title", title);
        if (showBack) {
            intent.putExtra("showBack", true);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("showBack")) {
            setBackButton();
        } else {
            setHomeButton();
        }
        // The feature name is set first so that a given extra_title, set next, is the one left in
        // the bar.
        setModuleNameByFeature(5);
        setModuleName(getIntent().getStringExtra("extra_title"));
        startFlipping();
        // Both analytics calls log the same event name with an empty parameter map.
        FlurryAgent.logEvent("VenueNum", new HashMap<String, String>());
        AnalyticsUtil.logEvent("VenueNum", new HashMap<String, String>());

        // A missing or unknown venueID still shows the first venue; only an event with no venues
        // reaches the error view.
        VenueMapsVO venue = getVenue(getIntent().getStringExtra("venueID"));
        if (venue == null) {
            ErrorView errorView = new ErrorView(this);
            ((TextView) errorView.findViewById(R.id.txt_err)).setText(
                    CommonsDAO.getModuleEmptyText(5, getString(R.string.noinfo)));
            getMiddleContent().addView(errorView);
            // Returns early, so no info block and no room fragment are added.
            return;
        }

        // Inflated against the middle content for its layout params but not attached yet
        // (attachToRoot false); it is added below once filled.
        View info = inflater.inflate(R.layout.info_text_item, getMiddleContent(), false);
        int padding = getResources().getDimensionPixelSize(R.dimen.default_view_padding);
        info.setPadding(padding, padding, padding, padding);
        ((TextView) info.findViewById(R.id.txt_title)).setText(venue.getVenueName());
        TextView description = (TextView) info.findViewById(R.id.txt_detail);
        // An empty description hides its view instead of leaving a blank line; otherwise the text
        // is rendered as HTML.
        if (TextUtils.isEmpty(venue.getVenueDescription())) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(Html.fromHtml(venue.getVenueDescription()));
        }
        getMiddleContent().addView(info);

        FrameLayout content = new FrameLayout(this);
        // A fixed id lets a fragment restored after recreation reattach to this container.
        content.setId(R.id.content);
        // Height 0 with weight 1 makes the room list fill the height left under the info block.
        getMiddleContent().addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // On a restore the fragment manager re-adds the saved fragment itself, and adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            LocationDetailFragment fragment = new LocationDetailFragment();
            Bundle bundle = new Bundle();
            // Passes the resolved venue's id, not the intent's, so the fallback venue's rooms are
            // listed.
            bundle.putString("venueID", venue.getVenueId());
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, fragment, LocationDetailFragment.TAG).commit();
        }
    }

    /**
     * The venue with this id, else the event's first venue; null when the event has none.
     */
    private VenueMapsVO getVenue(String venueId) {
        ArrayList<VenueMapsVO> venues = VenueMapsDAO.getVenueMapsData();
        for (VenueMapsVO vo : venues) {
            // Each stored id is compared against the requested one, so a null venueId matches
            // nothing and falls through to the first venue.
            if (vo.getVenueId().equals(venueId)) {
                return vo;
            }
        }
        // Example: venues [A, B] and an id matching neither gives A; an empty list gives null.
        return venues.isEmpty() ? null : venues.get(0);
    }

    /**
     * Opens the agenda sorted by location at this room, when sessions are held there.
     */
    void showLocation(long locationId) {
        // The cast keeps the low 32 bits of the long id. Only rooms with at least one session open
        // the agenda.
        if (ScheduleDAO.getAgendaCountByLocId((int) locationId) > 0) {
            Intent intent = new Intent(this, ScheduleActivity.class);
            intent.putExtra("agenda", true);
            intent.putExtra(ScheduleActivity.ARG_SORT_MODE, 2);
            // The location id travels as a string extra.
            intent.putExtra(ScheduleActivity.ARG_LOCATION_ID, String.valueOf(locationId));
            intent.putExtra("showBack", true);
            startActivity(intent);
        } else {
            showMessage(this, R.string.screens9a_no_sessions_here);
        }
    }

    /**
     * All four action buttons are overridden empty, so they do nothing on this screen.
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
