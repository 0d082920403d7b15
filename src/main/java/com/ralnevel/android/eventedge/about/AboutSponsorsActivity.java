/*
 * Shows the sponsors of one sponsor module of the current event. onCreate settles the feature id
 * (3 unless the intent names another) and the navigation button, logs the visit, then inflates the
 * list, gives it an empty view with the module's own empty text and fills it from getSponsors. The
 * query keys on both the event and featureId, so featureId must be final before getSponsors runs.
 * A tap hands the tapped SponsorVO to SponsorFragmentDialog.
 */
package com.ralnevel.android.eventedge.about;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sponsor list of one sponsor module (feature 3 or an extra copy); a tap shows the sponsor's
 * dialog. Opened from a CMS section ("showBack") it gets a back button, else home.
 */
public class AboutSponsorsActivity extends BaseActivity {

    /**
     * event_sponsors has no event column: sponsors belong to the event through its module row.
     */
    private static final String GET_SPONSORS = "SELECT DISTINCT sponsor_id, sponsor_name, sponsor_logo, sponsor_link, sponsor_phone, "
            + "sponsor_email FROM event_sponsors JOIN event_home_page hp ON hp.fk_feature_id = event_sponsors.fk_feature_id "
            + "AND hp.fk_event_id = ? WHERE event_sponsors.fk_feature_id = ? AND event_sponsors.status = 'A' "
            + "ORDER BY sponsor_order, sponsor_name COLLATE NOCASE";

    private int featureId = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("extra_feature_id")) {
            // The default 3 applies only if the key holds no int; any int given, such as a second
            // sponsor module's id, wins.
            featureId = b.getInt("extra_feature_id", 3);
        }
        // Only the key's presence counts: showBack set to false still gets the back button.
        if (b != null && b.containsKey("showBack")) {
            setBackButton();
        } else {
            setHomeButton();
        }
        // Runs after featureId is final, so the title names the same module whose sponsors are
        // listed.
        setModuleNameByFeature(featureId);
        startFlipping();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("feature_id", String.valueOf(featureId));
        FlurryAgent.logEvent("SponsorNum", params);
        AnalyticsUtil.logEvent("SponsorNum", params);

        // With a root given, inflate returns that root, so the lookups below search the whole
        // middle content.
        View view = inflater.inflate(R.layout.screens9a_list, getMiddleContent());
        ListView listView = (ListView) view.findViewById(R.id.listView);
        View empty = view.findViewById(R.id.empty);
        ((ImageView) empty.findViewById(R.id.img_blank)).setImageResource(R.drawable.blank_about_indicator);
        ((TextView) empty.findViewById(R.id.txt_err)).setText(
                CommonsDAO.getModuleEmptyText(featureId, getString(R.string.no_entries)));
        // The empty view shows only while the adapter has no rows, as when the module has no
        // active sponsors or the query fails.
        listView.setEmptyView(empty);
        // Sponsors are read once, on the main thread, before the list is shown.
        final SponsorAdapter adapter = new SponsorAdapter(this, getSponsors());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row at position is the very SponsorVO read from the database; the dialog
                // keeps it in its arguments.
                SponsorFragmentDialog.show(AboutSponsorsActivity.this, adapter.getItem(position));
            }
        });
    }

    private ArrayList<SponsorVO> getSponsors() {
        ArrayList<SponsorVO> list = new ArrayList<SponsorVO>();
        Cursor cursor = null;
        try {
            // Placeholders go in order: event id for the home-page join, then the feature id.
            // DISTINCT folds sponsors that the join repeats when the event has several home-page
            // rows for the same feature.
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_SPONSORS,
                    new String[]{EventEdgeApplication.EVENT_ID, String.valueOf(featureId)});
            while (cursor.moveToNext()) {
                SponsorVO vo = new SponsorVO();
                vo.setSponsorID(cursor.getString(0));
                vo.setLabel(cursor.getString(1));
                vo.setSponsorImage(cursor.getString(2));
                vo.setSponsorWebsite(cursor.getString(3));
                vo.setSponsorPhone(cursor.getString(4));
                vo.setSponsorEmail(cursor.getString(5));
                // Each sponsor carries the module it was listed under, taken from this screen
                // rather than a column.
                vo.setFeatureId(featureId);
                list.add(vo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the cursor is closed; the database instance is not passed.
            DatabaseUtil.closeResource(null, cursor);
        }
        return list;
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
    }

    private class SponsorAdapter extends ArrayAdapter<SponsorVO> {

        SponsorAdapter(Context context, ArrayList<SponsorVO> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The default sponsor icon is set once per inflated row; recycled rows keep it.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.screens9a_list_item, parent, false);
                ((NetworkImageView) convertView.findViewById(R.id.img_icon)).setDefaultImageResId(R.drawable.ic_module_sponsors);
            }
            // A sponsor without a logo name gets a null URL, so the row shows the default icon
            // instead of a request for the bare image path.
            SponsorVO vo = getItem(position);
            ((NetworkImageView) convertView.findViewById(R.id.img_icon)).setImageUrl(TextUtils.isEmpty(vo.getSponsorImage())
                    ? null : UrlUtil.EE_BASE_URL + getString(R.string.sponsorsimageurl) + vo.getSponsorImage(),
                    EventEdgeApplication.mImageLoader);
            ((TextView) convertView.findViewById(R.id.txt_title)).setText(vo.getLabel());
            return convertView;
        }
    }
}
