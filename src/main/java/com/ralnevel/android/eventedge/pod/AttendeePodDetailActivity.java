/*
 * Shows one pod attendee's header (picture, name, designation and company) from the serialized
 * PodAttendeeVO in the launching intent. Below the header it hosts a PodDetailsListFragment for
 * that attendee's pod id, which fetches and lists the other members.
 */
package com.ralnevel.android.eventedge.pod;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.RoundedImageView;

/**
 * An attendee ("arg_attendee_detail", a PodAttendeeVO) above the other members of the attendee's
 * pod.
 */
public class AttendeePodDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.pod_detail, getMiddleContent());
        setBackButton();
        // Feature 44 is the pods module, the same id PodListActivity uses, so both screens get the
        // same module title.
        setModuleNameByFeature(44);

        PodDetailsListFragment.PodAttendeeVO vo =
                (PodDetailsListFragment.PodAttendeeVO) getIntent().getSerializableExtra("arg_attendee_detail");
        // The pod_detail layout is shared with PodListActivity, and only this screen turns the
        // attendee header on.
        view.findViewById(R.id.header).setVisibility(View.VISIBLE);
        RoundedImageView picture = (RoundedImageView) view.findViewById(R.id.iv_userPic);
        picture.setDefaultImageResId(R.drawable.default_people);
        // An empty or null picture name passes null, so the view shows the default_people drawable
        // instead of requesting the bare image folder URL.
        picture.setImageUrl(TextUtils.isEmpty(vo.getPicture()) ? null
                : UrlUtil.EE_BASE_URL + getString(R.string.profile_image_path) + vo.getPicture(), EventEdgeApplication.mImageLoader);
        ((TextView) view.findViewById(R.id.txt_name)).setText(vo.getName());
        ((TextView) view.findViewById(R.id.txt_subTitle)).setText(vo.getDesignation());
        ((TextView) view.findViewById(R.id.txt_description)).setText(vo.getCompany());

        // On recreation the fragment manager restores the list fragment it already holds, so
        // adding it only on a fresh start avoids a duplicate fragment and a second fetch.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, PodDetailsListFragment.newInstance(vo.getPodId())).commit();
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
    }

    @Override
    public void onRightActionButton2Click() {
    }
}
