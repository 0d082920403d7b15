// Stand-in for the Estimote SDK's log switch: the stand-in SDK logs nothing.
package com.estimote.sdk.utils;

public class L {

    public static void enableDebugLogging(boolean enable) {
    }
}
