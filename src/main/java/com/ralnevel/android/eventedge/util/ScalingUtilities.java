package com.ralnevel.android.eventedge.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap scaling. FIT keeps the whole image inside the destination size (aspect kept), CROP fills
 * exactly the destination size by cutting the centre out of the source.
 */
public class ScalingUtilities {

	public enum ScalingLogic {
		CROP, FIT
	}

	/**
	 * Decodes a file (subsampled by the largest power of two that keeps enough pixels) and scales
	 * it to the destination size; null when it cannot be decoded.
	 */
	public static Bitmap decodeFromFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		if (options.outWidth > 0 && options.outHeight > 0 && dstWidth > 0 && dstHeight > 0) {
			float srcAspect = (float) options.outWidth / options.outHeight;
			float dstAspect = (float) dstWidth / dstHeight;
			// FIT is bound by the side that overflows most, CROP by the one that overflows least.
			boolean byWidth = (srcAspect > dstAspect) == (scalingLogic == ScalingLogic.FIT);
			int ratio = byWidth ? options.outWidth / dstWidth : options.outHeight / dstHeight;
			while (options.inSampleSize * 2 <= ratio) {
				options.inSampleSize *= 2;
			}
		}
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null) {
			return null;
		}
		Bitmap scaled = createScaledBitmap(decoded, dstWidth, dstHeight, scalingLogic);
		decoded.recycle();
		return scaled;
	}

	/**
	 * Always returns a new bitmap, so the caller may recycle the source.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		int srcWidth = unscaledBitmap.getWidth();
		int srcHeight = unscaledBitmap.getHeight();
		float srcAspect = (float) srcWidth / srcHeight;
		float dstAspect = (float) dstWidth / dstHeight;
		Rect src = new Rect(0, 0, srcWidth, srcHeight);
		Rect dst = new Rect(0, 0, dstWidth, dstHeight);
		if (scalingLogic == ScalingLogic.CROP) {
			if (srcAspect > dstAspect) {
				int width = Math.round(srcHeight * dstAspect);
				src.left = (srcWidth - width) / 2;
				src.right = src.left + width;
			} else {
				int height = Math.round(srcWidth / dstAspect);
				src.top = (srcHeight - height) / 2;
				src.bottom = src.top + height;
			}
		} else if (srcAspect > dstAspect) {
			dst.bottom = Math.max(1, Math.round(dstWidth / srcAspect));
		} else {
			dst.right = Math.max(1, Math.round(dstHeight * srcAspect));
		}
		Bitmap scaled = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
		new Canvas(scaled).drawBitmap(unscaledBitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}
}
