/*
 * Stand-in for the crash-reporting SDK's start-up class. The stand-in needs no set-up.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    /**
     * Ignores both arguments and starts no kit.
     */
    public static void with(Context context, Crashlytics kit) {
    }
}
