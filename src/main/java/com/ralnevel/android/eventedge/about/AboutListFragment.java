/*
 * Builds the About list from a fixed main entry followed by the current event's active about
 * sections from the local database, and turns a tap into a web page intent. getIntent is static so
 * other screens can open an entry the same way. It prefers the stored mainabout.html and falls
 * back to the page URL. The section anchor goes either on the URL or into a script appended to the
 * HTML. The adapter picks a local drawable or a network icon by the sign of the section id.
 */
package com.ralnevel.android.eventedge.about;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.cms.CMSVO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.http.HttpURLConnectionUtility;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;

/**
 * The About list: the main About page (mainabout.html, downloaded by the splash) followed by the
 * event's about sections. A section opens the same page at the anchor named by its id.
 */
public class AboutListFragment extends BaseCustomListFragment {

    private static final String MAIN_ABOUT_FILE = "mainabout.html";
    private static final String GET_ABOUT_LIST = "SELECT about_section_id, about_title, icon_image FROM event_about_sections "
            + "LEFT JOIN event_about_icons ON about_icon_id = fk_about_icon_id "
            + "WHERE event_about_sections.fk_event_id = ? AND event_about_sections.status = 'A' ORDER BY sort_order, about_title";

    /**
     * The page for one about entry; a null entry (section gone) opens the About list instead.
     * The stored copy of the page is shown when there is one, else the page is loaded from
     * STATIC_PAGE_URL.
     */
    public static Intent getIntent(Context context, CMSVO aboutVO, boolean showBack) {
        if (aboutVO == null) {
            Intent i = new Intent(context, AboutListActivity.class);
            if (showBack) {
                i.putExtra("showBack", true);
            }
            return i;
        }
        // Only positive ids get an anchor: section 7 gives "#7", while 0 or a negative id opens
        // the page at its top.
        String anchor = aboutVO.getAbout_section_id() > 0 ? "#" + aboutVO.getAbout_section_id() : "";
        String url = UrlUtil.STATIC_PAGE_URL + MAIN_ABOUT_FILE;
        // Null here means the stored copy is missing or unreadable; the page is then loaded by URL
        // with the anchor on it, e.g. STATIC_PAGE_URL + "mainabout.html#7".
        String html = readMainAbout(context);
        if (html == null) {
            url += anchor;
        } else if (anchor.length() > 0) {
            // A page given as text opens at its top, so it moves to the anchor itself.
            html += "<script>location.hash='" + anchor + "';</script>";
        }
        return WebViewActivityNew.getIntent(context, url, html, aboutVO.getAbout_title(), showBack, false, null);
    }

    /**
     * Any failure, a missing file from openFileInput included, becomes null, which getIntent reads
     * as no stored copy; the bytes are decoded as UTF-8.
     */
    private static String readMainAbout(Context context) {
        try {
            return new String(HttpURLConnectionUtility.read(context.openFileInput(MAIN_ABOUT_FILE)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private AboutAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is read once here, so sections changed later show only once the fragment is
        // built again.
        adapter = new AboutAdapter(getActivity(), getList());
        setListAdapter(adapter);
    }

    private ArrayList<CMSVO> getList() {
        ArrayList<CMSVO> list = new ArrayList<CMSVO>();
        // The main About entry always comes first, even when the query below fails and no sections
        // follow it.
        list.add(new CMSVO(-1, getString(R.string.about_main_title), R.drawable.ic_module_about, null));
        Cursor cursor = null;
        try {
            // EVENT_ID fills the single placeholder; rows come ordered by sort_order, with ties
            // broken by title.
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_ABOUT_LIST,
                    new String[]{EventEdgeApplication.EVENT_ID});
            while (cursor.moveToNext()) {
                CMSVO vo = new CMSVO();
                vo.setAbout_section_id(cursor.getInt(0));
                vo.setAbout_title(cursor.getString(1));
                vo.setImage_url(cursor.getString(2));
                list.add(vo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the cursor is handed over to be closed; the database from getDatabaseInstance
            // is not passed.
            DatabaseUtil.closeResource(null, cursor);
        }
        return list;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // showBack true is forwarded to the page intent for every entry opened from this list.
        startActivity(getIntent(getActivity(), adapter.getItem(position), true));
    }

    private class AboutAdapter extends ArrayAdapter<CMSVO> {

        AboutAdapter(Context context, ArrayList<CMSVO> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The default icon is set only when a row view is first inflated; recycled views keep
            // it, and each bind then sets the real image.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cms_listitem, parent, false);
                ((NetworkImageView) convertView.findViewById(R.id.img_icon)).setDefaultImageResId(R.drawable.generalinfo);
            }
            CMSVO vo = getItem(position);
            NetworkImageView icon = (NetworkImageView) convertView.findViewById(R.id.img_icon);
            // As in the CMS list: negative ids carry a local drawable, the others an icon name.
            if (vo.getAbout_section_id() < 0) {
                // Clearing the URL first keeps a recycled row's network icon from replacing the
                // local drawable.
                icon.setImageUrl(null, EventEdgeApplication.mImageLoader);
                icon.setImageResource(vo.getIcon_image());
            } else {
                // The icon URL joins the base URL, the icon path resource and the section's icon
                // name.
                icon.setImageUrl(UrlUtil.EE_BASE_URL + getString(R.string.iconimageurl) + vo.getImage_url(),
                        EventEdgeApplication.mImageLoader);
            }
            ((TextView) convertView.findViewById(R.id.txt_title)).setText(vo.getAbout_title());
            return convertView;
        }
    }
}
