/*
 * init builds the single instance, captures the device ids from UpdatePreferences and exposes a
 * listener that records each line it is handed in a bounded queue. logError builds one report from
 * the error code, those ids, an optional message and the queued lines, and hands it to
 * ErrorReporter. init must run before getListener or getInstance is used, and refreshDeviceInfo
 * must be called again whenever the stored ids change, because the ids are copied rather than read
 * at report time.
 */
package com.skt.aidev.nuguupdater.logsender;

import android.content.Context;

import com.skt.aidev.nuguupdater.manager.ErrorReporter;
import com.skt.aidev.nuguupdater.manager.UpdatePreferences;
import com.skt.aidev.util.Logger;

import java.util.ArrayDeque;

/**
 * Keeps the device ids and the recent OTA log lines, and reports errors with both.
 */
public class LogSender {

    public enum ErrorCode {
        ERROR_OTA_FAIL,
    }

    /**
     * Upper bound on kept lines; older ones are dropped first.
     */
    private static final int MAX_LINES = 30;

    private static boolean enabled = true;

    private static LogSender instance;

    private final ArrayDeque<String> recentLines = new ArrayDeque<>();

    private String deviceUniqueId;
    private String deviceId;

    private final Logger.LogListener listener = new Logger.LogListener() {
        @Override
        public void onLog(int logLevel, String message) {
            // Adding here and iterating in logError both lock recentLines, so a line arriving
            // during a report can't disturb the iteration.
            synchronized (recentLines) {
                // At capacity the oldest line is evicted before the new one is added, so the 31st
                // line pushes out the 1st and the size stays at 30.
                if (recentLines.size() == MAX_LINES) {
                    recentLines.removeFirst();
                }
                recentLines.addLast(message);
            }
        }
    };

    public static boolean isEnabled() {
        return enabled;
    }

    public static void init(Context context) {
        instance = new LogSender();
        // The ids are read once here; later changes in UpdatePreferences reach reports only after
        // another refreshDeviceInfo.
        instance.refreshDeviceInfo();
    }

    public static Logger.LogListener getListener() {
        return instance.listener;
    }

    public static LogSender getInstance() {
        return instance;
    }

    public void refreshDeviceInfo() {
        deviceUniqueId = UpdatePreferences.getInstance().getDeviceUniqueId();
        deviceId = UpdatePreferences.getInstance().getDeviceId();
    }

    public void logError(ErrorCode errorCode, String message) {
        StringBuilder sb = new StringBuilder();
        // The header reads e.g. ERROR_OTA_FAIL deviceUniqueId=unique-7 deviceId=device-7, then the
        // message if given, then each kept line on its own line, oldest first.
        sb.append(errorCode).append(" deviceUniqueId=").append(deviceUniqueId)
                .append(" deviceId=").append(deviceId);
        if (message != null) {
            sb.append(' ').append(message);
        }
        synchronized (recentLines) {
            for (String line : recentLines) {
                sb.append('\n').append(line);
            }
        }
        ErrorReporter.getInstance().sendLog("LogSender", sb.toString());
    }
}
