/*
 * Stand-in for the crash-reporting SDK's start-up class. The stand-in needs no set-up.
 */
package a.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class c_2 {

    public static void a(Context context, Crashlytics kit) {
    }
}
