/*
 * Drives the app's broadcast receiver end to end against the MockWebServer. It covers device-info
 * updates, scheduled and version-only checks, manual installs, firmware download and rollback,
 * battery and TTS gating, and alarm scheduling. setUp stores a known device profile and clears
 * every scheduled alarm, so checkAlarm sees only what a test causes. Each test enqueues server
 * responses in the order the app will request them, usually the version list and then a file,
 * sends an intent, and pumps the looper until a broadcast, alarm or report shows the outcome.
 */
package com.skt.aidev.nuguupdater.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.skt.aidev.nuguupdater.UpdaterTestSupport;
import com.skt.aidev.nuguupdater.db.dao.AppListDAO;
import com.skt.aidev.nuguupdater.logsender.LogSender;
import com.skt.aidev.nuguupdater.manager.AppInstallManager;
import com.skt.aidev.nuguupdater.manager.UpdateCheckManager;
import com.skt.aidev.nuguupdater.manager.UpdatePreferences;
import com.skt.aidev.nuguupdater.model.InstalledAppModel;
import com.skt.aidev.nuguupdater.service.UpdateService;
import com.skt.aidev.system.SystemServices;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class UpdaterReceiverTest extends UpdaterTestSupport {

    /**
     * Prefix of the app's own actions; each test appends the action name.
     */
    private static final String ACTION = "intent.action.nuguupdater.";
    /**
     * Broadcast announcing that an update is starting; its absence shows no install began.
     */
    private static final String UPDATE_START = "nugu.intent.action.startservice.ACTION_NUGU_SERVICE_UPDATE_START";
    private static final String VERSION = "nugu.intent.action.startservice.ACTION_NUGU_SERVICE_VERSION";
    private static final String RECEIVER_PACKAGE = "com.skt.aidev.nuguhome";
    /**
     * APK contents served for downloads; listings advertise their SHA-256 when the download should
     * verify.
     */
    private static final byte[] APK = "weather 1.5".getBytes(StandardCharsets.UTF_8);

    private final UpdatePreferences preferences = UpdatePreferences.getInstance();

    @Before
    public void setUp() throws Exception {
        startServer();
        preferences.setDeviceTypeCode("NU100");
        preferences.setDeviceUniqueId("unique-1");
        preferences.setDeviceId("device-1");
        preferences.setFirmwareVersion("2.0.0");
        preferences.setDeviceReceiverPackageName(RECEIVER_PACKAGE);
        // No check time, so scheduling falls back to the period unless a test sets one.
        preferences.setUpdateCheckTime("");
        preferences.setUpdateCheckWifi(false);
        // A zero threshold keeps battery out of the way except where a test raises it.
        preferences.setUpdateBatteryLevel(0);
        AlarmManager alarmManager = SystemServices.getInstance().getAlarmManager();
        // Alarms left from earlier work are cancelled so each test starts without a check alarm.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
    }

    private void send(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        // The receiver runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the package with the shadow PackageManager at this version code, so the app sees
     * it as installed.
     */
    private void installed(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Every field differs from setUp's profile, so the stored values prove the broadcast wrote
     * them; 7200000 ms is a 2-hour period.
     */
    private Intent deviceInfo(String firmwareVersion, boolean wifiOnly) {
        return new Intent(ACTION + "ACTION_UPDATE_DEVICE_INFO")
                .putExtra("device_type_code", "NU200")
                .putExtra("device_unique_id", "unique-7")
                .putExtra("device_update_device_id", "device-7")
                .putExtra("device_firmware_version", firmwareVersion)
                .putExtra("device_update_check_period", 7200000L)
                .putExtra("device_update_battery_level", 30)
                .putExtra("device_update_check_wifi", wifiOnly)
                .putExtra("device_update_check_time", "04:00")
                .putExtra("device_receiver_package_name", RECEIVER_PACKAGE);
    }

    @Test
    public void deviceInfoStoresSettingsRefreshesLogSenderChecksAndPassesIds() throws Exception {
        // An empty listing answers the check that the device info triggers.
        enqueueVersions();
        send(deviceInfo("2.0.0", true));

        // The check posts the new unique id, so the new profile is used at once, not only on the
        // next check.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue(request.getBody().readUtf8().contains("\"deviceUniqueId\":\"unique-7\""));
        assertEquals("NU200", preferences.getDeviceTypeCode());
        assertEquals("device-7", preferences.getDeviceId());
        assertEquals(7200000L, preferences.getUpdateCheckPeriod());
        assertEquals(30, preferences.getUpdateBatteryLevel());
        assertTrue(preferences.isUpdateCheckWifi());
        assertEquals("04:00", preferences.getUpdateCheckTime());
        assertEquals(RECEIVER_PACKAGE, preferences.getDeviceReceiverPackageName());

        // Both the bracketed header and LogSender's own id line show unique-7 and device-7, so the
        // receiver refreshed LogSender.
        LogSender.getInstance().logError(LogSender.ErrorCode.ERROR_OTA_FAIL, null);
        String report = lastCrashReport();
        assertTrue(report.contains("[unique-7 / device-7]"));
        assertTrue(report.contains("deviceUniqueId=unique-7 deviceId=device-7"));
    }

    @Test
    public void firmwareRollsBackOnlyWhenTheReportedVersionDidNotChange() throws Exception {
        // A pending firmware update: new-sum is applied and old-sum is kept for rollback.
        preferences.setFirmwareUpdated(true);
        preferences.setUpdateFirmwareChecksum("new-sum");
        preferences.setRollbackFirmwareChecksum("old-sum");
        enqueueVersions();
        // The reported version is still 2.0.0, as stored in setUp, so the update is taken as
        // failed: the checksum reverts to old-sum and the flag clears.
        send(deviceInfo("2.0.0", false));
        assertEquals("old-sum", preferences.getUpdateFirmwareChecksum());
        assertFalse(preferences.isFirmwareUpdated());

        preferences.setFirmwareUpdated(true);
        preferences.setUpdateFirmwareChecksum("new-sum");
        enqueueVersions();
        // The version moved to 2.1.0, so new-sum is kept and only the flag clears.
        send(deviceInfo("2.1.0", false));
        assertEquals("new-sum", preferences.getUpdateFirmwareChecksum());
        assertFalse(preferences.isFirmwareUpdated());
    }

    @Test
    public void updateCheckInstallsANewerAppAndReportsSuccess() throws Exception {
        // Known to the local list but not installed, so it is reported with versionCode "0".
        AppListDAO.insertApp("com.example.known");
        enqueueVersions(appEntry("com.example.weather", 5, "N", sha256(APK)));
        // Second response: the APK the download requests.
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(APK)));

        send(new Intent(ACTION + "ACTION_UPDATE_CHECK"));
        Intent result = awaitInstallResult();
        // Exactly one ACTION_INSTALL_COMPLETE broadcast shows the install went through a session
        // commit.
        assertEquals("committed through a session", 1, broadcasts("ACTION_INSTALL_COMPLETE").size());

        // The first request is the version query.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /v1/setting/versions/device HTTP/1.1", request.getRequestLine());
        String body = request.getBody().readUtf8();
        // The body carries setUp's stored profile, since this check came from an alarm-style
        // intent without extras.
        assertTrue(body.contains("\"deviceTypeCode\":\"NU100\",\"deviceUniqueId\":\"unique-1\",\"deviceFirmwareVersion\":{\"versionNumber\":\"2.0.0\"}"));
        assertTrue(body.contains("{\"packageName\":\"com.example.known\",\"versionCode\":\"0\"}"));
        // The second request fetches the listed file.
        assertEquals("/files/com.example.weather.apk", server.takeRequest().getPath());
        assertEquals("success", result.getStringExtra("updated_result"));
        assertEquals("com.example.weather", result.getStringExtra("update_package"));
        // The result is addressed to the stored receiver package.
        assertEquals(RECEIVER_PACKAGE, result.getPackage());
    }

    @Test
    public void checksumMismatchFailsAndReportsTheErrorWithTheDeviceIds() throws Exception {
        // The advertised checksum is of other bytes, so the downloaded APK fails verification.
        enqueueVersions(appEntry("com.example.weather", 5, "N", sha256("other".getBytes(StandardCharsets.UTF_8))));
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(APK)));

        // Here the device info triggers the check, so reports carry its ids, unique-7 and
        // device-7.
        send(deviceInfo("2.0.0", false));

        assertEquals("fail", awaitInstallResult().getStringExtra("updated_result"));
        // No session was committed after the checksum failed.
        assertTrue(broadcasts("ACTION_INSTALL_COMPLETE").isEmpty());
        String report = lastCrashReport();
        assertTrue(report.contains("[unique-7 / device-7]"));
        assertTrue(report.contains("ERROR_OTA_FAIL deviceUniqueId=unique-7 deviceId=device-7"));
        // The report names the step and the result code, FILE_CHECKSUM with
        // ERROR_INVALID_CHECKSUM.
        assertTrue(report.contains("FILE_CHECKSUM / ERROR_INVALID_CHECKSUM"));
    }

    @Test
    public void firmwareWithANewChecksumIsCopiedAndAnnounced() throws Exception {
        byte[] firmware = "firmware 2.1.0".getBytes(StandardCharsets.UTF_8);
        preferences.setUpdateFirmwareChecksum("old-sum");
        // The listing holds one app and firmware whose checksum differs from the stored old-sum,
        // which makes the firmware new.
        server.enqueue(new MockResponse().setBody("{\"deviceAppVersionList\":[" + appEntry("com.example.weather", 5, "N", "")
                + "],\"deviceFirmwareVersion\":{\"versionNumber\":\"2.1.0\",\"notificationYesno\":\"N\",\"downloadUrl\":\""
                + server.url("/files/update.zip") + "\",\"checksum\":\"" + sha256(firmware) + "\"}}"));
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(firmware)));

        send(new Intent(ACTION + "ACTION_UPDATE_CHECK"));
        // Firmware completion is announced by its own broadcast, not by an install result.
        pumpUntil(() -> !broadcasts(ACTION + "ACTION_NUGU_FIRMWARE_DOWNLOAD_COMPLETE").isEmpty());

        // The downloaded firmware is copied to update.zip in the data directory.
        assertEquals("firmware 2.1.0", Files.readString(new File(Environment.getDataDirectory(), "update.zip").toPath()));
        // The previous checksum becomes the rollback value, the new one is stored and the update
        // flag is set.
        assertEquals("old-sum", preferences.getRollbackFirmwareChecksum());
        assertEquals(sha256(firmware), preferences.getUpdateFirmwareChecksum());
        assertTrue(preferences.isFirmwareUpdated());
        // Only two requests, the listing and the firmware: the listed app is not fetched in the
        // same run.
        assertEquals("the firmware comes first and alone", 2, server.getRequestCount());
    }

    @Test
    public void appThatIsNotNewerAndTheCurrentFirmwareAreOnlyRecorded() throws Exception {
        // Installed at 5 and listed at 5, so the app is not newer.
        installed("com.example.clock", 5);
        // The listing's firmware checksum matches this, so no firmware is fetched.
        preferences.setUpdateFirmwareChecksum("same-sum");
        server.enqueue(new MockResponse().setBody("{\"deviceAppVersionList\":[" + appEntry("com.example.clock", 5, "N", "")
                + "],\"deviceFirmwareVersion\":{\"versionNumber\":\"2.0.0\",\"checksum\":\"same-sum\"}}"));

        send(new Intent(ACTION + "ACTION_UPDATE_CHECK"));
        pumpUntil(() -> checkAlarm() != null);
        // Idling AppInstallManager's looper lets its recording work finish before the list is
        // read.
        shadowOf(AppInstallManager.getInstance().getLooper()).idle();

        boolean recorded = false;
        for (InstalledAppModel model : AppListDAO.getAllApps()) {
            // Gson's JSON of the stored model, with the version code stored as the string "5".
            recorded |= new Gson().toJson(model).equals("{\"packageName\":\"com.example.clock\",\"versionCode\":\"5\"}");
        }
        assertTrue(recorded);
        assertTrue(broadcasts(UPDATE_START).isEmpty());
        // Only the listing was requested; neither the app nor the firmware was downloaded.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void nextCheckIsAtTheCheckTimeOrAfterThePeriod() throws Exception {
        SimpleDateFormat hourMinute = new SimpleDateFormat("HH:mm");
        // A time one minute past, so its next occurrence falls tomorrow.
        String passed = hourMinute.format(new Date(System.currentTimeMillis() - 60000));
        preferences.setUpdateCheckTime(passed);
        enqueueVersions();
        send(new Intent(ACTION + "ACTION_UPDATE_CHECK"));
        pumpUntil(() -> checkAlarm() != null);

        long trigger = checkAlarm().triggerAtTime;
        long now = System.currentTimeMillis();
        assertEquals(passed, hourMinute.format(new Date(trigger)));
        // The trigger lands on that hour and minute, after now and at most 24 hours ahead.
        assertTrue(trigger > now && trigger <= now + 24 * 3600000L);

        // With no check time, a 2-hour period should put the trigger about 2 hours out.
        preferences.setUpdateCheckTime("");
        preferences.setUpdateCheckPeriod(7200000L);
        enqueueVersions();
        send(new Intent(ACTION + "ACTION_UPDATE_CHECK"));
        // Waits until the alarm is rescheduled away from the earlier trigger.
        pumpUntil(() -> checkAlarm().triggerAtTime != trigger);

        // Allows a minute of drift between scheduling and this read.
        assertEquals(System.currentTimeMillis() + 7200000L, checkAlarm().triggerAtTime, 60000);
        // Rescheduling replaced the earlier alarm instead of adding one.
        assertEquals(1, shadowOf(SystemServices.getInstance().getAlarmManager()).getScheduledAlarms().size());

        // An unparsable time falls back to the period. A 1-hour period gives a trigger under now +
        // 1.5 h (5400000 ms), which the earlier 2-hour trigger is not, so the wait ends only once
        // the new alarm is set.
        preferences.setUpdateCheckTime("4 o'clock");
        preferences.setUpdateCheckPeriod(3600000L);
        enqueueVersions();
        send(new Intent(ACTION + "ACTION_UPDATE_CHECK"));
        pumpUntil(() -> checkAlarm().triggerAtTime < System.currentTimeMillis() + 5400000L);
    }

    @Test
    public void serverErrorStillSchedulesTheNextCheckAndIsReported() throws Exception {
        // A 500 answer to the version query.
        server.enqueue(new MockResponse().setResponseCode(500));

        send(new Intent(ACTION + "ACTION_UPDATE_CHECK"));
        pumpUntil(() -> checkAlarm() != null);

        // The failure is reported as INFO_PARSING with ERROR_UNKNOWN, and the alarm above shows
        // scheduling still happened.
        assertTrue(lastCrashReport().contains("INFO_PARSING / ERROR_UNKNOWN"));
    }

    @Test
    public void versionCheckBroadcastsNewerAppsKeepsThemAndStartsTheService() throws Exception {
        installed("com.example.clock", 5);
        // Weather is listed twice, at 5 and 7, and clock at its installed version.
        enqueueVersions(appEntry("com.example.weather", 5, "N", ""), appEntry("com.example.clock", 5, "N", ""),
                appEntry("com.example.weather", 7, "N", ""));

        send(new Intent(ACTION + "ACTION_UPDATE_VERSION_CHECK")
                .putExtra("device_type_code", "NU100")
                .putExtra("device_unique_id", "unique-1")
                .putExtra("device_firmware_version", "2.0.0"));
        pumpUntil(() -> !broadcasts(VERSION).isEmpty());

        List<Intent> versions = broadcasts(VERSION);
        // One broadcast, for weather only; clock is not newer.
        assertEquals(1, versions.size());
        // 1.7 is the version name appEntry derives from code 7.
        assertEquals("the higher of two listings", "1.7", versions.get(0).getStringExtra("update_version"));
        assertEquals("com.example.weather", versions.get(0).getStringExtra("update_package"));
        // Only the newer app's model is kept for a later manual install.
        assertNotNull(UpdateCheckManager.getInstance().getAppModel("com.example.weather"));
        assertNull(UpdateCheckManager.getInstance().getAppModel("com.example.clock"));
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Keeps the server's model through a version check, then asks for its manual install. */
    private void installKeptModel(MockResponse file) throws Exception {
        enqueueVersions(appEntry("com.example.weather", 5, "N", sha256(APK)));
        server.enqueue(file);
        // The version check carries only a unique id.
        send(new Intent(ACTION + "ACTION_UPDATE_VERSION_CHECK").putExtra("device_unique_id", "unique-1"));
        pumpUntil(() -> !broadcasts(VERSION).isEmpty());

        send(new Intent(ACTION + "ACTION_UPDATE_INSTALL").putExtra("update_package", "com.example.weather"));
    }

    /**
     * The latest notification posted; its title is the app name appEntry derived from the package.
     */
    private CharSequence lastNotificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        Notification last = notifications.get(notifications.size() - 1);
        assertEquals("weather", last.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return last.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void manualInstallOfAKeptModelNotifiesAndInstalls() throws Exception {
        installKeptModel(new MockResponse().setBody(new okio.Buffer().write(APK)));
        assertEquals("success", awaitInstallResult().getStringExtra("updated_result"));
        assertEquals("Update installed", lastNotificationText());
    }

    @Test
    public void failedManualDownloadNotifiesAndReportsFailure() throws Exception {
        installKeptModel(new MockResponse().setResponseCode(404));
        assertEquals("fail", awaitInstallResult().getStringExtra("updated_result"));
        assertEquals("Update failed", lastNotificationText());
        // The 404 surfaces in the report as the download step with an IOException naming the HTTP
        // status.
        assertTrue(lastCrashReport().contains("FILE_DOWNLOAD / ERROR_UNKNOWN, java.io.IOException: download fail : HTTP 404"));
    }

    @Test
    public void autoUpdateWaitsForEnoughBattery() throws Exception {
        // Its download folder is fixed when it is first used, before the device reports a battery.
        AppInstallManager.getInstance();
        // Level 10 on scale 50 reads as 10 * 100 / 50 = 20 percent through BatteryUtils, below the
        // threshold of 30 set next.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 50));
        preferences.setUpdateBatteryLevel(30);
        enqueueVersions(appEntry("com.example.weather", 5, "N", sha256(APK)));

        send(new Intent(ACTION + "ACTION_UPDATE_CHECK"));
        pumpUntil(() -> checkAlarm() != null);
        // Idling the install manager's looper lets any queued update work run before the check
        // below.
        shadowOf(AppInstallManager.getInstance().getLooper()).idle();

        // No update started, because the battery is under the threshold.
        assertTrue(broadcasts(UPDATE_START).isEmpty());
    }

    @Test
    public void manualInstallOfAnUnknownPackageRunsAnUpdateCheck() throws Exception {
        enqueueVersions();
        // No model is kept for this package, so the install request turns into a full update
        // check.
        send(new Intent(ACTION + "ACTION_UPDATE_INSTALL").putExtra("update_package", "com.example.unknown"));

        assertEquals("/v1/setting/versions/device", server.takeRequest(10, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void ttsPackageDownloadWaitsForTtsCompleted() throws Exception {
        // A package with notification Y, which this test treats as waiting for TTS.
        enqueueVersions(appEntry("com.skt.aidev.nuguspk_100", 5, "Y", sha256(APK)));
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(APK)));

        send(new Intent(ACTION + "ACTION_UPDATE_CHECK"));
        pumpUntil(() -> !broadcasts(UPDATE_START).isEmpty());
        // A real second for a download to start; a count still at 1 shows it waited.
        Thread.sleep(1000);
        assertEquals(1, server.getRequestCount());

        // The TTS-completed broadcast releases the held download and install.
        send(new Intent(ACTION + "ACTION_UPDATE_TTS_COMPLETED"));
        assertEquals("success", awaitInstallResult().getStringExtra("updated_result"));
    }
}
