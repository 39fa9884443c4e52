/*
 * Addresses an outgoing intent to the receiver package that UpdatePreferences holds for the
 * device.
 */
package com.skt.aidev.nuguupdater.util;

import android.content.Intent;
import android.text.TextUtils;

import com.skt.aidev.nuguupdater.manager.UpdatePreferences;

public class IntentHelper {

    /**
     * Targets the receiver package the device reported, when it reported one.
     */
    public static void setPackageFromConfig(Intent intent) {
        String packageName = UpdatePreferences.getInstance().getDeviceReceiverPackageName();
        // When no package is stored, the intent's existing package is left untouched.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
    }
}
