/*
 * Shows one city-guide place passed as a serialized LocationVO. onCreate inflates a vertical info
 * layout and appends, in order, a summary row shaped like the list row, optional category and
 * description texts, and one action row each for calling, directions and the website, each present
 * only when its data is present. The summary fields hide themselves when empty, and every action
 * catches a missing handler app and shows a message instead.
 */
package com.ralnevel.android.eventedge.cityguide;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.ui.RoundedImageView;

import java.util.Locale;

/**
 * One place of the city guide ("locationVO"): the row's summary, its categories and description,
 * and actions to call it, find it on a map and open its page.
 */
public class LocationDetailActivity extends BaseActivity {

    /**
     * Set once in onCreate and read by setSummary and the row builders.
     */
    private LocationVO vo;
    /**
     * Every row is appended here in the order onCreate builds them.
     */
    private LinearLayout infoLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackButton();
        setDetailModuleName();
        vo = (LocationVO) getIntent().getSerializableExtra("locationVO");
        // Inflated straight into the middle content, so the returned view is already attached.
        View view = inflater.inflate(R.layout.info_tab_content, getMiddleContent());
        infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
        setSummary();
        if (vo.getCategories() != null) {
            addText(R.string.info_lable_category, vo.getCategories());
        }
        StringBuilder description = new StringBuilder();
        // Joins the tagline and snippet with a newline and skips empty ones, e.g. "Open late" and
        // "" give "Open late"; both present give "Open late\nGreat food".
        for (String text : new String[]{vo.getTagline(), vo.getSnippetText()}) {
            if (!TextUtils.isEmpty(text)) {
                description.append(description.length() > 0 ? "\n" : "").append(text);
            }
        }
        if (description.length() > 0) {
            addText(R.string.info_lable_description, description.toString());
        }
        // The phone value carries the tel: prefix, so a bare "tel:" or "tel:null" means there is
        // no number and no call row.
        if (!"tel:".equals(vo.getPhone()) && !"tel:null".equals(vo.getPhone())) {
            addAction(android.R.drawable.ic_menu_call, R.string.screens9a_call, new Intent(Intent.ACTION_DIAL, Uri.parse(vo.getPhone())));
        }
        // 0,0 means no position; e.g. 51.5, -0.12 and name "Museum" give
        // "geo:51.5,-0.12?q=51.5,-0.12(Museum)", with the name URI-encoded.
        if (vo.getLatitude() != 0 || vo.getLongitude() != 0) {
            String position = vo.getLatitude() + "," + vo.getLongitude();
            addAction(android.R.drawable.ic_menu_directions, R.string.screens9a_directions, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(vo.getName()) + ")")));
        }
        if (!TextUtils.isEmpty(vo.getPageURL())) {
            // Opens the page in the app's own web view with the place name as title.
            addAction(android.R.drawable.ic_menu_view, R.string.screens9a_website,
                    WebViewActivityNew.getIntent(this, vo.getPageURL(), vo.getName(), true));
        }
    }

    /**
     * The same summary as the place's row in the list.
     */
    private void setSummary() {
        View row = inflater.inflate(R.layout.cityguide_location_list_item, infoLayout, false);
        RoundedImageView photo = (RoundedImageView) row.findViewById(R.id.iv_photo);
        photo.setDefaultImageResId(R.drawable.cglocationpin);
        // Search-result photos are full URLs; the event's own places store a file name that gets
        // the place-image prefix.
        photo.setImageUrl(vo.isInYelp() ? vo.getPhotoURL()
                : UrlUtil.EE_BASE_URL + getString(R.string.place_img_url) + vo.getPhotoURL(), EventEdgeApplication.mImageLoader);
        ((NetworkImageView) row.findViewById(R.id.ivRatings)).setImageUrl(vo.getLargeRatingsURL(), EventEdgeApplication.mImageLoader);
        ((TextView) row.findViewById(R.id.txtName)).setText(vo.getName());
        setOrHide((TextView) row.findViewById(R.id.txtAddress), vo.getAddress());
        setOrHide((TextView) row.findViewById(R.id.txtCityState), vo.getCitystate());
        // Review count and distance are hidden unless positive; a distance of 1.234 shows as
        // "1.23" (with the default locale's decimal mark).
        setOrHide((TextView) row.findViewById(R.id.txtReviewCount), vo.getReviewCount() > 0 ? getResources()
                .getQuantityString(R.plurals.review_plural, vo.getReviewCount(), vo.getReviewCount()) : null);
        setOrHide((TextView) row.findViewById(R.id.txtDistance), vo.getDistance() > 0 ? getString(R.string.label_miles_away,
                String.format(Locale.getDefault(), "%.2f", vo.getDistance())) : null);
        infoLayout.addView(row);
    }

    /**
     * Only hides; it never makes a view visible again, which works because each row is newly
     * inflated.
     */
    private void setOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    private void addText(int title, String text) {
        View item = inflater.inflate(R.layout.info_text_item, infoLayout, false);
        int padding = getResources().getDimensionPixelSize(R.dimen.default_view_padding);
        // Side and bottom padding only, so stacked items sit close to the one above.
        item.setPadding(padding, 0, padding, padding);
        ((TextView) item.findViewById(R.id.txt_title)).setText(title);
        ((TextView) item.findViewById(R.id.txt_detail)).setText(text);
        infoLayout.addView(item);
    }

    private void addAction(int icon, int title, final Intent intent) {
        View item = inflater.inflate(R.layout.info_iconable_item, infoLayout, false);
        ((ImageView) item.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) item.findViewById(R.id.txt_title)).setText(title);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app handles the dial, map or web intent.
                    showMessage(LocationDetailActivity.this, R.string.screens9a_no_app);
                }
            }
        });
        infoLayout.addView(item);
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
}
