/*
 * Runs app-version checks against the update server and keeps a periodic wakeup alarm for them.
 * checkForUpdates reads the device identity from UpdatePreferences and sends it with the stored
 * app list through GetVersionsDeviceApi. Its success and error callbacks, its missing-id branch
 * and its catch all call setNextCheckAlarm, so the cycle keeps re-arming itself. checkAppVersions
 * parses the reply's "deviceAppVersionList", keeps each app whose offered version code is above
 * the installed one in an in-memory map, records each package in AppListDAO, and broadcasts one
 * intent per kept app. getAppModel reads that map afterwards.
 */
package com.skt.aidev.nuguupdater.manager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.skt.aidev.system.SystemServices;
import com.skt.aidev.util.DateUtil;
import com.skt.aidev.util.Logger;
import com.skt.aidev.util.ObjectUtil;
import com.skt.aidev.nuguupdater.application.NuguApplication;
import com.skt.aidev.nuguupdater.db.dao.AppListDAO;
import com.skt.aidev.nuguupdater.logsender.LogFacade;
import com.skt.aidev.nuguupdater.logsender.LogSender;
import com.skt.aidev.nuguupdater.logsender.ResultCode;
import com.skt.aidev.nuguupdater.logsender.UpdateState;
import com.skt.aidev.nuguupdater.model.DownloadAppModel;
import com.skt.aidev.nuguupdater.network.GetVersionsDeviceApi;
import com.skt.aidev.nuguupdater.util.IntentHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckManager {

    /**
     * The JVM initialises the holder class once, on the first getInstance call, so the single
     * instance is built lazily without explicit locking.
     */
    @SuppressLint("StaticFieldLeak")
    private static class UpdateCheckManagerHolder { static final UpdateCheckManager instance = new UpdateCheckManager(); }

    public static UpdateCheckManager getInstance() {
        return UpdateCheckManagerHolder.instance;
    }

    UpdateCheckManager() {
    }

    /**
     * Keyed by package name, and holds only apps with a newer version than the installed one.
     * Insertion order is kept, so broadcasts follow the order of the server list. It is emptied
     * and refilled on each successful parse, and it is not synchronised.
     */
    private Map<String, DownloadAppModel> appModels = new LinkedHashMap<>();

    /**
     * Fire-and-forget check; the result reaches the overridden callbacks below and is not
     * returned.
     */
    public void checkForUpdates() {
        try {
            String deviceUniqueId = UpdatePreferences.getInstance().getDeviceUniqueId();
            String deviceFirmwareVersion = UpdatePreferences.getInstance().getFirmwareVersion();

            // Without a unique id no request is sent, but the alarm is still re-armed so checks
            // resume once an id is stored.
            if (!ObjectUtil.isEmpty(deviceUniqueId)) {
                new GetVersionsDeviceApi(
                        UpdatePreferences.getInstance().getDeviceTypeCode(),
                        deviceUniqueId,
                        deviceFirmwareVersion,
                        AppListDAO.getAllApps()
                ) {
                    @Override
                    protected void onSuccess(String response) {
                        // The base handler runs first; this override only adds the rescheduling.
                        super.onSuccess(response);
                        setNextCheckAlarm();
                    }

                    @Override
                    protected void onError(String message) {
                        super.onError(message);
                        LogFacade.error("UpdateCheckManager", "[OTA][ERROR] onFinished(APP) : " + UpdateState.INFO_PARSING + " / " + ResultCode.ERROR_UNKNOWN + ", " + message);
                        LogSender.getInstance().logError(LogSender.ErrorCode.ERROR_OTA_FAIL, null);
                        // Failed requests are rescheduled like successful ones, so one error does
                        // not stop the periodic cycle.
                        setNextCheckAlarm();
                    }

                }.execute();
            } else {
                Logger.debug("UpdateCheckManager", "deviceUniqueId : " + deviceUniqueId);
                Logger.debug("UpdateCheckManager", "deviceFirmwareVersion : " + deviceFirmwareVersion);

                setNextCheckAlarm();
            }
        } catch (Exception e) {
            // Any exception while building or starting the request also re-arms the alarm.
            Logger.errorWithException("UpdateCheckManager", "checkForUpdates failed", e);
            setNextCheckAlarm();
        }
    }

    /**
     * Cancels any alarm set earlier by this method, then arms one for calculateNextCheckTime. Both
     * PendingIntents use the same action and request code 1, so they match and the cancel removes
     * the earlier alarm.
     */
    public void setNextCheckAlarm() {
        Intent alarmIntent = new Intent("intent.action.nuguupdater.ACTION_UPDATE_CHECK");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(NuguApplication.getInstance(), 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = SystemServices.getInstance().getAlarmManager();
        alarmManager.cancel(pendingIntent);

        PendingIntent newPendingIntent = PendingIntent.getBroadcast(NuguApplication.getInstance(), 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long nextCheckMillis = calculateNextCheckTime();
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze. From API 19,
        // set() became inexact, so setExact is needed for the exact time. Older versions treat
        // set() as exact. RTC_WAKEUP uses wall-clock time and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextCheckMillis, newPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextCheckMillis, newPendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextCheckMillis, newPendingIntent);
        }

        Logger.debug("UpdateCheckManager","setNextCheckAlarm is reserved at " + DateUtil.formatIsoTimestamp(nextCheckMillis, true));
    }

    /**
     * With no fixed check time, or one that does not parse, the result is now plus the period (one
     * hour by default). Otherwise it is the next "HH:mm" occurrence. At 14:00 with "03:30", today's
     * 03:30 has passed, so tomorrow's 03:30 is returned.
     */
    private long calculateNextCheckTime() {
        String checkTime = UpdatePreferences.getInstance().getUpdateCheckTime();
        if (TextUtils.isEmpty(checkTime)) {
            return System.currentTimeMillis() + UpdatePreferences.getInstance().getUpdateCheckPeriod();
        } else {
            long currentTime = System.currentTimeMillis();
            // Today's date combined with the configured check time; moved to the next day if already past
            Date date = DateUtil.parseDate("yyyy-MM-dd HH:mm", String.format("%s %s", DateUtil.formatDate(currentTime, "yyyy-MM-dd"), checkTime));
            if (date == null) {
                return currentTime + UpdatePreferences.getInstance().getUpdateCheckPeriod();
            }
            long checkMillis = date.getTime();
            // The parsed time sits on a whole minute while currentTime carries seconds. With
            // "03:30" at 03:30:20, today's 03:30:00 is already earlier, so the check moves to
            // tomorrow.
            if (checkMillis < currentTime) {
                checkMillis += getDayMillis();
            }

            return checkMillis;
        }
    }

    /**
     * Unlike checkForUpdates, this method re-arms the alarm only when the unique id is missing;
     * the success and error paths leave the schedule as it is.
     */
    public void checkAppVersions(String deviceTypeCode, String deviceUniqueId, String deviceFirmwareVersion) {
        try {
            if (!ObjectUtil.isEmpty(deviceUniqueId)) {
                new GetVersionsDeviceApi(
                        deviceTypeCode, deviceUniqueId, deviceFirmwareVersion, AppListDAO.getAllApps(), true
                ) {
                    @Override
                    protected void onSuccess(String response) {
                        super.onSuccess(response);

                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            // If "deviceAppVersionList" is absent, a JSONException skips the rest,
                            // so the map keeps its earlier content and nothing is broadcast.
                            JSONArray jsonArray = jsonObj.getJSONArray("deviceAppVersionList");

                            Gson gson = new Gson();

                            Type type = new TypeToken<ArrayList<DownloadAppModel>>() { }.getType();

                            ArrayList<DownloadAppModel> aryDownloadAppModel = gson.fromJson(jsonArray.toString(), type);

                            // Cleared only after the reply has parsed, so the map holds just the
                            // newest list and a bad reply leaves the previous one in place.
                            clearAppModels();

                            for (DownloadAppModel downloadAppModel : aryDownloadAppModel) {
                                Logger.debug("UpdateCheckManager","app name : " + downloadAppModel.getAppName());
                                int currentVersionCode = AppInstallManager.getVersionCode(downloadAppModel.getPackageName());
                                // The version code arrives as a string; a missing or non-numeric
                                // one counts as 0. Equal codes count as up to date; only a strictly
                                // higher code is stored.
                                if (ObjectUtil.parseInt(downloadAppModel.getVersionCode()) > currentVersionCode) {
                                    // A package listed twice keeps its higher version; see
                                    // storeAppModel.
                                    storeAppModel(downloadAppModel);
                                } else {
                                    Logger.debug("UpdateCheckManager","Current version is newer version");
                                }

                                // Every listed package is recorded, whether or not an update was
                                // found for it.
                                AppListDAO.insertApp(downloadAppModel.getPackageName());
                            }
                        } catch (JSONException e) {
                            Logger.debug("LogEx", e.toString());
                            // The early return skips the broadcast, so listeners see nothing for
                            // an unparsable reply.
                            return;
                        }

                        // Runs once, after the loop, so every broadcast comes from the complete,
                        // de-duplicated map.
                        broadcastUpdateVersions();
                    }

                    @Override
                    protected void onError(String message) {
                        super.onError(message);

                        LogFacade.debug("UpdateCheckManager", "[OTA][ERROR] onFinished(APP) : " + UpdateState.INFO_PARSING + " / " + ResultCode.ERROR_UNKNOWN + ", " + message);
                        LogSender.getInstance().logError(LogSender.ErrorCode.ERROR_OTA_FAIL, null);
                    }

                }.execute();
            } else {
                Logger.debug("UpdateCheckManager", "deviceUniqueId : " + deviceUniqueId);
                Logger.debug("UpdateCheckManager", "deviceFirmwareVersion : " + deviceFirmwareVersion);

                setNextCheckAlarm();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends one broadcast per pending update, carrying the offered version name and the package
     * name. An empty map sends nothing.
     */
    private void broadcastUpdateVersions() {
        for (Map.Entry<String, DownloadAppModel> entry : appModels.entrySet()) {
            Intent intent = new Intent("nugu.intent.action.startservice.ACTION_NUGU_SERVICE_VERSION");
            intent.putExtra("update_version", entry.getValue().getVersionName());
            intent.putExtra("update_package", entry.getValue().getPackageName());
            // IntentHelper adjusts each intent before it is sent.
            IntentHelper.setPackageFromConfig(intent);
            NuguApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Example: if the list has the same package with "12" and then "15", the 15 entry replaces the
     * 12 one. In the order "15" then "12", the 15 entry stays. On equal codes the first entry is
     * kept.
     */
    private void storeAppModel(DownloadAppModel appModel) {
        if (!appModels.containsKey(appModel.getPackageName())) {
            appModels.put(appModel.getPackageName(), appModel);
            return;
        }

        DownloadAppModel oldVersion = appModels.get(appModel.getPackageName());
        int oldVersionCode = ObjectUtil.parseInt(oldVersion.getVersionCode());
        int versionCode = ObjectUtil.parseInt(appModel.getVersionCode());
        if (versionCode > oldVersionCode) {
            appModels.put(appModel.getPackageName(), appModel);
        }
    }

    /**
     * Returns null for a package with no pending update, and for any package before the first
     * successful parse.
     */
    public DownloadAppModel getAppModel(String packageName) {
        return appModels.get(packageName);
    }

    private void clearAppModels() {
        appModels.clear();
    }

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, which fits in an int before it is widened to long.
     */
    private long getDayMillis() {
        return 1000 * 60 * 60 * 24;
    }

}
