/*
 * Holds the fields shared by firmware and app update entries in a version response. Gson fills
 * these fields directly. Subclasses decide whether the entry is mandatory, whether it asks for
 * notification, and which file extension its download uses.
 */
package com.skt.aidev.nuguupdater.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;

public abstract class UpdateModel {
    @Expose @Keep private String appName;
    @Expose @Keep private String releaseStatus;
    /**
     * Defaults to "Y" when the server leaves it out, because Gson builds subclasses through their
     * no-argument constructors and runs this initializer.
     */
    @Expose @Keep private String notificationYesno = "Y";
    @Expose @Keep private String packageName;
    @Expose @Keep private String versionCode;
    @Expose @Keep private String releaseDescription;
    @Expose @Keep private String downloadUrl;
    @Expose @Keep private String checksum;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    /**
     * Matches case-sensitively, so "y", null and any other value count as disabled.
     */
    public boolean isNotificationEnabled() { return "Y".equals(notificationYesno); }

    /**
     * Each subclass applies its own rule on top of, or in place of, the server's notification
     * flag.
     */
    public abstract boolean shouldNotify();
    public abstract boolean isMandatory();
    public abstract String getFileExtension();
}
