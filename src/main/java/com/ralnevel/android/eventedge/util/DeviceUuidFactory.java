package com.ralnevel.android.eventedge.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A UUID for this installation: derived from ANDROID_ID when the device has a usable one,
 * otherwise random; kept in its own preference file so it stays the same.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	/** ANDROID_ID that many devices of one old model share. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null) {
			uuid = UUID.fromString(id);
		} else {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			uuid = !TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)
					? UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")))
					: UUID.randomUUID();
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
