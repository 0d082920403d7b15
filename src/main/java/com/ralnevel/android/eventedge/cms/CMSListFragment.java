/*
 * Lists the content sections for one feature and parent section, and decides where each entry
 * leads. onActivityCreated reads the arguments through init, then loads either one section
 * (endChild) or the child list. A single result is opened at once, and the host activity is
 * finished so the user skips a one-item screen. handleClick checks for children: if there are any,
 * it starts another CMSListActivity one level deeper. Otherwise goToDetail parses the section's
 * JSON description and sends it, by type id, to the sponsors screen, an HTML web view, a map, the
 * in-app browser or an external browser. finishCurrentActivity, set only on that automatic path,
 * decides whether the host is finished, whether a back button is shown and which title the next
 * screen takes.
 */
package com.ralnevel.android.eventedge.cms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.about.AboutSponsorsActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CMSListFragment extends BaseCustomListFragment {

    private int featureId = 24;
    private String sectionId;
    /**
     * True for the top-level screen opened from the splash screen.
     */
    private boolean isRoot;
    /**
     * True only when this fragment opens an entry by itself instead of in response to a tap.
     */
    private boolean finishCurrentActivity = false;
    private boolean isEndChild;
    private AboutAdapter adapter;
    private CMSListActivity aboutListActivity;

    /**
     * A non-empty id must parse as an integer, or Integer.parseInt throws NumberFormatException.
     * Only ids above zero are logged as SubNum, so the root "0" is not. A null or empty id leaves
     * extra_id unset, and sectionId becomes null.
     */
    public static CMSListFragment newInstance(int feature_id, String id, boolean isRoot,
            boolean isEndChild) {
        Bundle b = new Bundle();
        b.putInt("extra_feature_id", feature_id);
        b.putBoolean("ARG_FROM_SPASH_SCREEN", isRoot);
        b.putBoolean("endChild", isEndChild);
        if (!TextUtils.isEmpty(id)) {
            b.putString("extra_id", id);
            if (Integer.parseInt(id) > 0) {
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("cms_sub_id", id);
                FlurryAgent.logEvent("SubNum", mapParams);
                AnalyticsUtil.logEvent("SubNum", mapParams);
            }
        }
        CMSListFragment f = new CMSListFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();

        // In endChild mode the section itself is opened. If it is not found, an empty list is
        // shown with the empty-state view.
        if (isEndChild) {
            CMSVO aboutVO = CMSDAO.getCMSVO(featureId, sectionId);
            if (aboutVO == null) {
                setListShown(true);
                adapter.setList(null);
                adapter.notifyDataSetChanged();
            } else {
                finishCurrentActivity = true;
                handleClick(aboutVO);
            }
        } else {
            // A null result (no rows or a failed query) reaches the else branch: the adapter gets
            // null, getCount returns 0 and the empty text shows.
            ArrayList<CMSVO> list = CMSDAO.getList(getActivity(), featureId, sectionId);
            // A single entry is opened directly instead of being listed
            if (list != null && list.size() == 1) {
                finishCurrentActivity = true;
                handleClick(list.get(0));
            } else {
                setListShown(true);
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void init() {
        Bundle b = getArguments();
        if (b != null) {
            featureId = b.getInt("extra_feature_id");
            sectionId = b.getString("extra_id");
            isRoot = b.getBoolean("ARG_FROM_SPASH_SCREEN");
            isEndChild = b.getBoolean("endChild");
        }
        // The host must be a CMSListActivity, or this cast throws ClassCastException.
        aboutListActivity = (CMSListActivity) getActivity();
        adapter = new AboutAdapter(getActivity());
        // Keeps the list hidden until onActivityCreated has loaded data or opened an entry.
        setListShown(false);
        String emptyText = CommonsDAO.getModuleEmptyText(featureId, getString(R.string.no_entries));
        setEmptyViewToListFragment(emptyText, R.drawable.blank_about_indicator);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        CMSVO aboutVO = adapter.getItem(position);
        handleClick(aboutVO);
    }

    private void handleClick(CMSVO aboutVO) {
        // A section with active children opens as another list; a leaf goes to its detail.
        if (CMSDAO.getCMSsubCategory(String.valueOf(aboutVO.getAbout_section_id()), String.valueOf(featureId))) {
            Intent i = new Intent(getActivity(), CMSListActivity.class);
            i.putExtra("extra_feature_id", featureId);
            i.putExtra("extra_id", aboutVO.getAbout_section_id() + "");

            // On automatic forwarding, the skipped one-item screen's name carries over; after a
            // tap, the tapped row's title is used.
            i.putExtra("extra_title",
                    finishCurrentActivity ? aboutListActivity.getModuleName() : aboutVO.getAbout_title());
            i.putExtra("extra_shareVisible", CommonsDAO.isHasSharing(featureId));
            if (!finishCurrentActivity) {
                i.putExtra("showBack", true);
            }
            // Passes root status on down a chain of single entries. For example, the root has one
            // section A, and A has one child. The screen for A gets ARG_FROM_SPASH_SCREEN, so its
            // own automatic open of that child also hides the back button.
            if (isRoot && finishCurrentActivity) {
                ArrayList<CMSVO> list = CMSDAO.getList(getActivity(), featureId, aboutVO.getAbout_section_id() + "");
                if (list != null && list.size() == 1) {
                    i.putExtra("ARG_FROM_SPASH_SCREEN", true);
                }
            }
            startActivity(i);
            // Finishing after the new screen starts means Back skips the one-item list.
            if (finishCurrentActivity && aboutListActivity != null) {
                aboutListActivity.finish();
            }

        } else {
            // The share flag comes from the host activity's intent, as set by
            // CMSListActivity.getIntent.
            goToDetail(aboutVO, getActivity().getIntent().getExtras().getBoolean("extra_shareVisible"));
        }
    }

    /**
     * The description must be valid JSON for every type, including -1 and 0; otherwise the
     * JSONException is caught and the list is shown. Type -1 opens sponsors, types 1 to 4 are
     * handled in the switch, and 0 or any value below -1 opens a web view with empty content.
     * Positive types above 4 do nothing.
     */
    private void goToDetail(CMSVO aboutVO, boolean showShareButton) {

        try {
            JSONObject json = new JSONObject(aboutVO.getDescription());
            // False only when this is the root screen and the entry was opened automatically;
            // every other combination shows the back button.
            boolean showBackbutton = (!isRoot || !finishCurrentActivity);
            if (aboutVO.getAbout_type_id() == -1) {
                Intent i = new Intent(getActivity(), AboutSponsorsActivity.class);
                if (!finishCurrentActivity) {
                    i.putExtra("showBack", true);
                }
                startActivity(i);
                if (finishCurrentActivity && aboutListActivity != null) {
                    aboutListActivity.finish();
                }
            } else if (aboutVO.getAbout_type_id() > 0) {
                switch (aboutVO.getAbout_type_id()) {
                    case 1:
                        String strText = json.optString("description");
                        if (!TextUtils.isEmpty(strText)) {
                            callWebView(aboutVO.getAbout_type_id(), aboutVO.getAbout_title(), strText, showBackbutton,
                                    showShareButton);
                        }
                        break;
                    case 2:
                        // Passes the whole JSON as text; openMap parses it again and reads
                        // location_address.
                        openMap(json.toString(), aboutVO.getAbout_title(), showBackbutton);
                        break;

                    case 3:
                        String url = json.optString("web_link");
                        if (null != url && url.length() > 0) {
                            openInternal(aboutVO.getAbout_type_id(), aboutVO.getAbout_title(), CommonUtil.appendEEParams(url),
                                    showBackbutton, showShareButton);
                        }
                        break;
                    case 4:
                        url = json.optString("web_link");
                        openExternal(url);
                        break;
                }
            } else {
                callWebView(aboutVO.getAbout_section_id(), aboutVO.getAbout_title(), "", showBackbutton, showShareButton);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setListShown(true);
        }
    }

    private void openMap(String location, String title, boolean showBackbutton) {

        try {
            JSONObject json = new JSONObject(location);
            // location_address is added as the q parameter of a maps URL, which opens inside the
            // app's web view; this screen is not finished here.
            String url = "https://www.google.com/maps?q=" + json.optString("location_address");
            startActivity(WebViewActivityNew.getIntent(getActivity(), url, title, showBackbutton));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openInternal(int type_id, String title, String url, boolean showBackbutton, boolean showShareButton) {
        startActivity(WebViewActivityNew.getIntent(getActivity(), url, title, showBackbutton, showShareButton));
        if (finishCurrentActivity && aboutListActivity != null) {
            aboutListActivity.finish();
        }
    }

    private void openExternal(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtil.getSecureUrl(url)));
        startActivity(i);
        if (finishCurrentActivity && aboutListActivity != null) {
            aboutListActivity.finish();
        }
    }

    private void callWebView(int id, String title, String desc, boolean showBackbutton, boolean showShareButton) {
        startActivity(WebViewActivityNew.getIntent(getActivity(), UrlUtil.EE_BASE_URL, desc, title, showBackbutton,
                showShareButton, null));
        if (finishCurrentActivity && aboutListActivity != null) {
            aboutListActivity.finish();
        }
    }

    /**
     * The list can become null through setList, so getCount guards it. getItem is only reached for
     * positions below that count.
     */
    private class AboutAdapter extends BaseAdapter {
        ArrayList<CMSVO> list = new ArrayList<CMSVO>();
        LayoutInflater inflater;
        Context context;

        AboutAdapter(Context c) {
            inflater = LayoutInflater.from(c);
            context = c;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        private void setList(ArrayList<CMSVO> list) {
            this.list = list;
        }

        @Override
        public CMSVO getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh holder is created on every call, but it is replaced by the tagged one
            // whenever a row view is recycled.
            ViewHolder holder = new ViewHolder();
            CMSVO aboutVO = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cms_listitem, null);
                holder.icon = (NetworkImageView) convertView.findViewById(R.id.img_icon);
                holder.title = (TextView) convertView.findViewById(R.id.txt_title);
                holder.icon.setDefaultImageResId(R.drawable.generalinfo);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // A negative section id selects a local drawable from icon_image, and 0 falls back to
            // generalinfo. Other ids load an image over the network.
            if (aboutVO.getAbout_section_id() < 0) {
                int icon_image = aboutVO.getIcon_image();
                if (icon_image != 0)
                    holder.icon.setImageResource(icon_image);
                else
                    holder.icon.setImageResource(R.drawable.generalinfo);
            } else {
                // The URL is the base URL, then the iconimageurl string, then the stored file
                // name. A null image_url appends the text "null".
                StringBuilder strImgURl = new StringBuilder(UrlUtil.EE_BASE_URL);
                strImgURl.append(getString(R.string.iconimageurl))
                .append(aboutVO.getImage_url());
                holder.icon.setImageUrl(strImgURl.toString(), EventEdgeApplication.mImageLoader);
            }
            holder.title.setText(aboutVO.getAbout_title());

            return convertView;
        }

        class ViewHolder {
            TextView title;
            NetworkImageView icon;
        }
    }
}
