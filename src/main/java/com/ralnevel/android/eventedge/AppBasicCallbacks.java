package com.ralnevel.android.eventedge;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps EventEdgeApplication.isInForeground: true while any activity of the app is started.
 * Counting started activities bridges the moment between two screens.
 */
public class AppBasicCallbacks implements Application.ActivityLifecycleCallbacks {

	private int started;

	@Override
	public void onActivityStarted(Activity activity) {
		started++;
		EventEdgeApplication.isInForeground = true;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		started = Math.max(0, started - 1);
		EventEdgeApplication.isInForeground = started > 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
