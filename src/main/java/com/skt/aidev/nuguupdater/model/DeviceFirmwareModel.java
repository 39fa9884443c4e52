/*
 * Describes a firmware package offered by the version server. It is always treated as mandatory,
 * uses a fixed app name and a ".zip" file type, and asks for notification only when the server's
 * notification flag is "Y".
 */
package com.skt.aidev.nuguupdater.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;

public class DeviceFirmwareModel extends UpdateModel {
    @Expose @Keep private String releaseVersionYesno;
    @Expose @Keep private String manufacturerName;
    @Expose @Keep private String versionNumber;

    DeviceFirmwareModel() {
    }

    @Override public boolean shouldNotify() { return isNotificationEnabled(); }
    /**
     * Being mandatory makes the version check start this update without comparing version codes,
     * and then stop handling the remaining models.
     */
    @Override public boolean isMandatory() { return true; }
    /**
     * Replaces the app name sent by the server with a constant, so every firmware entry reports
     * the same name.
     */
    @Override public String getAppName() { return "update"; }
    @Override public String getFileExtension() { return ".zip"; }
}
