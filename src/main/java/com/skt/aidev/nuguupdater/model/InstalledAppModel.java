/*
 * Holds one installed package and its version code, as sent in the device version request.
 */
package com.skt.aidev.nuguupdater.model;

import android.database.Cursor;
import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.skt.aidev.nuguupdater.manager.AppInstallManager;

public class InstalledAppModel {
    @Expose @Keep
    String packageName;

    @Expose @Keep
    String versionCode;

    public InstalledAppModel(String packageName, String versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    /**
     * Reads only the package name from the cursor row; the version code comes from the package
     * currently installed, not from stored data.
     */
    public static InstalledAppModel fromCursor(Cursor cursor) {
        InstalledAppModel obj = null;
        try {
            // 과거 설치된 앱리스트 : > database에서 읽기
            String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            int versionCode = AppInstallManager.getVersionCode(packageName);
            // Stores the version code as decimal text, for example 104 becomes "104".
            obj = new InstalledAppModel(packageName, String.valueOf(versionCode));
        } catch (Exception e) {
        }
        // Returns null if any step throws, such as a missing column, so callers must skip null
        // results.
        return obj;
    }
}
