/*
 * Collects device build, display and carrier details once into a lazily created singleton and logs
 * them at INFO. The holder class delays construction until the first getInstance call. That call
 * reads display metrics from SktApplication and the telephony service from SystemServices, so it
 * must come after SktApplication.onCreate has set its instance. Manufacturer, model and SDK level
 * are static constants read straight from Build, so they are available without the singleton.
 */
package com.skt.aidev.system;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.skt.aidev.app.SktApplication;
import com.skt.aidev.util.Logger;

public class DeviceManager {
    private static String tag = "DeviceManager";

    public static final String manufacturer = Build.MANUFACTURER;
    public static final String model = Build.MODEL;
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private String buildIncremental;
    private String sdkVersion;
    private int densityDpi;
    private int widthPixels;
    private int heightPixels;
    private String carrierName;

    private static class InstanceHolder {
        static final DeviceManager instance = new DeviceManager();
    }
    public static DeviceManager getInstance() {
        return InstanceHolder.instance;
    }

    private DeviceManager() {
        collectDeviceInfo();
    }

    private void collectDeviceInfo() {
        // For example, SDK_INT 28 and RELEASE "9" give "API28__9".
        sdkVersion = "API"+Build.VERSION.SDK_INT+"__"+Build.VERSION.RELEASE;
        buildIncremental = Build.VERSION.INCREMENTAL;

        // Each of the three lookups fetches the display metrics again through the application
        // instance, which must already be set.
        densityDpi = SktApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
        widthPixels = SktApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        heightPixels = SktApplication.getInstance().getResources().getDisplayMetrics().heightPixels;

        // Without a telephony service the carrier name stays null and is logged as "null".
        final TelephonyManager tm = SystemServices.getInstance().getTelephonyManager();
        if(tm != null) {
            carrierName = tm.getNetworkOperatorName();
        }

        Logger.info(tag, "######## MANUFACTURER : " + manufacturer);
        Logger.info(tag, "######## DEVICE MODEL : " + model);
        Logger.info(tag, "######## DEVICE VERSION : " + buildIncremental);

        Logger.info(tag, "######## SDK VERSION : " + sdkVersion);
        Logger.info(tag, "######## DENSITY DPI : " + densityDpi);
        Logger.info(tag, "######## WIDTH PIXEL : " + widthPixels);
        Logger.info(tag, "######## HEIGHT PIXEL : " + heightPixels);
        Logger.info(tag, "######## CARRIER_NAME : " + carrierName);
    }

    public String getModel() {
        return model;
    }
}
