package com.skt.aidev.nuguupdater.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.skt.aidev.nuguupdater.UpdaterTestSupport;
import com.skt.aidev.nuguupdater.manager.UpdatePreferences;
import com.skt.aidev.util.Logger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DebugCommandServiceTest extends UpdaterTestSupport {

    private final DebugCommandService service = Robolectric.buildService(DebugCommandService.class).create().get();
    private final UpdatePreferences preferences = UpdatePreferences.getInstance();

    /**
     * Runs on the test thread; without the idle() call a toast posted to the main looper would not
     * yet be counted.
     */
    private void command(String path) {
        service.onHandleIntent(new Intent().setData(Uri.parse("nuguupdater://command/" + path)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void printLogCommandsSwitchTheLogOnAndOff() {
        command("LFE");
        assertTrue(preferences.isPrintLogForce());
        assertTrue(Logger.isLoggable(Log.VERBOSE));

        command("LFD");
        assertFalse(preferences.isPrintLogForce());
        assertFalse(Logger.isLoggable(Log.ERROR));
    }

    @Test
    public void accountResetForgetsTheDeviceIdentity() {
        preferences.setDeviceTypeCode("NU100");
        preferences.setDeviceUniqueId("unique-1");
        preferences.setDeviceId("device-1");

        command("PAP");

        assertNull(preferences.getDeviceTypeCode());
        assertNull(preferences.getDeviceUniqueId());
        assertNull(preferences.getDeviceId());
    }

    @Test
    public void targetServerChangesOnlyToAKnownServer() {
        // 9 is not an accepted server index, so TSC/9 must leave the stored 4 untouched and show
        // no toast; the count is checked before TSC/3 because shown toasts accumulate.
        preferences.setTargetServer(4);
        command("TSC/9");
        assertEquals(4, preferences.getTargetServer());
        assertEquals(0, ShadowToast.shownToastCount());

        command("TSC/3");
        assertEquals(3, preferences.getTargetServer());
        assertEquals("Updater Server Changed : STG, Please Reboot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void makeExceptionThrowsOnlyOffProduction() {
        // With target server 4 the first MEF must return normally; after switching to 1 the same
        // command has to throw NullPointerException out of onHandleIntent.
        preferences.setTargetServer(4);
        command("MEF");

        preferences.setTargetServer(1);
        try {
            command("MEF");
            fail("no exception off production");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void sampleLogReachesCrashReporting() {
        command("SLM");
        assertTrue(lastCrashReport().contains("[DebugCommandService] This is the sample log from updater"));
    }

    @Test
    public void intentWithoutDataOrCommandDoesNothing() {
        service.onHandleIntent(new Intent());
        service.onHandleIntent(null);
        command("");
        // An empty string means none of the three inputs (no data, a null intent, an empty command
        // path) logged anything to crash reporting.
        assertEquals("", lastCrashReport());
    }
}
