/*
 * Parses the photo list passed as an intent extra, hands it to a PhotoStreamPagerAdapter on a
 * ViewPager, and keeps the caption line in step with the selected page. The layout's share,
 * download and like controls are hidden. A tap relayed by the page fragment toggles the top bar
 * and the caption together.
 */
package com.ralnevel.android.eventedge.flickrinsta;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.photostream.PhotoStreamPagerAdapter;
import com.ralnevel.android.eventedge.publicis_media2018.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Full-screen pager over the gallery's photos ("photoArray" of {image, caption}, starting at
 * "currentIndex"). A tap on a photo shows or hides the top bar and the caption.
 */
public class FlickersInstagramDetailsActivity extends BaseActivity {

    private JSONArray photos;
    private View topLayout, captionLayout;
    private TextView caption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing or malformed extra leaves an empty list, so the pager shows no pages
            // instead of the screen failing.
            photos = new JSONArray(getIntent().getStringExtra("photoArray"));
        } catch (JSONException | NullPointerException e) {
            photos = new JSONArray();
        }
        View view = inflater.inflate(R.layout.photostream_detail, getMiddleContent());
        // The layout brings its own top bar with the back button img_left_1.
        topBar.setVisibility(View.GONE);
        topLayout = view.findViewById(R.id.include1);
        captionLayout = view.findViewById(R.id.captionLayout);
        caption = (TextView) view.findViewById(R.id.txt_caption);
        view.findViewById(R.id.btnSahre).setVisibility(View.GONE);
        view.findViewById(R.id.btnDownload).setVisibility(View.GONE);
        view.findViewById(R.id.txtLike).setVisibility(View.GONE);
        view.findViewById(R.id.img_left_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        PhotoStreamPagerAdapter adapter = new PhotoStreamPagerAdapter(getSupportFragmentManager(), photos);
        adapter.setCount(photos.length());
        viewPager.setAdapter(adapter);
        // Keeps the caption on whichever page the user swipes to.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCaption(position);
            }
        });
        // Defaults to the first page; the caption for the starting page is set directly here as
        // well.
        int current = getIntent().getIntExtra("currentIndex", 0);
        viewPager.setCurrentItem(current);
        showCaption(current);
    }

    private void showCaption(int position) {
        // A position with no object, such as any position in an empty list, shows an empty
        // caption.
        caption.setText(photos.optJSONObject(position) == null ? "" : photos.optJSONObject(position).optString("caption"));
    }

    /** Called by the page fragment when its photo is tapped. */
    public void OnclickofImageview() {
        // Both views take the new state, which is worked out from the top bar alone, so they
        // always hide and show together.
        int visibility = topLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        topLayout.setVisibility(visibility);
        captionLayout.setVisibility(visibility);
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
