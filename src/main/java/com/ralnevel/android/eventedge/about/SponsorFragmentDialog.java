/*
 * Shows one sponsor in an alert dialog built from the SponsorVO kept in the fragment's arguments.
 * show packs the sponsor into a Bundle and adds the dialog under TAG; onCreateDialog reads it
 * back, hides the logo when there is no image name and fills the three text lines through setLine.
 * Keeping the sponsor in the arguments lets the fragment rebuild the dialog when the activity is
 * recreated.
 */
package com.ralnevel.android.eventedge.about;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.UrlUtil;

/**
 * One sponsor in a dialog: logo, website, phone and e-mail (each a link to its app). Lines
 * without a value are hidden.
 */
public class SponsorFragmentDialog extends DialogFragment {

    public static final String TAG = SponsorFragmentDialog.class.getSimpleName();
    private static final String ARG_SPONSOR = "arg_sponsor";

    public static void show(FragmentActivity activity, SponsorVO sponsorVO) {
        SponsorFragmentDialog dialog = new SponsorFragmentDialog();
        Bundle bundle = new Bundle();
        // This is why SponsorVO is Serializable.
        bundle.putSerializable(ARG_SPONSOR, sponsorVO);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on show having set the arguments; a dialog made any other way has none to read.
        SponsorVO vo = (SponsorVO) getArguments().getSerializable(ARG_SPONSOR);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.screens9a_sponsor_dialog, null);
        NetworkImageView logo = (NetworkImageView) view.findViewById(R.id.img_icon);
        if (TextUtils.isEmpty(vo.getSponsorImage())) {
            logo.setVisibility(View.GONE);
        } else {
            logo.setImageUrl(UrlUtil.EE_BASE_URL + getString(R.string.sponsorsimageurl) + vo.getSponsorImage(),
                    EventEdgeApplication.mImageLoader);
        }
        setLine(view, R.id.txt_website, vo.getSponsorWebsite());
        setLine(view, R.id.txt_phone, vo.getSponsorPhone());
        setLine(view, R.id.txt_email, vo.getSponsorEmail());
        // The OK button has no listener, so pressing it just closes the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(vo.getLabel()).setView(view)
                .setPositiveButton(R.string.alert_btn_ok, null).create();
    }

    private void setLine(View view, int id, String value) {
        TextView textView = (TextView) view.findViewById(id);
        // TextUtils.isEmpty treats null and "" alike, so a sponsor with neither phone value shows
        // no phone line.
        if (TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(value);
        }
    }
}
