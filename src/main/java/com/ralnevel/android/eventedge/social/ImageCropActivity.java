/*
 * Shows an image in a square crop frame and returns the cropped result to the caller. onCreate
 * loads the bitmap named by the IMAGE_PATH extra and wires the save and cancel buttons. Save crops
 * the image, passes it through setAndSaveBitmap, which shrinks it to the upload limits and writes
 * it out, then returns the saved path under "croppedImage" with RESULT_OK. Cancel, from either the
 * layout button or the left action button, returns RESULT_CANCELED.
 */
package com.ralnevel.android.eventedge.social;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.ScalingUtilities;
import com.theartofdev.edmodo.cropper.CropImageView;

public class ImageCropActivity extends BaseActivity implements
		CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

	private static final String TAG = ImageCropActivity.class.getSimpleName();

	/**
	 * Intent extra key under which callers pass the path of the image to crop; onCreate reads it
	 * with getString.
	 */
	public static String IMAGE_PATH = "ImagePath";

	/**
	 * Used for both sides of the ratio, so 10:10 gives a square frame; only the ratio matters, not
	 * the value itself.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

	private View view;
	private CropImageView cropImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.image_crop, getMiddleContent());
		startFlipping();
		setModuleName(R.string.crop_title);
		setLeftActionBtn1Resource(R.attr.cancel, false, true);
		cropImageView = (CropImageView) view
				.findViewById(R.id.cropImageView);
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
				DEFAULT_ASPECT_RATIO_VALUES);

		// Without storage permission the crop cannot be saved, so close the screen
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The activity finishes without calling setResult, so the caller receives Android's
			// default RESULT_CANCELED and no image path.
			finish();
		}
		else {
			String imagePath = getIntent().getExtras().getString(IMAGE_PATH);
			Bitmap bitmap = CommonUtil.getLargeEfficientBitmap(this, imagePath);
			cropImageView.setImageBitmap(bitmap);
			// Locks the frame to the 10:10 ratio set above, so the user can resize the frame but
			// not reshape it.
			cropImageView.setFixedAspectRatio(true);
			view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The crop is taken synchronously on the UI thread, and the result goes
					// straight into setAndSaveBitmap.
					Bitmap bitmap = cropImageView.getCroppedImage();
					String croppedImage = setAndSaveBitmap(bitmap);
					Intent intent = new Intent();
					intent.putExtra("croppedImage", croppedImage);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
		}

	}

	/**
	 * Returns the saved file's path, or null when the crop produced no bitmap. The size check uses
	 * OR, so a crop that exceeds either limit is scaled with ScalingLogic.FIT, while a crop within
	 * both limits is saved unchanged.
	 */
	private String setAndSaveBitmap(Bitmap bitmap) {
		String croppedImage = null;
		if (bitmap != null) {
			int dstWidth = Constants.UploadImage.mDstWidth;
			int dstHeight = Constants.UploadImage.mDstHeight;
			// Downscale images larger than the upload limits before saving
			if (bitmap.getWidth() > dstWidth || bitmap.getHeight() > dstHeight) {
				if (EventEdgeApplication.isInDebug)
					Log.d(TAG, "setAndSaveBitmap:Original Bitmap-->" + bitmap.getWidth() + "-" + bitmap.getHeight());
				// Keeps a handle on the unscaled crop so it can be recycled once the scaled copy
				// exists; recycling it before createScaledBitmap would destroy that call's source.
				Bitmap _bitmap = bitmap;
				bitmap = ScalingUtilities.createScaledBitmap(bitmap, dstWidth, dstHeight, ScalingUtilities.ScalingLogic.FIT);
				if (EventEdgeApplication.isInDebug)
					Log.d(TAG, "setAndSaveBitmap:Scaled   Bitmap-->" + bitmap.getWidth() + "-" + bitmap.getHeight());
				_bitmap.recycle();
			}
			croppedImage = CommonUtil.saveImageInSdCard(bitmap);
		}
		return croppedImage;
	}

	@Override
	public void onRightActionButton1Click() {

	}

	@Override
	public void onLeftActionButton1Click() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onLeftActionButton2Click() {

	}

	@Override
	public void onRightActionButton2Click() {

	}

	/**
	 * Called when image loading is complete initiates from setImageUri(Uri)
	 */
	@Override
	public void onSetImageUriComplete(CropImageView view, Uri uri,
			Exception error) {
	}

	/**
	 * Called when image cropping is complete initiates from getCroppedImageAsync(..)
	 */
	@Override
	public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
	}
}
