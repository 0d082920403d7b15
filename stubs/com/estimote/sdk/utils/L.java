// Stand-in for the Estimote SDK's log switch.
package com.estimote.sdk.utils;

public class L {
    private static boolean debugLogging;

    public static void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }
}
