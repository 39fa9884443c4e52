/*
 * JUnit serves only as a launcher here. It starts the UpdateServer over the stubs/server-data
 * folder, points the app at it through a system property, launches MainActivity and starts the
 * service from the intent the activity issued. It then sends the device's info broadcast, waits
 * for the install result and prints the toast and every broadcast. Output goes to stdout because
 * ShadowLog is streamed there.
 */
package com.skt.aidev.nuguupdater;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.skt.aidev.nuguupdater.manager.UpdatePreferences;
import com.skt.aidev.nuguupdater.service.UpdateService;

import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

/**
 * The start (not a test): runs the app in Robolectric against the update-server stand-in and plays
 * the device's part. README: mvn -B test -Dtest=DeviceRun
 */
public class DeviceRun extends UpdaterTestSupport {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Port 0 lets the system pick a free port; baseUrl reports the one chosen.
        UpdateServer server = new UpdateServer(Paths.get("stubs/server-data"), 0);
        System.setProperty("nuguupdater.api.base.url", server.baseUrl());
        // What the LFE debug command does: the app's log is printed.
        UpdatePreferences.getInstance().setPrintLogForce(true);

        Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // The service is built from the intent the activity actually started and given start id 1,
        // so it handles the same foreground action.
        Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // The device's main app reports the device.
        app.sendBroadcast(new Intent("intent.action.nuguupdater.ACTION_UPDATE_DEVICE_INFO")
                .putExtra("device_type_code", "NU100")
                .putExtra("device_unique_id", "unique-0001")
                .putExtra("device_update_device_id", "device-0001")
                .putExtra("device_firmware_version", "2.1.0")
                .putExtra("device_receiver_package_name", "com.skt.aidev.nuguhome"));

        // Robolectric's package installer, standing in for the device's, accepts the committed package.
        awaitInstallResult();

        // Every broadcast the app sent during the run is listed with its extras.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + intent.getAction() + " " + intent.getExtras());
        }
        server.stop();
    }
}
