/*
 * Describes an app package offered by the version server, parsed by Gson from the response's app
 * list. Its updates are optional, its file type is ".apk", and it asks for notification only when
 * its package is in a fixed list of packages.
 */
package com.skt.aidev.nuguupdater.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.List;

public class DownloadAppModel extends UpdateModel {
    @Expose @Keep private String releaseVersionYesno;
    @Expose @Keep private String minFirmwareVersionNumber;
    @Expose @Keep private String versionName;
    /**
     * Gson builds this model through the no-argument constructor, so this list is filled in before
     * any response fields are applied.
     */
    @Expose @Keep private List<String> TTS_PACKAGES = Arrays.asList(
            "com.skt.aidev.nugustb",
            "com.skt.aidev.nuguspk_110",
            "com.skt.aidev.nuguspk_100",
            "com.skt.aidev.nuguspk_200",
            "com.skt.aidev.nuguspk_300");

    DownloadAppModel() {
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Needs a non-empty package name that exactly matches a list entry; a null or empty name never
     * asks for notification.
     */
    @Override public boolean shouldNotify() { return !TextUtils.isEmpty(getPackageName()) && TTS_PACKAGES.contains(getPackageName()); }
    @Override public boolean isMandatory() { return false; }
    @Override public String getFileExtension() { return ".apk"; }
}
