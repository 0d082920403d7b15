package com.ralnevel.android.eventedge.dashboard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.ModuleUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;

import java.util.ArrayList;

/**
 * The dashboard's bottom strip: the banners whose time window holds now, one after another. A tap
 * opens the banner's link in the web view, or else its record (feature_id, raw_id). Without a
 * banner the strip is hidden.
 */
public class BottomBarFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = BottomBarFragment.class.getSimpleName();

    private ViewFlipper flipper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottombar_fragment, container, false);
        flipper = (ViewFlipper) v.findViewById(R.id.bottomBarFlipper);
        flipper.setFlipInterval(3000);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every return to the dashboard, as banners come and go with the time.
        flipper.stopFlipping();
        flipper.removeAllViews();
        ArrayList<BottomBarVO> list = DashBoardDAO.getBottomBarInfo();
        if (list == null) {
            getView().setVisibility(View.GONE);
            return;
        }
        for (BottomBarVO vo : list) {
            NetworkImageView image = new NetworkImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageUrl(UrlUtil.EE_BASE_URL + getString(R.string.bottombar_image_url) + vo.img,
                    EventEdgeApplication.mImageLoader);
            image.setTag(vo);
            image.setOnClickListener(this);
            flipper.addView(image);
        }
        getView().setVisibility(View.VISIBLE);
        if (list.size() > 1)
            flipper.startFlipping();
    }

    @Override
    public void onClick(View v) {
        BottomBarVO vo = (BottomBarVO) v.getTag();
        if (!TextUtils.isEmpty(vo.link))
            startActivity(WebViewActivityNew.getIntent(getActivity(), vo.link, null, true));
        else
            ModuleUtil.openDetail(getActivity(), vo.feature_id, vo.raw_id);
    }
}
