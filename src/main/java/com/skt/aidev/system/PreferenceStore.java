/*
 * Wraps the default SharedPreferences with an in-memory cache keyed by preference name,
 * synchronous typed writes and a background queue writer. Reads check the cache under lock first
 * and fill it from SharedPreferences on a miss. setValueImmediately updates the cache and commits
 * at once. The constructor starts a thread running QueueRunner, which takes keys from writeQueue,
 * copies each key's cached value into the single editor shared with setValueImmediately, and
 * commits once the queue stays empty after a pause. Only String, Integer, Long and Boolean values,
 * plus null strings, are stored.
 */
package com.skt.aidev.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.skt.aidev.app.SktApplication;
import com.skt.aidev.util.Logger;
import com.skt.aidev.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 1. SharedPreference에 쓰기 위임 2. 쓰기 요청 Queue구현 3. cache.
 */
public class PreferenceStore {

    protected static String TAG = "";

    /**
     * Guards cache, and is held only around single map operations, never across editor calls.
     */
    private final Object lock = new Object();

    /**
     * Holds the last value read or written for each key, including defaults returned for keys that
     * SharedPreferences does not contain.
     */
    private final HashMap<String, Object> cache = new HashMap<String, Object>();

    /**
     * Holds keys whose cached value the runner thread still has to write. The value is read from
     * cache at write time, so a key queued twice writes its latest value twice.
     */
    private final LinkedBlockingQueue<String> writeQueue = new LinkedBlockingQueue<String>();

    private Context context;

    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    /**
     * Runs for the life of the process on the thread started by the constructor, because the loop
     * has no exit.
     */
    private class QueueRunner implements Runnable {
        @Override
        public void run() {
            while (true) {
                synchronized (this) {

                    try {
                        // take blocks until a key arrives, so the thread waits without polling.
                        String key = writeQueue.take();
                        writeToEditor(key);

                    } catch (InterruptedException e) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.errorWithException(TAG, "preference queue runner error", e);
                        }

                    }

                    // The 300 ms pause lets a burst of keys share one commit. A key that arrives
                    // during the pause makes the next check see a non-empty queue, so the loop
                    // takes and writes it first, and the commit runs only after a pass finds the
                    // queue still empty.
                    if(writeQueue.isEmpty()) {
                        SystemClock.sleep(TimeUnit.MILLISECONDS.toMillis(300));
                    }

                    // 작업 간 텀에서 커밋한다.
                    if(writeQueue.isEmpty()) {
                        editor.commit();
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info(TAG, "Preference async commited.");
                        }
                    }
                }
            }
        }

        /**
         * Looks up the key's current cached value and puts it with the matching typed editor call.
         * A value of any other type gets no put.
         */
        private void writeToEditor(String key) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "putPreference["+key+"]");
            }

            Object obj = null;
            synchronized (lock) {
                obj = cache.get(key);
            }

            // Casting null to String is allowed, so a cached null is written through putString.
            if (obj == null || obj instanceof String) {
                String value = (String) obj;
                editor.putString(key, value);
            }
            else if (obj instanceof Integer) {
                int value = (Integer) obj;
                editor.putInt(key, value);
            }
            else if (obj instanceof Long) {
                long value = (Long) obj;
                editor.putLong(key, value);
            }
            else if (obj instanceof Boolean) {
                boolean value = (Boolean) obj;
                editor.putBoolean(key, value);
            }
        }
    }

    public PreferenceStore() {
        context = SktApplication.getInstance().getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        new Thread(new QueueRunner()).start();
    }

    protected void setValueImmediately(String key, Object obj) {

        // A value equal to the cached one returns without touching the editor or committing, once
        // the key is stored (a cached default is not). A key must keep one value type, because the
        // cached value is cast to the new value's type.
        synchronized (lock) {
            // check equal by cache
            if (cache.containsKey(key) && prefs.contains(key)) {
                Object beforeObj = cache.get(key);

                if(obj == null || obj instanceof String){
                    if(ObjectUtil.isEqual(beforeObj, obj)){
                        return;
                    }
                }
                else if (beforeObj != null){
                    if (obj instanceof Integer) {
                        if(((Integer) beforeObj).intValue() == ((Integer) obj).intValue()){
                            return;
                        }
                    }
                    else if (obj instanceof Long) {
                        if(((Long) beforeObj).longValue() == ((Long) obj).longValue()){
                            return;
                        }
                    }
                    else if (obj instanceof Boolean) {
                        if(((Boolean) beforeObj).booleanValue() == ((Boolean) obj).booleanValue()){
                            return;
                        }
                    }
                }
            }
        }

        // Each typed branch updates the cache before writing, so a concurrent reader sees the new
        // value before commit returns. commit writes synchronously on the calling thread.
        if(obj == null || obj instanceof String){
            synchronized (lock) {
                cache.put(key, obj);
            }
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "putPreference["+key+"]");
            }
            String value = (String) obj;
            editor.putString(key, value);
            editor.commit();
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "putPreference commited.");
            }
        }
        else if (obj instanceof Integer) {
            synchronized (lock) {
                cache.put(key, obj);
            }
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "putPreference["+key+"]");
            }
            int value = (Integer) obj;
            editor.putInt(key, value);
            editor.commit();
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "putPreference commited.");
            }
        }
        else if (obj instanceof Long) {
            synchronized (lock) {
                cache.put(key, obj);
            }
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "putPreference["+key+"]");
            }
            long value = (Long) obj;
            editor.putLong(key, value);
            editor.commit();
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "putPreference commited.");
            }
        }
        else if (obj instanceof Boolean) {
            synchronized (lock) {
                cache.put(key, obj);
            }
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "putPreference["+key+"]");
            }
            boolean value = (Boolean) obj;
            editor.putBoolean(key, value);
            editor.commit();
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "putPreference commited.");
            }
        }
        else {
            // Any other type, such as Float, changes neither the cache nor the stored preferences
            // and only logs an error.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "setValueImmediately() ERROR !!.");
            }
        }
    }

    /**
     * A cached entry is returned even when it holds null, and defaultValue is then ignored. On a
     * miss the stored value or defaultValue is cached, so the first default sticks:
     * getString("k","a") on an absent key caches "a", and a later getString("k","b") returns "a".
     */
    protected String getString(String key, String defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                return (String) cache.get(key);
            }
        }
        String value = prefs.getString(key, defaultValue);
        synchronized (lock) {
            cache.put(key, value);
        }
        return value;
    }

    protected int getInt(String key, int defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object value = cache.get(key);
                // Unlike getString, a cached null falls through to SharedPreferences. A cached
                // value of another type fails this cast with a ClassCastException.
                if (value != null) {
                    return (Integer) value;
                }
            }
        }
        // On a miss with nothing stored, the default is cached: getInt("k", 5) followed by
        // getInt("k", 9) returns 5 both times.
        int value = prefs.getInt(key, defaultValue);

        synchronized (lock) {
            cache.put(key, value);
        }

        return value;
    }

    /**
     * Uses the same cache-then-store lookup as getInt, with a cached null also treated as a miss.
     */
    protected long getLong(String key, long defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object value = cache.get(key);
                if (value != null) {
                    return (Long) value;
                }
            }
        }

        long value = prefs.getLong(key, defaultValue);

        synchronized (lock) {
            cache.put(key, value);
        }

        return value;
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        synchronized (lock) {
            if (cache.containsKey(key)) {
                Object value = cache.get(key);
                if (value != null) {
                    return (Boolean) value;
                }
            }
        }

        // As with getInt, a default returned here is cached, so later calls ignore their own
        // default until a value is set.
        boolean value = prefs.getBoolean(key, defaultValue);

        synchronized (lock) {
            cache.put(key, value);
        }

        return value;
    }

    public void logAllPreferences() {
        // 저장된 모든 Preference 값을 별도 Thread에서 로그로 출력한다.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Reads the stored values rather than the cache, on a new thread, so the caller
                // does not wait for the logging.
                Map<String, ?> allPreferences = prefs.getAll();
                for (Map.Entry<String, ?> entry : allPreferences.entrySet()) {
                    Logger.debug("Preference values", entry.getKey() + ": " + entry.getValue().toString());
                }
            }
        }).start();
    }
}
