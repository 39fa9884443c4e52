package a.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the crash-reporting SDK's start-up class. The stand-in needs no set-up.
 */
public class c_2 {

    public static void a(Context context, Crashlytics kit) {
    }
}
