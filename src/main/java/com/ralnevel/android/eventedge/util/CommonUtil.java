/*
 * Static helpers for the app. They decode, downsample and rotate photos, then save them as JPEG
 * files or Base64 text. They convert "1"/"0" strings to and from values and store login flags,
 * tokens and dates through SharedPreferenceUtil. They run pushed SQL statements and preference
 * values on the application thread pool, build https URLs with doubly Base64-encoded query
 * parameters, and show snackbars, toasts and OK dialogs. The three file writers call
 * verifyDirectoryExist before opening their output file. Every preference setter commits with
 * SharedPreferenceUtil.save after putValue.
 */
package com.ralnevel.android.eventedge.util;

import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Common util methods used by app.
 * 
 */
public class CommonUtil {

	/**
	 * Drawable state sets: the negated attribute in DEFAULT matches any state in which the view is
	 * not pressed.
	 */
	static final int[] PRESSED = {android.R.attr.state_pressed};
	static final int[] DEFAULT = {-android.R.attr.state_pressed};

	/**
	 * Decodes the image with a power-of-two sample size. It then either rotates it upright from
	 * its EXIF orientation or, when no rotation is needed, fits it inside the upload size. Any
	 * failure returns null.
	 */
	public static Bitmap getLargeEfficientBitmap(Context context, String picturePath) {
		Bitmap bitmap = null;
		try {
			ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Bounds-only pass: decodeFile fills outWidth and outHeight without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, o);
			int scale = 1;
			// Doubles the sample size while one more halving still covers the destination in both
			// directions. For 4000x3000 and an 800x600 destination: 2000/1500 pass (scale 2),
			// 1000/750 pass (scale 4), 500 fails, so the decode gives 1000x750.
			while ((o.outWidth / scale / 2) >= Constants.UploadImage.mDstWidth
					&& (o.outHeight / scale / 2) >= Constants.UploadImage.mDstHeight) {
				scale *= 2;
			}
			if (scale > 1) {
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				bitmap = BitmapFactory.decodeFile(picturePath, o2);
			} else {
				bitmap = BitmapFactory.decodeFile(picturePath);
			}
			Matrix matrix = new Matrix();

			// A missing orientation tag falls back to normal, which leaves rotationAngle at 0.
			ExifInterface exif = new ExifInterface(picturePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			int rotationAngle = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotationAngle = 180;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotationAngle = 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotationAngle = 270;
			// A rotated image is only rotated and never fitted to the destination size, so the
			// sample size above is its only reduction.
			if (rotationAngle != 0) {
				matrix.postRotate(rotationAngle);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			} else {
				if (bitmap.getWidth() > Constants.UploadImage.mDstWidth
						|| bitmap.getHeight() > Constants.UploadImage.mDstHeight) {
					Log.d("ImageBitmap", "Original Bitmap-->" + bitmap.getWidth() + "-" + bitmap.getHeight());
					Bitmap unscaledBitmap = bitmap;
					bitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, Constants.UploadImage.mDstWidth,
							Constants.UploadImage.mDstHeight, ScalingUtilities.ScalingLogic.FIT);
					// The original is recycled right after scaling to free its pixel memory; only
					// the returned bitmap may be used afterwards.
					unscaledBitmap.recycle();
					Log.d("ImageBitmap", "Scaled   Bitmap-->" + bitmap.getWidth() + "-" + bitmap.getHeight());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure, after the catch has already chosen the null result.
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Writes a quality-95 JPEG named filename.jpg in the temp folder and returns its absolute
	 * path. It returns null when the stream cannot be opened or compression fails. A file with the
	 * same name is overwritten.
	 */
	public static String saveImageInSdCard(final Bitmap bitmap, final String filename) {
		File sdImageMainDirectory = new File(EventEdgeApplication.tmpFileUrl, filename + ".jpg");
		OutputStream fOutStream = null;
		try {
			verifyDirectoryExist(EventEdgeApplication.tmpFileUrl);
			fOutStream = new FileOutputStream(sdImageMainDirectory);
		} catch (Exception e) {
			return null;
		}
		try {
			// A false result from compress returns null, and the finally block below still closes
			// the stream.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOutStream)) return null;
			fOutStream.flush();
		} catch (Exception e) {
			return null;
		} finally {
			if (fOutStream != null) {
				try {
					fOutStream.close();
				} catch (Exception e) {
				}
			}
		}
		return sdImageMainDirectory.getAbsolutePath();
	}

    public static String downloadImageInSdCard(final Bitmap bitmap, final String filename) {
		// The file is named by the hash code of filename, so any string becomes a flat numeric
		// name; a negative hash gives a name starting with '-'.
		File sdImageMainDirectory = new File(EventEdgeApplication.downloadFileUrl, filename.hashCode() + ".jpg");
		OutputStream fOutStream = null;
		try {
			verifyDirectoryExist(EventEdgeApplication.downloadFileUrl);
			fOutStream = new FileOutputStream(sdImageMainDirectory);
		} catch (Exception e) {
			return null;
		}
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOutStream)) return null;
			fOutStream.flush();
		} catch (Exception e) {
			return null;
		} finally {
			if (fOutStream != null) {
				try {
					fOutStream.close();
				} catch (Exception e) {
				}
			}
		}
		return sdImageMainDirectory.getAbsolutePath();
	}

	public static String saveImageInSdCard(final Bitmap bitmap) {
		// Names the file by the current millisecond, so two saves in the same millisecond write to
		// the same file.
		long timeString = System.currentTimeMillis();
		return saveImageInSdCard(bitmap, String.valueOf(timeString));
	}

	/**
	 * Creates the folder and any missing parents. Errors are swallowed, so callers only see a
	 * failure later, when opening the file throws.
	 */
	public static void verifyDirectoryExist(String file) {
		try {
			File dir = new File(file);
			if (dir.exists() == false) {
				dir.mkdirs();
			}
		} catch (Exception e) {
		}
	}

	/** Copies picked content to a new file in the app's temp folder (screens that read a path); null on failure. */
	public static String copyToTempFile(Context context, Uri uri, String prefix) {
		try {
			verifyDirectoryExist(EventEdgeApplication.tmpFileUrl);
			// The timestamp keeps names unique per call, so repeated copies with the same prefix
			// do not overwrite each other.
			File file = new File(EventEdgeApplication.tmpFileUrl, prefix + System.currentTimeMillis() + ".jpg");
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1 at end of stream; the finally block
				// closes both streams even when a write throws.
				for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			} finally {
				in.close();
				if (out != null) out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isEmailValid(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		}
		Pattern EMAIL_ADDRESS = Pattern.compile("[a-zA-Z0-9\\+\\'\\.\\_\\%\\-\\+]{1,256}" + "\\@"
				+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
		return EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Compresses to a quality-95 JPEG in memory and encodes it with the app's Base64 class; the
	 * bitmap is left for the caller to recycle.
	 */
	public static String getBitmapBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
		byte[] byte_arr = baos.toByteArray();
		String image_str = com.ralnevel.android.eventedge.util.Base64.encodeBytes(byte_arr);
		return image_str;
	}

	/**
	 * Null or empty gives 0; any other non-numeric text throws NumberFormatException to the
	 * caller.
	 */
	public static int toInt(String string) {
		int value = 0;
		if (!TextUtils.isEmpty(string)) {
			value = Integer.parseInt(string);
		}
		return value;
	}

	/**
	 * Only the exact string "1" is true; "true", "0", null and empty are all false.
	 */
	public static boolean toBoolean(String value) {
		if (!TextUtils.isEmpty(value)) {
			return value.equals("1");
		}
		return false;
	}

	public static String toString(boolean value) {
		return value ? "1" : "0";
	}

	/**
	 * Decodes the file, re-encodes it as a quality-95 JPEG and returns Base64 text. An empty path
	 * gives "". An unreadable file also gives "", because decodeFile returns null and the compress
	 * call then throws into the catch.
	 */
	public static String getBitmapInBase64(String filePath) {
		String base64 = "";
		if (TextUtils.isEmpty(filePath)) {
			return base64;
		}
		ByteArrayOutputStream baos = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
			byte[] byte_arr = baos.toByteArray();
			// Recycled here because the bitmap was created in this method and is no longer needed
			// once its bytes are captured.
			bitmap.recycle();
			base64 = com.ralnevel.android.eventedge.util.Base64.encodeBytes(byte_arr);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception ex2) {
				}
			}
		}
		return base64;
	}

	/**
	 * Fits the bitmap inside dstWidth x dstHeight only when it is larger in either direction, and
	 * returns smaller bitmaps unchanged. When it scales, the input is recycled, so callers must
	 * switch to the returned bitmap.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
		try {
			if (bitmap.getWidth() > dstWidth || bitmap.getHeight() > dstHeight) {
				Log.d("ImageBitmap", "Original Bitmap-->" + bitmap.getWidth() + "-" + bitmap.getHeight());
				Bitmap unscaledBitmap = bitmap;
				bitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, dstWidth, dstHeight,
						ScalingUtilities.ScalingLogic.FIT);
				unscaledBitmap.recycle();
				Log.d("ImageBitmap", "Scaled   Bitmap-->" + bitmap.getWidth() + "-" + bitmap.getHeight());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return bitmap;
	}

	public static void parseSqlInjectionPush(JSONArray array) {
		// A null or empty array schedules no task.
		if (array != null && array.length() > 0) {
			EventEdgeApplication.threadPool.execute(new SqlInjectTask(array));
		}
	}

	/**
	 * Stores the key/value pairs of the "data" array of the pushed JSON in the shared preferences.
	 */
	public static void parsePrefernceInjection(final String pushcontent) {
		// Runs on the thread pool. The content must be a JSON object whose "data" array holds
		// objects with "key" and "value". A missing value is stored as "". An entry without "key"
		// throws, which ends the loop before save is called.
		EventEdgeApplication.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (!TextUtils.isEmpty(pushcontent)) {
						JSONArray array = new JSONObject(pushcontent).optJSONArray("data");
						if (array != null && array.length() > 0) {
							int len = array.length();
							for (int i = 0; i < len; ++i) {
								JSONObject jsonObject = array.optJSONObject(i);
								SharedPreferenceUtil.putValue(jsonObject.getString("key"), jsonObject.optString("value"));
							}
							SharedPreferenceUtil.save();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs each array element as one SQL statement, in array order, on the shared database. The
	 * first failing statement stops the rest, and statements already run are not undone.
	 */
	static class SqlInjectTask implements Runnable {

		private JSONArray sql;

		public SqlInjectTask(JSONArray sql) {
			this.sql = sql;
		}

		@Override
		public void run() {
			try {
				SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
				int len = sql.length();
				for (int i = 0; i < len; ++i) {
					db.execSQL(sql.optString(i));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Both values are put first and then committed with a single save.
	 */
	public static void saveLinkedInTokenAndSecret(String token, String secret) {
		SharedPreferenceUtil.putValue(Constants.LinkedIn.KEY_LINKEDIN_TOKEN, token);
		SharedPreferenceUtil.putValue(Constants.LinkedIn.KEY_LINKEDIN_SECRET, secret);
		SharedPreferenceUtil.save();
	}

	public static LinkedInAccessToken getLinkedInAccessToken() {

		// Empty strings stand in for a token or secret that was never saved.
		LinkedInAccessToken accessToken = new LinkedInAccessToken(SharedPreferenceUtil.getString(Constants.LinkedIn.KEY_LINKEDIN_TOKEN, ""), SharedPreferenceUtil.getString(Constants.LinkedIn.KEY_LINKEDIN_SECRET, ""));
		SharedPreferenceUtil.save();
		return accessToken;
	}

	public static boolean isLinkedInLogin() {
		return SharedPreferenceUtil.getBoolean(Constants.LinkedIn.KEY_LINKEDIN_IS_LINKED_LOGIN, false);
	}

	public static void saveIsLinkedInLogin(boolean isLogin) {
		SharedPreferenceUtil.putValue(Constants.LinkedIn.KEY_LINKEDIN_IS_LINKED_LOGIN, isLogin);
		SharedPreferenceUtil.save();
	}

	public static boolean isFlickrLogin() {
		// Literal key; saveIsFlickrLogin must use the same string.
		return SharedPreferenceUtil.getBoolean("flickr_login", false);
	}

	public static void saveIsFlickrLogin(boolean isLogin) {
		SharedPreferenceUtil.putValue("flickr_login", isLogin);
		SharedPreferenceUtil.save();
	}

	public static boolean isFacebookLoggedIn() {
		return SharedPreferenceUtil.getBoolean(Constants.Facebook.KEY_IS_FACEBOOK_LOGIN, false);
	}

	public static void saveIsFacebookLogin(boolean isLogin) {
		SharedPreferenceUtil.putValue(Constants.Facebook.KEY_IS_FACEBOOK_LOGIN, isLogin);
		SharedPreferenceUtil.save();
	}

	/**
	 * Returns a copy of the array without the item at pos.
	 */
	static public JSONArray removeFromJSONArray(JSONArray jarray, int pos) {
		JSONArray Njarray = new JSONArray();
		try {
			// Indices are compared to pos one by one, so [a,b,c] with pos 1 gives [a,c], and an
			// out-of-range pos copies every item.
			for (int i = 0; i < jarray.length(); i++) {
				if (i != pos)
					Njarray.put(jarray.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Njarray;
	}

	public static String getLatestModifiedDateForGeofence() {
		// The all-zero timestamp is returned until saveLatestGeofenceModifiedDate has stored a
		// value.
		String latestModifiedDate = SharedPreferenceUtil.getString("latestModifiedDate", "0000-00-00 00:00:00");
		return latestModifiedDate;

	}

	public static void saveLatestGeofenceModifiedDate(String latestDate) {
		SharedPreferenceUtil.putValue("latestModifiedDate", latestDate);
		SharedPreferenceUtil.save();
	}

	public static Typeface getTypeface(Context context, int fontId) {

		// fontId is a string resource holding the asset path of the font; each call creates a new
		// Typeface.
		return Typeface.createFromAsset(context.getAssets(), context.getString(fontId));

	}

	/**
	 * Forces https, then appends a fixed set of parameters, each Base64-encoded twice. These are
	 * the event id, the profile id with a prefix, the device key when set, the selected language,
	 * and the agenda and feature ids when given.
	 */
	public static String appendEEParams(String url, String agenda_id, String feature_id) {
		url = getSecureUrl(url);
		Uri.Builder builder = new Uri.Builder();
		// The whole url is set as an already-encoded path, so build() prints it unchanged and adds
		// the query after "?". appendQueryParameter percent-encodes each value, so a Base64 '='
		// becomes %3D.
		builder.encodedPath(url);
		String appEventId = EventEdgeApplication.EVENT_ID;
		// The second pass encodes the text of the first result, turned back into bytes, rather
		// than the raw bytes.
		appEventId = Base64.encodeBytes(Base64.encodeBytes(appEventId.getBytes()).getBytes());
		builder.appendQueryParameter("4437cfaca07febc397b36b521305be41", appEventId);
		String naST = "djn34sbc876vgr509x34";
		String ps = EventEdgeApplication.PROFILE_ID;
		// An empty profile id becomes the prefix plus "0", so this parameter is always present.
		ps = (TextUtils.isEmpty(ps)) ? naST + "0" : naST + ps;
		ps = Base64.encodeBytes(Base64.encodeBytes(ps.getBytes()).getBytes());
		builder.appendQueryParameter("83a0eb3f072903a8bf64a340e9e89003", ps);
		if (!TextUtils.isEmpty(EventEdgeApplication.DEVICE_KEY)) {
			ps = Base64.encodeBytes(Base64.encodeBytes(EventEdgeApplication.DEVICE_KEY.getBytes()).getBytes());
			builder.appendQueryParameter("788653b29e72ad1774ae7849658edf6d", ps);
		}
		// String.valueOf turns whatever getSelectedLanguage returns into text before encoding.
		ps = Base64.encodeBytes(Base64.encodeBytes((String.valueOf(LanguagesDAO.getSelectedLanguage(EventEdgeApplication.EVENT_ID)).getBytes())).getBytes());
		builder.appendQueryParameter("78e6dd7a49f5b0cb2106a3a434dd5c86", ps);
		if (!TextUtils.isEmpty(agenda_id)) {
			ps = Base64.encodeBytes(Base64.encodeBytes((agenda_id.getBytes())).getBytes());
			builder.appendQueryParameter("e176d762e7e2fd31fd88e69380ddcec0", ps);
		}
		if (!TextUtils.isEmpty(feature_id)) {
			ps = Base64.encodeBytes(Base64.encodeBytes(feature_id.getBytes()).getBytes());
			builder.appendQueryParameter("86d175dd2cc9d065f45e77d53dfd9f9b", ps);
		}
		return builder.build().toString();
	}

	public static String appendEEParams(String url) {
		return appendEEParams(url, null, null);
	}

	public static String getSecureUrl(String url) {
		if (url != null && !url.startsWith("https://")) {
			if (url.startsWith("http://")) {
				url = url.replaceFirst("http://", "https://");
			} else {
				url = "https://" + url;
			}
		}
		return url;

	}

	/**
	 * Chooses by length. Over 70 characters gives a short toast, 51–70 a plain long snackbar, and
	 * up to 50 a snackbar with a dismiss action whose empty listener relies on the snackbar
	 * closing when its action is tapped.
	 */
	public static void showSnackbar(Context mContext, View view, String message) {
		if (mContext != null && !TextUtils.isEmpty(message)) {
			if (message.length() > 70) {
				showToast(mContext, message);
			} else if (message.length() > 50) {
				Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
			} else {
				Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction(mContext.getString(R.string.alert_btn_dismiss), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();
			}
		}
	}

	/**
	 * No length check; the caller's action text and listener go straight onto the snackbar.
	 */
	public static void showSnackbar(Context mContext, View view, String message, String actionText, View.OnClickListener mOnClickListener) {
		if (mContext != null && !TextUtils.isEmpty(message)) {
			Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction(actionText, mOnClickListener).show();
		}
	}

	/**
	 * Like showSnackbar, but the dismiss action is kept for every length up to 70.
	 */
	public static void showSnackbarDismiss(Context mContext, View view, String message) {
		if (mContext != null && !TextUtils.isEmpty(message)) {
			if (message.length() > 70) {
				showToast(mContext, message);
			} else {
				Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction(mContext.getString(R.string.alert_btn_dismiss), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();
			}
		}
	}

	public static void showOKAlert(Context mContext, int message) {
		showOKAlert(mContext, mContext.getString(message));
	}

	public static void showOKAlert(Context mContext, String message) {
		// A null title makes the full form skip setTitle.
		showOKAlert(mContext, null, message);
	}

	public static void showOKAlert(Context mContext, int title, int message) {
		showOKAlert(mContext, mContext.getString(title), mContext.getString(message));
	}

	public static void showToast(final Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cancelable dialog whose single OK button only closes it; an empty title or message is left
	 * out.
	 */
	public static void showOKAlert(Context mContext, String title, String message) {
		AlertDialog.Builder dailog = new AlertDialog.Builder(mContext).setCancelable(true).setPositiveButton(R.string.alert_btn_ok, null);
		if (!TextUtils.isEmpty(title)) {
			dailog.setTitle(title);
		}
		if (!TextUtils.isEmpty(message)) {
			dailog.setMessage(message);
		}
		dailog.show();
	}

}
