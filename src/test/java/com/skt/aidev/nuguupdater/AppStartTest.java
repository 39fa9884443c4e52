/*
 * Robolectric checks of what the app does as it comes up: logging and crash-report setup driven by
 * UpdatePreferences, the launcher and boot paths into UpdateService, the library screen, and the
 * foreground notification with its tap and restart handling. A last check covers device info
 * logging. The app instance, the crash-report reader and the check-alarm lookup come from
 * UpdaterTestSupport.
 */
package com.skt.aidev.nuguupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.skt.aidev.nuguupdater.constant.ThemeResources;
import com.skt.aidev.nuguupdater.logsender.LogFacade;
import com.skt.aidev.nuguupdater.logsender.LogSender;
import com.skt.aidev.nuguupdater.manager.UpdatePreferences;
import com.skt.aidev.nuguupdater.service.UpdateService;
import com.skt.aidev.system.DeviceManager;
import com.skt.aidev.updaterlib.ResourceIds;
import com.skt.aidev.util.Logger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends UpdaterTestSupport {

    /**
     * The action both the launcher and the boot receiver use to start UpdateService in the
     * foreground.
     */
    private static final String START = "intent.action.nuguupdater.ACTION_START_UPDATER_FOREGROUND";

    @Test
    public void appStartSetsUpLoggingCrashReportingAndLogSender() {
        // Production, the build's default: no local OTA log, but LogSender keeps the lines.
        LogFacade.warn("Probe", "battery low");
        // The tag is LogFacade's prefix plus Probe; no entry means local OTA logging is off in
        // this configuration.
        assertTrue(ShadowLog.getLogsForTag("ATV_BFX_AT100_Probe").isEmpty());
        LogSender.getInstance().logError(LogSender.ErrorCode.ERROR_OTA_FAIL, null);
        // Even unprinted lines reach LogSender's listener, so the report carries the bracketed
        // line.
        assertTrue(lastCrashReport().contains("[Probe]battery low"));

        UpdatePreferences preferences = UpdatePreferences.getInstance();
        // These settings are stored before onCreate runs a second time, so the assertions after it
        // show what onCreate does with them.
        preferences.setTargetServer(3);
        preferences.setDeviceUniqueId("unique-1");
        preferences.setDeviceId("device-1");
        preferences.setPrintLogForce(true);
        // Logger is first silenced completely, so the VERBOSE check below proves onCreate lowered
        // the level.
        Logger.setLevel(Log.ASSERT);
        app.onCreate();

        assertTrue(Logger.isLoggable(Log.VERBOSE));
        LogFacade.warn("Probe", "battery low");
        // Exactly one entry: the earlier warn was not printed, and this one is.
        assertEquals(1, ShadowLog.getLogsForTag("ATV_BFX_AT100_Probe").size());
        LogSender.getInstance().logError(LogSender.ErrorCode.ERROR_OTA_FAIL, null);
        // The report header now holds the ids stored above, in the form [unique-1 / device-1].
        assertTrue(lastCrashReport().contains("[unique-1 / device-1]"));
    }

    @Test
    public void launcherStartsTheServiceInTheForegroundToastsTheServerAndFinishes() {
        // setup runs the activity through create, start and resume, which is where it starts the
        // service and finishes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        assertEquals(START, started.getAction());
        // No target server is stored in this test, so the toast names the default one.
        assertEquals("Updater Server : PRD", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void libraryScreenShowsItsLayout() {
        com.skt.aidev.updaterlib.MainActivity activity =
                Robolectric.buildActivity(com.skt.aidev.updaterlib.MainActivity.class).setup().get();

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        assertEquals("activity_main", app.getResources().getResourceEntryName(ResourceIds.Layout.activity_main));
    }

    @Test
    public void bootStartsTheServiceInTheForeground() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        assertEquals(START, started.getAction());
    }

    @Test
    public void foregroundServiceShowsItsNotificationStopsOnTapAndSchedulesAfterRestart() {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // Start id 1 with the foreground action; later calls use 2 and 3 so each is a distinct
        // start.
        service.onStartCommand(new Intent(START, null, app, UpdateService.class), 0, 1);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(ThemeResources.SMALL_ICON_RES_ID, notification.icon);
        assertEquals("ic_updater", app.getResources().getResourceEntryName(notification.icon));
        // The title is the package name and the text the version name.
        assertEquals("com.skt.aidev.nuguupdater", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("1.0.14", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.start_service_ticker), notification.tickerText.toString());

        // The PendingIntent's saved intent is what a tap on the notification would deliver;
        // sending it back must stop the foreground state.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        service.onStartCommand(tap, 0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());

        // A null intent is what the system passes when it restarts a sticky service; the service
        // must still schedule the check alarm.
        service.onStartCommand(null, 0, 3);
        assertNotNull(checkAlarm());
    }

    @Test
    public void deviceManagerCollectsAndLogsTheDevice() {
        // VERBOSE lets DeviceManager's log output reach ShadowLog so it can be searched.
        Logger.setLevel(Log.VERBOSE);

        assertEquals(Build.MODEL, DeviceManager.getInstance().getModel());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.skt.aidev.nuguupdater")) {
            // The |= keeps the flag true once any entry matches.
            logged |= item.msg.contains("SDK VERSION : API" + Build.VERSION.SDK_INT + "__");
        }
        assertTrue(logged);
    }
}
