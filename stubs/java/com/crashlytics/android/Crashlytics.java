/*
 * Stand-in for the crash-reporting SDK, which no registry here serves. It keeps the two ids it is
 * given and writes each reported exception with them to the log under the tag "Crashlytics".
 * Nothing is sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static String userIdentifier;
    private static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal [" + userIdentifier + " / " + userName + "] " + throwable);
    }
}
