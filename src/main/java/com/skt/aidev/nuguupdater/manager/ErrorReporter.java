/*
 * Lazily created singleton that writes a tagged message to the debug log and also records it in
 * Crashlytics as a non-fatal exception whose text reads "[from] msg".
 */
package com.skt.aidev.nuguupdater.manager;

import com.crashlytics.android.Crashlytics;
import com.skt.aidev.util.Logger;

public class ErrorReporter {
    private static class ErrorReporterHolder { static final ErrorReporter instance = new ErrorReporter(); }

    public static ErrorReporter getInstance() {
        return ErrorReporterHolder.instance;
    }

    public void sendLog(String from, String msg) {
        Logger.debug("NuguUpdaterLogSender", "[sendLog] " + from + " " + msg);
        Crashlytics.logException(new NullPointerException(String.format("[%s] %s", from, msg)));
    }
}
