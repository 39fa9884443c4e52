/*
 * Singleton store of updater settings on top of PreferenceStore, keyed by SettingKey constant
 * names. Each setter writes at once through setValueImmediately, and each getter supplies its own
 * default when nothing is stored. UpdateCheckManager reads the device identity to build requests,
 * and the check time and period to schedule alarms. Defaults are null for identity strings, "" for
 * the check time, checksums and receiver package, one hour for the period, false for flags, and 0
 * for battery level.
 */
package com.skt.aidev.nuguupdater.manager;

import android.annotation.SuppressLint;
import android.util.Log;

import com.skt.aidev.system.PreferenceStore;
import com.skt.aidev.util.Logger;
import com.skt.aidev.nuguupdater.constant.SettingKey;

public class UpdatePreferences extends PreferenceStore {

    @SuppressLint("StaticFieldLeak")
    private static class UpdatePreferencesHolder { static final UpdatePreferences instance = new UpdatePreferences(); }

    public static UpdatePreferences getInstance() {
        return UpdatePreferencesHolder.instance;
    }

    /**
     * The private constructor forces every caller through getInstance, so all callers share one
     * store.
     */
    private UpdatePreferences() {
    }

    public void setDeviceTypeCode(String deviceTypeCode) {
        // Keys come from SettingKey.name(), so renaming a constant loses the value already stored
        // under the old name.
        setValueImmediately(SettingKey.DEVICE_TYPE_CODE.name(), deviceTypeCode);
    }

    public String getDeviceTypeCode() {
        // The null default means an unset identity sends no request from UpdateCheckManager.
        return getString(SettingKey.DEVICE_TYPE_CODE.name(), null);
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        setValueImmediately(SettingKey.DEVICE_UNIQUE_ID.name(), deviceUniqueId);
    }

    public String getDeviceUniqueId() {
        return getString(SettingKey.DEVICE_UNIQUE_ID.name(), null);
    }

    public void setDeviceId(String deviceId) {
        setValueImmediately(SettingKey.DEVICE_ID.name(), deviceId);
    }

    public String getDeviceId() {
        return getString(SettingKey.DEVICE_ID.name(), null);
    }

    /**
     * Forgets the device identity; update checks send nothing until the next device info.
     */
    public void resetAccount() {
        setDeviceTypeCode(null);
        setDeviceUniqueId(null);
        setDeviceId(null);
    }

    public void setFirmwareVersion(String firmwareVersion) {
        setValueImmediately(SettingKey.DEVICE_FIRMWARE_VERSION.name(), firmwareVersion);
    }

    public String getFirmwareVersion() {
        return getString(SettingKey.DEVICE_FIRMWARE_VERSION.name(), null);
    }

    public void setUpdateCheckPeriod(long checkPeriod) {
        setValueImmediately(SettingKey.DEVICE_UPDATE_CHECK_PERIOD.name(), checkPeriod);
    }

    public long getUpdateCheckPeriod() {
        // The period is in milliseconds because it is added to currentTimeMillis. The default,
        // 1000 × 60 × 60, is 3,600,000 ms, or one hour.
        return getLong(SettingKey.DEVICE_UPDATE_CHECK_PERIOD.name(), 1000 * 60 * 60);
    }

    public void setUpdateCheckWifi(boolean checkWifi) {
        setValueImmediately(SettingKey.UPDATE_CHECK_WIFI.name(), checkWifi);
    }

    public boolean isUpdateCheckWifi() {
        return getBoolean(SettingKey.UPDATE_CHECK_WIFI.name(), false);
    }

    public void setUpdateBatteryLevel(int batteryLevel) {
        setValueImmediately(SettingKey.UPDATE_BATTERY_LEVEL.name(), batteryLevel);
    }

    public int getUpdateBatteryLevel() {
        return getInt(SettingKey.UPDATE_BATTERY_LEVEL.name(), 0);
    }

    public void setUpdateCheckTime(String updateCheckTime) {
        // The stored text must be "HH:mm" to be scheduled. Any other text makes the checks fall
        // back to the period.
        setValueImmediately(SettingKey.UPDATE_CHEKC_TIME.name(), updateCheckTime);
    }

    public String getUpdateCheckTime() {
        // The "" default selects period-based scheduling in UpdateCheckManager.
        return getString(SettingKey.UPDATE_CHEKC_TIME.name(), "");
    }

    public void setUpdateFirmwareChecksum(String checksum) {
        setValueImmediately(SettingKey.UPDATE_FIRMWARE_CHECKSUM.name(), checksum);
    }

    public String getUpdateFirmwareChecksum() {
        return getString(SettingKey.UPDATE_FIRMWARE_CHECKSUM.name(), "");
    }

    public void setRollbackFirmwareChecksum(String checksum) {
        setValueImmediately(SettingKey.UPDATE_ROLLBACK_FIRMWARE_CHECKSUM.name(), checksum);
    }

    public String getRollbackFirmwareChecksum() {
        return getString(SettingKey.UPDATE_ROLLBACK_FIRMWARE_CHECKSUM.name(), "");
    }

    public void setFirmwareUpdated(boolean updated) {
        setValueImmediately(SettingKey.UPDATE_FIRMWARE_UPDATED.name(), updated);
    }

    public boolean isFirmwareUpdated() {
        return getBoolean(SettingKey.UPDATE_FIRMWARE_UPDATED.name(), false);
    }

    public void setDeviceReceiverPackageName(String packageName) {
        setValueImmediately(SettingKey.UPDATE_DEVICE_RECEIVER_PACKAGE_NAME.name(), packageName);
    }

    public String getDeviceReceiverPackageName() {
        return getString(SettingKey.UPDATE_DEVICE_RECEIVER_PACKAGE_NAME.name(), "");
    }

    public void setPrintLogForce(boolean state) {
        setValueImmediately(SettingKey.PRINT_LOG_FORCE.name(), state);
        // The log level changes at once: true gives VERBOSE, which prints everything, and false
        // gives ASSERT, which hides all levels below ASSERT.
        Logger.setLevel(state ? Log.VERBOSE : Log.ASSERT);
    }

    public boolean isPrintLogForce() {
        return getBoolean(SettingKey.PRINT_LOG_FORCE.name(), false);
    }

    public void setTargetServer(int value) {
        setValueImmediately(SettingKey.TARGET_SERVER.name(), value);
    }

    public int getTargetServer() {
        // Returns TargetServer.DEFAULT until a value has been stored.
        return getInt(SettingKey.TARGET_SERVER.name(), TargetServer.DEFAULT);
    }
}
