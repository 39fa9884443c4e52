/*
 * Static logging front end that writes tagged messages to logcat and to sinks, each sink having
 * its own minimum level. effectiveLevel caches the lowest of the global level and every sink
 * level, and every level check reads it, so a level change must go through recomputeLevel. Each
 * message passes through the synchronized write. write prefixes the caller's tag, splits long text
 * for logcat and hands the whole text to the sinks whose level allows it.
 */
package com.skt.aidev.util;

import android.util.Log;

import com.skt.aidev.app.SktApplication;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application에서 사용할 Log 클래스
 * <p/>
 * SktApplication 에 구현된 getTag()로부터 TAG를 생성한다.
 */
public class Logger {

    /**
     * Starts at Log.ASSERT, so with no sinks, debug through error output stays off until setLevel
     * lowers it.
     */
    static int level = Log.ASSERT;

    private static final CopyOnWriteArrayList<LogSink> sinks = new CopyOnWriteArrayList<LogSink>();
    /**
     * Volatile so that the unsynchronized checks in isLoggable and the log methods see the latest
     * recomputed value.
     */
    private static volatile int effectiveLevel = level;
    private static String cachedTag;

    public interface LogListener {
        public void onLog(int logLevel, String message);
    }

    private static class LogSink {
        private int level;
        private LogListener listener;
    }

    /**
     * For example, level INFO with one sink at DEBUG gives DEBUG, so debug messages then reach
     * logcat too, not only that sink.
     */
    private static void recomputeLevel() {
        int min = level;
        for (LogSink sink : sinks) {
            if (sink.level < min) {
                min = sink.level;
            }
        }
        effectiveLevel = min;
    }

    private static void sendToSinks(int logLevel, String message) {
        for (LogSink sink : sinks) {
            if (sink.level <= logLevel) {
                sink.listener.onLog(logLevel, message);
            }
        }
    }

    public static String getAppTag() {
        // If the application instance is not set yet, the exception is swallowed and the tag stays
        // null, so the lookup is retried on the next call.
        if (cachedTag == null) {
            try {
                cachedTag = SktApplication.getInstance().getTag();
            } catch (Exception e) {
            }
        }
        return cachedTag;
    }

    public static void setLevel(int logLevel) {
        level = logLevel;
        recomputeLevel();
    }

    public static boolean isLoggable(int logLevel) {
        return effectiveLevel <= logLevel;
    }

    public static void debug(String tag, String message) {
        if (effectiveLevel <= Log.DEBUG) {
            write(getAppTag(), tag, message, Log.DEBUG, null, false);
        }
    }

    public static void info(String tag, String message) {
        if (effectiveLevel <= Log.INFO) {
            write(getAppTag(), tag, message, Log.INFO, null, false);
        }
    }

    public static void warn(String tag, String message) {
        if (effectiveLevel <= Log.WARN) {
            write(getAppTag(), tag, message, Log.WARN, null, false);
        }
    }

    public static void error(String tag, String message) {
        if (effectiveLevel <= Log.ERROR) {
            write(getAppTag(), tag, message, Log.ERROR, null, false);
        }
    }

    public static void errorWithException(String tag, String message, Throwable tr) {
        if (effectiveLevel <= Log.ERROR) {
            write(getAppTag(), tag, message, Log.ERROR, tr, false);
        }
    }

    /**
     * Synchronized so that the chunks of one long message are not interleaved with other messages
     * in logcat. Any exception inside is swallowed, so logging never throws to the caller.
     */
    private static synchronized void write(String appTag, String tag, String message,
                                            int level, Throwable tr, boolean force) {
        try {
            if (level < effectiveLevel && !force) return;

            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(tag);
            sb.append("]");
            sb.append(message);

            if (tr != null) {
                sb.append("\n");
                sb.append(Log.getStackTraceString(tr));
            }

            // logcat 한 줄 길이 제한으로 3000자 단위로 나누어 출력한다.
            if (sb.length() > 3000) {
                int len = sb.length();
                int start = 0;
                int end = start + 3000;
                do {
                    if (end >= len) end = len;

                    printToLogcat(appTag, sb.substring(start, end), level);

                    start = end;
                    end = start + 3000;

                } while (start < len);
            } else {
                printToLogcat(appTag, sb.toString(), level);
            }

            // Sinks get the full text unsplit, after all logcat chunks are printed.
            sendToSinks(level, sb.toString());

        } catch (Exception ex) {
        }
    }

    /**
     * A level outside the five handled here, such as ASSERT, prints nothing.
     */
    private static void printToLogcat(String appTag, String message, int level) {
        if (level == Log.DEBUG) {
            Log.d(appTag, message);
        } else if (level == Log.ERROR) {
            Log.e(appTag, message);
        } else if (level == Log.INFO) {
            Log.i(appTag, message);
        } else if (level == Log.VERBOSE) {
            Log.v(appTag, message);
        } else if (level == Log.WARN) {
            Log.w(appTag, message);
        }
    }
}
