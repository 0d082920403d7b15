// Stand-in for Crashlytics: crash reporting to a remote service that does not exist here; a no-op kit.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
