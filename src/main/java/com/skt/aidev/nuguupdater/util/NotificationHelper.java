/*
 * Every notification starts from one base builder carrying the theme's small icon, the title and
 * the text, and is posted under a fixed id through the system NotificationManager. Progress
 * notifications are ongoing, so the user can't swipe them away. Plain ones cancel themselves on
 * tap and fire the given PendingIntent.
 */
package com.skt.aidev.nuguupdater.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.skt.aidev.nuguupdater.application.NuguApplication;
import com.skt.aidev.nuguupdater.constant.ThemeResources;

/**
 * Update notifications share one id, so each replaces the one before.
 */
public class NotificationHelper {

    /**
     * Differs from 1001, which the tests show on the foreground service's notification, so the two
     * don't replace each other.
     */
    private static final int NOTIFICATION_ID = 1002;

    public static void showProgressNotification(int max, int progress, boolean indeterminate, String title, String text) {
        // When indeterminate is true, the bar animates and the max and progress values are not
        // shown.
        notify(builder(title, text).setOngoing(true).setProgress(max, progress, indeterminate));
    }

    public static void showNotification(String title, String text, PendingIntent pendingIntent) {
        notify(builder(title, text).setAutoCancel(true).setContentIntent(pendingIntent));
    }

    private static NotificationCompat.Builder builder(String title, String text) {
        return new NotificationCompat.Builder(NuguApplication.getInstance())
                .setSmallIcon(ThemeResources.SMALL_ICON_RES_ID)
                .setContentTitle(title)
                .setContentText(text);
    }

    private static void notify(NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) NuguApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id updates the visible notification in place rather than
        // adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
