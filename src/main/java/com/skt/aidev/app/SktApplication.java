/*
 * Holds the process-wide application object, a main-thread Handler and a list of configuration
 * listeners. onCreate publishes the instance for static access through getInstance, which returns
 * null until then, and onConfigurationChanged passes each configuration change on to every
 * listener in the list.
 */
package com.skt.aidev.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;

import java.util.ArrayList;

public class SktApplication extends Application {

    protected static SktApplication instance = null;

    private static String logTag = "";

    public static SktApplication getInstance() {
        return instance;
    }

    public String getTag() {
        return "";
    }

    private Handler mainHandler = null;

    final Object lock = new Object();

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // onCreate runs on the main thread, so a Handler created here posts to the main looper.
        mainHandler = new Handler();
    }

    public Handler getHandler() {
        if (mainHandler == null) {
            // A Handler created here binds to the looper of whichever thread first calls
            // getHandler, which is the main thread only when it is called from there.
            mainHandler = new Handler();
        }
        return mainHandler;
    }

    /**
     * 설정값이 변경되었을 때 call 되는 이벤트 핸들러.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ArrayList<ConfigChangeListener> listeners;
        synchronized (lock) {
            // The list is copied under lock, so listeners can add or remove entries during a
            // callback without a ConcurrentModificationException, and the callbacks run outside
            // the lock.
            listeners = new ArrayList<>(this.listeners);
        }
        for (ConfigChangeListener listener : listeners) {
            listener.onConfigChanged(newConfig);
        }
    }

    /**
     * 시스템 메모리가 낮아 졌을 때 호출됨.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void release() {

    }

    @Override
    public void onTerminate() {
        // release runs before the platform teardown in super.onTerminate.
        release();
        super.onTerminate();
    }

    ArrayList<ConfigChangeListener> listeners = new ArrayList<ConfigChangeListener>();

    public interface ConfigChangeListener {
        public void onConfigChanged(Configuration newConfig);
    }

}
