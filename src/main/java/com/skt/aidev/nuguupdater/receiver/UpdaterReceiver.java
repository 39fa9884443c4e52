/*
 * Dispatches updater broadcasts by action string to the check, install and preference singletons.
 * The device-info action is the main path: it reads extras, settles a recorded firmware update
 * against stored preferences, saves the new settings, then refreshes log-sender device info and
 * starts a fresh check. The other actions check, check app versions, signal install readiness or
 * install one package. Unknown actions fall through the switch and do nothing.
 */
package com.skt.aidev.nuguupdater.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.skt.aidev.util.Logger;
import com.skt.aidev.nuguupdater.application.NuguApplication;
import com.skt.aidev.nuguupdater.logsender.LogSender;
import com.skt.aidev.nuguupdater.manager.AppInstallManager;
import com.skt.aidev.nuguupdater.manager.UpdateCheckManager;
import com.skt.aidev.nuguupdater.manager.UpdatePreferences;
import com.skt.aidev.nuguupdater.model.DownloadAppModel;

public class UpdaterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is dropped here, before the switch reads its action.
        if (intent == null) {
            return;
        }

        switch (intent.getAction()) {
            // Starts a check and then marks the application as updating. The device-info path
            // below clears this flag before its own check.
            case "intent.action.nuguupdater.ACTION_UPDATE_CHECK": {
                UpdateCheckManager.getInstance().checkForUpdates();
                NuguApplication.getInstance().setUpdating(true);
                break;
            }
            case "intent.action.nuguupdater.ACTION_UPDATE_VERSION_CHECK": {
                String deviceTypeCode = intent.getStringExtra("device_type_code");
                String uniqueId = intent.getStringExtra("device_unique_id");
                String firmwareVersionName = intent.getStringExtra("device_firmware_version");
                // Extras are passed through unchanged, so a missing extra arrives as null.
                UpdateCheckManager.getInstance().checkAppVersions(deviceTypeCode, uniqueId, firmwareVersionName);
                NuguApplication.getInstance().startUpdateServiceIfNeeded();
                break;
            }
            case "intent.action.nuguupdater.ACTION_UPDATE_DEVICE_INFO": {
                String deviceTypeCode = intent.getStringExtra("device_type_code");
                String uniqueId = intent.getStringExtra("device_unique_id");
                String updaterDeviceId = intent.getStringExtra("device_update_device_id");
                String firmwareVersionName = intent.getStringExtra("device_firmware_version");
                // Defaults when the sender omits an extra: check period 3600000 ms (one hour),
                // battery level 0, Wi-Fi check off. String extras default to null.
                long checkPeriod = intent.getLongExtra("device_update_check_period", 3600000L);
                int batteryLevel = intent.getIntExtra("device_update_battery_level", 0);
                boolean checkWifi = intent.getBooleanExtra("device_update_check_wifi", false);
                String checkTime = intent.getStringExtra("device_update_check_time");
                String receiverPackageName = intent.getStringExtra("device_receiver_package_name");

                Logger.debug("UpdaterReceiver", "[ACTION_UPDATE_DEVICE_INFO] : " + uniqueId + " / " + firmwareVersionName + " / " + updaterDeviceId);
                Logger.debug("UpdaterReceiver", "Server : " + UpdatePreferences.getInstance().getTargetServer());
                Logger.debug("UpdaterReceiver", "Version Name : 1.0.14");

                // Check firmware update case
                if (UpdatePreferences.getInstance().isFirmwareUpdated()) {
                    String lastFirmwareVersion = UpdatePreferences.getInstance().getFirmwareVersion();
                    resetIfVersionMatches(lastFirmwareVersion, firmwareVersionName);
                }

                // Save params
                UpdatePreferences.getInstance().setDeviceTypeCode(deviceTypeCode);
                UpdatePreferences.getInstance().setDeviceUniqueId(uniqueId);
                UpdatePreferences.getInstance().setDeviceId(updaterDeviceId);
                UpdatePreferences.getInstance().setFirmwareVersion(firmwareVersionName);
                UpdatePreferences.getInstance().setUpdateCheckPeriod(checkPeriod);
                UpdatePreferences.getInstance().setUpdateCheckWifi(checkWifi);
                UpdatePreferences.getInstance().setUpdateBatteryLevel(batteryLevel);
                UpdatePreferences.getInstance().setUpdateCheckTime(checkTime);
                UpdatePreferences.getInstance().setDeviceReceiverPackageName(receiverPackageName);

                // Start Actions
                LogSender.getInstance().refreshDeviceInfo();
                NuguApplication.getInstance().setUpdating(false);
                UpdateCheckManager.getInstance().checkForUpdates();

                // 크래시로그에 갱신된 device id 보고하기
                com.crashlytics.android.Crashlytics.setUserIdentifier(UpdatePreferences.getInstance().getDeviceUniqueId());
                com.crashlytics.android.Crashlytics.setUserName(UpdatePreferences.getInstance().getDeviceId());

                break;
            }
            case "intent.action.nuguupdater.ACTION_UPDATE_TTS_COMPLETED": {
                AppInstallManager.getInstance().signalReady();
                break;
            }
            case "intent.action.nuguupdater.ACTION_UPDATE_INSTALL": {
                String packageId = intent.getStringExtra("update_package");
                // The model comes from the check manager's earlier results. When no model is known
                // for the package, a new check runs instead of an install.
                DownloadAppModel appModel = UpdateCheckManager.getInstance().getAppModel(packageId);
                if (appModel != null) {
                    AppInstallManager.getInstance().startManualUpdate(appModel, true);
                } else {
                    UpdateCheckManager.getInstance().checkForUpdates();
                }
                break;
            }
        }
    }

    /**
     * If the received version equals the stored one, e.g. stored "2.0" and received "2.0", the
     * update checksum is set to the stored rollback checksum. For stored "2.0" and received "2.1",
     * only the flag changes. The updated flag is cleared in both cases.
     */
    private void resetIfVersionMatches(String lastFirmwareVersion, String newFirmwareVersion) {
        if (lastFirmwareVersion.equals(newFirmwareVersion)) {
            String rollbackFirmwareChecksum = UpdatePreferences.getInstance().getRollbackFirmwareChecksum();
            UpdatePreferences.getInstance().setUpdateFirmwareChecksum(rollbackFirmwareChecksum);
        }
        UpdatePreferences.getInstance().setFirmwareUpdated(false);
    }

}
