/*
 * Base class for the Robolectric tests. It holds the application instance, an optional
 * MockWebServer the app is pointed at through the nuguupdater.api.base.url property, and builders
 * for the server's version-list JSON. Its polling helpers drive the main looper until the app's
 * asynchronous work shows up as broadcasts, alarms or crash-report log entries. startServer must
 * run before appEntry, which embeds the server's URL; the @After hook shuts down whichever server
 * was started.
 */
package com.skt.aidev.nuguupdater;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.skt.aidev.nuguupdater.application.NuguApplication;
import com.skt.aidev.system.SystemServices;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/**
 * The app as the manifest joins it, run by Robolectric; the helpers play the device's host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UpdaterTestSupport {

    /**
     * Robolectric supplies a fresh application for each test, so preferences and shadows start
     * empty.
     */
    protected final NuguApplication app = (NuguApplication) RuntimeEnvironment.getApplication();

    /** The update server, on 127.0.0.1, for the tests that start it. */
    protected MockWebServer server;

    protected void startServer() throws IOException {
        server = new MockWebServer();
        // Port 0 picks a free port, bound to the loopback address only.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The base URL ends in /v1/, so the app's requests arrive as paths like
        // /v1/setting/versions/device.
        System.setProperty("nuguupdater.api.base.url", server.url("/v1/").toString());
    }

    @After
    public void stopServer() throws IOException {
        if (server != null) {
            server.shutdown();
        }
    }

    /** An app as the server lists it; its file is served at /files/. */
    protected String appEntry(String packageName, int versionCode, String notificationYesno, String checksum) {
        // The app name is the last dotted segment and the version name is 1. plus the code, e.g.
        // com.example.weather with code 5 gives appName weather, versionCode "5" (a string),
        // versionName 1.5 and a downloadUrl ending in /files/com.example.weather.apk.
        return String.format("{\"appName\":\"%s\",\"packageName\":\"%s\",\"versionCode\":\"%d\",\"versionName\":\"1.%d\","
                        + "\"notificationYesno\":\"%s\",\"downloadUrl\":\"%s\",\"checksum\":\"%s\"}",
                packageName.substring(packageName.lastIndexOf('.') + 1), packageName, versionCode, versionCode,
                notificationYesno, server.url("/files/" + packageName + ".apk"), checksum);
    }

    protected void enqueueVersions(String... apps) {
        // With no arguments the body is {"deviceAppVersionList":[]}, an empty listing.
        server.enqueue(new MockResponse().setBody("{\"deviceAppVersionList\":[" + String.join(",", apps) + "]}"));
    }

    protected static String sha256(byte[] data) {
        // Lowercase hex, the same form FileHasher produces, so a listed checksum can match a
        // downloaded file.
        return ByteString.of(data).sha256().hex();
    }

    /** Runs the main looper, its clock 100 ms a step, until the condition holds (at most 60 s). */
    protected static void pumpUntil(Callable<Boolean> condition) throws Exception {
        // Up to 600 steps of 100 ms give 60 s of looper time; the 20 ms sleeps add at least 12 s
        // of real time for network and install threads.
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return;
            }
            // idleFor advances the looper clock and runs the tasks that fall due, while the sleep
            // lets background threads make real progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /**
     * Waits for the install result the app broadcasts. Robolectric's package installer accepts a
     * committed session at once, as the device's does.
     */
    protected Intent awaitInstallResult() throws Exception {
        String updated = "nugu.intent.action.startservice.ACTION_NUGU_SERVICE_UPDATED";
        pumpUntil(() -> !broadcasts(updated).isEmpty());
        // The first such broadcast is returned, even if more arrived.
        return broadcasts(updated).get(0);
    }

    /** The check alarm the app has scheduled, or null. */
    protected static ScheduledAlarm checkAlarm() {
        // The check alarm is picked out by the action of its PendingIntent's saved intent; other
        // alarms are ignored.
        for (ScheduledAlarm alarm : shadowOf(SystemServices.getInstance().getAlarmManager()).getScheduledAlarms()) {
            if ("intent.action.nuguupdater.ACTION_UPDATE_CHECK".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The last report that reached the crash-reporting stand-in. */
    protected static String lastCrashReport() {
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("Crashlytics");
        // An empty string when nothing was reported lets contains assertions fail plainly instead
        // of throwing.
        return reports.isEmpty() ? "" : reports.get(reports.size() - 1).msg;
    }

    protected List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
