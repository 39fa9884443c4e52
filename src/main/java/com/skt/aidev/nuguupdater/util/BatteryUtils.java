/*
 * Reads the last sticky battery broadcast by registering a null receiver, which returns that
 * intent without registering anything. Presence and charge percent are then derived from its
 * extras.
 */
package com.skt.aidev.nuguupdater.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.skt.aidev.nuguupdater.application.NuguApplication;

public class BatteryUtils {

    /**
     * A model with a battery: the sticky battery broadcast reports one present.
     */
    public static boolean isSupportedModel() {
        Intent status = getBatteryStatus();
        return status != null && status.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
    }

    /**
     * Percent charged; 100 when there is no battery.
     */
    public static int getBatteryLevel() {
        Intent status = getBatteryStatus();
        if (status == null || !status.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)) {
            // With no broadcast, or no battery present, the device reads as fully charged.
            return 100;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // The raw level is scaled to percent with integer division, e.g. level 10 on scale 50
        // gives 10 * 100 / 50 = 20.
        return level * 100 / scale;
    }

    private static Intent getBatteryStatus() {
        return NuguApplication.getInstance().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
