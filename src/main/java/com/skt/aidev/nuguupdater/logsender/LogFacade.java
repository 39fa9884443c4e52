/*
 * Every level method funnels into one private log step. That step prints under the prefix given to
 * init and passes a bracketed copy to the current listener. Prefix, enabled flag and listener are
 * static, so the last init, setEnabled or setListener call applies to every caller in the process.
 */
package com.skt.aidev.nuguupdater.logsender;

import android.util.Log;

import com.skt.aidev.util.Logger;

/**
 * OTA log lines: written to the Android log under the prefixed tag while enabled, and handed to
 * the listener whether or not they are written.
 */
public class LogFacade {

    /**
     * Empty until init runs, so tags printed before then carry no prefix.
     */
    private static String tagPrefix = "";
    private static volatile boolean enabled = true;
    private static volatile Logger.LogListener listener;

    public static void init(String prefix, Logger.LogListener logListener) {
        tagPrefix = prefix;
        listener = logListener;
    }

    public static void setEnabled(boolean state) {
        enabled = state;
    }

    public static void setListener(Logger.LogListener logListener) {
        listener = logListener;
    }

    public static void debug(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    private static void log(int level, String tag, String message) {
        if (enabled) {
            Log.println(level, tagPrefix + tag, message);
        }
        // Reading the volatile field once into a local means a concurrent setListener(null) can't
        // null it between the check and the call.
        Logger.LogListener current = listener;
        if (current != null) {
            // The listener gets the bare tag in brackets before the message, e.g. tag Probe and
            // message battery low become [Probe]battery low.
            current.onLog(level, "[" + tag + "]" + message);
        }
    }
}
