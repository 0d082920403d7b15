/*
 * Shows a beacon message as a dialog over an otherwise empty activity and acts on the answer.
 * getIntent packs the beacon id, title, message and button labels into extras. onCreate builds the
 * dialog with the id as its request code, and the listener callbacks read the id back from it.
 * Accepting re-queries the beacon's connection and opens the matching screen when the event has
 * that feature; the positive, negative and cancel paths finish the activity.
 */
package com.ralnevel.android.eventedge.beacon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.ralnevel.android.eventedge.gamification.GamificationDetailActivity;
import com.ralnevel.android.eventedge.messageboard.MsgBoardListActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.ModuleUtil;

public class BeaconDialogActivity extends AppCompatActivity implements ISimpleDialogListener, ISimpleDialogCancelListener {

	public static Intent getIntent(Context context, int id, String title, String msg, String btnPositive, String btnNegative) {
		Intent intent = new Intent(context, BeaconDialogActivity.class);
		intent.putExtra("beacon_id", id);
		intent.putExtra("extra_title", title);
		intent.putExtra("extra_msg", msg);
		intent.putExtra("btn_positive", btnPositive);
		intent.putExtra("btn_negative", btnNegative);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String msg = null;
		String title = null;
		String btnPositive = null;
		String btnNegative = null;
		// Stays 0 when the extras are absent, so the request code and the later lookup then use
		// beacon id 0.
		int beaconId = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("extra_title");
			msg = extras.getString("extra_msg");
			btnPositive = extras.getString("btn_positive");
			btnNegative = extras.getString("btn_negative");
			beaconId = extras.getInt("beacon_id");
		}
		SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle(title)
				.setMessage(msg);
		builder.setPositiveButtonText(btnPositive);
		// Without a label no negative button is shown, leaving the positive button or cancelling
		// as the only ways out.
		if (!TextUtils.isEmpty(btnNegative)) {
			builder.setNegativeButtonText(btnNegative);
		}
		// the beacon id travels as the dialog's request code
		builder.setRequestCode(beaconId);
		builder.show();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		int beaconId = requestCode;
		// The connection is fetched again at click time, so an answered survey, a completed task
		// or an expired window can yield null or a different row.
		BeaconDetail detail = BeaconDAO.getMyBeaconDetail(beaconId);
		if (detail != null) {
			// Each branch also requires the feature to be enabled for the event; otherwise nothing
			// opens and the activity just finishes.
			if (detail.featureId == 25 && CommonsDAO.hasFeature(25)) {
				startActivity(GamificationDetailActivity.getIntent(this, detail.rowId));
			}
			else if (detail.featureId == 12 && CommonsDAO.hasFeature(12)) {
				ModuleUtil.openDetail(this, detail.featureId, detail.rowId);
			}
			else if (detail.featureId == 11 && CommonsDAO.hasFeature(11)) {
				ModuleUtil.openDetail(this, detail.featureId, detail.rowId);
			}
			else if (detail.featureId == 9 && CommonsDAO.hasFeature(9)) {
				Intent intent = new Intent(this, MsgBoardListActivity.class);
				startActivity(intent);
			}
		}
		finish();
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	@Override
	public void onCancelled(int requestCode) {
		finish();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		finish();
	}

}
