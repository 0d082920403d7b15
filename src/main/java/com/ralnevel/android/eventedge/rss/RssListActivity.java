/*
 * Lists the entries of one RSS feed. onCreate sets the module title, logs the open to both
 * analytics services, inflates the list and starts FetchFeedTask with the event's rss_feed_url
 * setting. The task downloads the feed, parses it with SAX into RssDetailVO items and returns
 * them, or null on any failure. onPostExecute picks the empty-list message and sets an RssAdapter,
 * which binds an icon, a title and a date for each row.
 */
package com.ralnevel.android.eventedge.rss;

import android.content.Context;
import android.os.AsyncTask;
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
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.http.HttpURLConnectionUtility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

/**
 * RSS module (feature 17): the items of the feed named by the event setting rss_feed_url. An item
 * opens its link, or its description when it has none.
 */
public class RssListActivity extends BaseActivity {

    /**
     * Defaults to 17; onCreate replaces it with extra_feature_id when that extra is present.
     */
    private int featureId = 17;
    private ListView listView;
    private View empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id also selects the module title, the analytics parameter and the empty-list text.
        featureId = getIntent().getIntExtra("extra_feature_id", 17);
        setHomeButton();
        setModuleNameByFeature(featureId);
        startFlipping();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("feature_id", String.valueOf(featureId));
        // Both analytics calls get the same event name and parameters.
        FlurryAgent.logEvent("RssNum", params);
        AnalyticsUtil.logEvent("RssNum", params);

        View view = inflater.inflate(R.layout.screens9a_list, getMiddleContent());
        listView = (ListView) view.findViewById(R.id.listView);
        empty = view.findViewById(R.id.empty);
        ((ImageView) empty.findViewById(R.id.img_blank)).setImageResource(R.drawable.blank_message_indicator);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                RssDetailVO vo = (RssDetailVO) parent.getItemAtPosition(position);
                // A null link counts as empty.
                String link = vo.getWeb_link() == null ? "" : vo.getWeb_link();
                // Without a link the description is opened as page content together with the base
                // URL; otherwise the link itself is opened, titled with the item's title.
                startActivity(TextUtils.isEmpty(link)
                        ? WebViewActivityNew.getIntent(RssListActivity.this, UrlUtil.EE_BASE_URL, vo.getDescription(),
                        vo.getTitle(), true, false, null)
                        : WebViewActivityNew.getIntent(RssListActivity.this, link, vo.getTitle(), true));
            }
        });
        // An unset setting gives an empty URL, which the task turns into null without any network
        // call.
        new FetchFeedTask().execute(EventSettings.getString("rss_feed_url", EventEdgeApplication.EVENT_ID));
    }

    /**
     * Reads and parses the feed; null when it can't be had.
     */
    private class FetchFeedTask extends AsyncTask<String, Void, ArrayList<RssDetailVO>> {

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        protected ArrayList<RssDetailVO> doInBackground(String... urls) {
            if (TextUtils.isEmpty(urls[0])) {
                return null;
            }
            // Tag names the handler looks for: title, description, link, pubDate and image.
            RssDetailVO tags = new RssDetailVO();
            tags.setTitle("title");
            tags.setDescription("description");
            tags.setWeb_link("link");
            tags.setAdded_date("pubDate");
            tags.setImg("image");
            RssParserHandler handler = new RssParserHandler(tags, RssListActivity.this);
            HttpURLConnection connection = null;
            try {
                // The URL is trimmed first; a malformed URL throws and ends in the null return
                // below.
                connection = HttpURLConnectionUtility.createConnection(new URL(urls[0].trim()));
                InputStream in = connection.getInputStream();
                // The inner finally closes the stream even when parsing fails, and the outer one
                // always disconnects.
                try {
                    SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
                } finally {
                    in.close();
                }
                return handler.getList();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<RssDetailVO> list) {
            stopProgressBar();
            ((TextView) empty.findViewById(R.id.txt_err)).setText(list == null && !NetworkUtil.isOnline(RssListActivity.this)
                    ? getString(R.string.err_msg_no_internet)
                    : CommonsDAO.getModuleEmptyText(featureId, getString(R.string.no_entries)));
            listView.setEmptyView(empty);
            // Null is replaced by an empty list, so the empty view appears instead of leaving the
            // list without an adapter.
            listView.setAdapter(new RssAdapter(RssListActivity.this, list == null ? new ArrayList<RssDetailVO>() : list));
        }
    }

    /**
     * Left empty: this screen reacts to none of the action buttons.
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

    private class RssAdapter extends ArrayAdapter<RssDetailVO> {

        RssAdapter(Context context, ArrayList<RssDetailVO> list) {
            // The resource id is 0 because getView inflates each row itself.
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The default icon is set only when a row is created; recycled rows keep it.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.screens9a_list_item, parent, false);
                ((NetworkImageView) convertView.findViewById(R.id.img_icon)).setDefaultImageResId(R.drawable.ic_module_rss);
            }
            RssDetailVO vo = getItem(position);
            // A null image name counts as empty, and an empty one passes a null URL instead of an
            // incomplete address.
            String img = vo.getImg() == null ? "" : vo.getImg();
            ((NetworkImageView) convertView.findViewById(R.id.img_icon)).setImageUrl(img.length() == 0 ? null
                    : UrlUtil.EE_BASE_URL + UrlUtil.RSS_THUMB_URL + img, EventEdgeApplication.mImageLoader);
            ((TextView) convertView.findViewById(R.id.txt_title)).setText(vo.getTitle());
            TextView date = (TextView) convertView.findViewById(R.id.txt_detail);
            date.setText(vo.getAdded_date());
            // Visibility is set on every bind, so a recycled row cannot keep a date or a hidden
            // state from an earlier item.
            date.setVisibility(TextUtils.isEmpty(vo.getAdded_date()) ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
