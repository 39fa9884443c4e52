/*
 * Posts the device's type, ID, firmware version and installed app versions, and acts on the
 * updates the server returns. The app list and the optional firmware entry are parsed into update
 * models. Firmware is put first only when its checksum is new. Each model is then compared with
 * the installed version and passed to the install manager. Mandatory models end the loop. Every
 * model handled before that is recorded in the app list table. With skipParsing set, the request
 * is still sent but the reply is only logged.
 */
package com.skt.aidev.nuguupdater.network;

import android.support.annotation.Keep;
import android.text.TextUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.skt.aidev.util.Logger;
import com.skt.aidev.util.ObjectUtil;
import com.skt.aidev.nuguupdater.manager.AppInstallManager;
import com.skt.aidev.nuguupdater.manager.UpdatePreferences;
import com.skt.aidev.nuguupdater.db.dao.AppListDAO;
import com.skt.aidev.nuguupdater.logsender.LogFacade;
import com.skt.aidev.nuguupdater.model.DeviceFirmwareModel;
import com.skt.aidev.nuguupdater.model.DownloadAppModel;
import com.skt.aidev.nuguupdater.model.InstalledAppModel;
import com.skt.aidev.nuguupdater.model.UpdateModel;

import retrofit2.Call;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVersionsDeviceApi extends BaseApi {
    private static final String TAG = "GetVersionDeviceApi";

    /**
     * Gson serialises this as deviceTypeCode, deviceUniqueId, a deviceFirmwareVersion object
     * holding versionNumber, and a deviceAppVersionList array of packageName and versionCode
     * pairs.
     */
    private final ReqBodyModel reqBody;
    /**
     * When true, parseResponse returns after logging, so nothing is installed or recorded.
     */
    private boolean skipParsing = false;

    public GetVersionsDeviceApi(String deviceTypeCode, String deviceUniqueId, String versionNumber, ArrayList<InstalledAppModel> deviceAppVersionList) {
        reqBody = new ReqBodyModel(deviceTypeCode, deviceUniqueId, versionNumber, deviceAppVersionList);
    }

    public GetVersionsDeviceApi(String deviceTypeCode, String deviceUniqueId, String versionNumber, ArrayList<InstalledAppModel> deviceAppVersionList, boolean skipParsing) {
        reqBody = new ReqBodyModel(deviceTypeCode, deviceUniqueId, versionNumber, deviceAppVersionList);
        this.skipParsing = skipParsing;
    }

    private class ReqBodyModel {
        @Expose @Keep String deviceTypeCode;
        @Expose @Keep String deviceUniqueId;
        @Expose @Keep DeviceFirmwareVersionModel deviceFirmwareVersion;
        @Expose @Keep ArrayList<InstalledAppModel> deviceAppVersionList;

        class DeviceFirmwareVersionModel {
            @Expose @Keep private String versionNumber;

            DeviceFirmwareVersionModel(String versionNumber) {
                this.versionNumber = versionNumber;
            }
        }

        public ReqBodyModel(String deviceTypeCode, String deviceUniqueId, String versionNumber, ArrayList<InstalledAppModel> deviceAppVersionList) {
            this.deviceTypeCode = deviceTypeCode;
            this.deviceUniqueId = deviceUniqueId;
            this.deviceFirmwareVersion = new DeviceFirmwareVersionModel(versionNumber);
            this.deviceAppVersionList = deviceAppVersionList;
        }
    }

    public enum OtaMode {
        NONE, APP, FIRMWARE,
    }

    @Override
    protected void parseResponse(String json) throws JSONException {
        Logger.debug(TAG, "parseResponse : " + json);

        if(skipParsing) return;

        JSONObject jsonObject = new JSONObject(json);
        ArrayList<UpdateModel> models = new ArrayList<UpdateModel>();

        // 다운로드 할 패키지 : deviceAppVersionList
        JSONArray jsonApkArray = jsonObject.getJSONArray("deviceAppVersionList");
        Gson gson = new Gson();

        Type modelType = new TypeToken<ArrayList<DownloadAppModel>>(){}.getType();
        // App entries are added first, in server order.
        models.addAll(gson.fromJson(jsonApkArray.toString(), modelType));
        // 다운받을 펌웨어 pack
        if(jsonObject.has("deviceFirmwareVersion")) {
            JSONObject jsonFile = jsonObject.getJSONObject("deviceFirmwareVersion");

            Type modelFileType = new TypeToken<DeviceFirmwareModel>(){}.getType();
            DeviceFirmwareModel file = gson.fromJson(jsonFile.toString(), modelFileType);

            String currentChecksum = UpdatePreferences.getInstance().getUpdateFirmwareChecksum();
            // 체크섬 다른 경우만
            if (!TextUtils.isEmpty(file.getChecksum()) && !currentChecksum.equals(file.getChecksum())) {
                models.add(0, file);
            }

            // This logs FIRMWARE mode whenever the reply has a firmware entry, even when the
            // checksum check did not queue it.
            LogFacade.debug(TAG, "[OTA] parseOtaInfo : mode = " + OtaMode.FIRMWARE);
            if(TextUtils.isEmpty(file.getChecksum())) {
                LogFacade.error(TAG, "[OTA][ERROR] parseOtaInfo : invalid file_checksum > " + file.getChecksum());
            }
        } else if(models.size() > 0) {
            LogFacade.debug(TAG, "[OTA] parseOtaInfo : mode = " + OtaMode.APP);
        }

        for (final UpdateModel model : models) {
            // Firmware uses the package name from the server, so this looks up whatever package
            // that name refers to.
            int installedVersionCode = AppInstallManager.getVersionCode(model.getPackageName());

            // 강제 다운로드 파일(resource 등) or version 비교 update
            if(model.isMandatory() || ObjectUtil.parseInt(model.getVersionCode()) > installedVersionCode) {
                if(TextUtils.isEmpty(model.getDownloadUrl())) {
                    LogFacade.error(TAG, "[OTA][ERROR] parseOtaInfo : invalid url > " + model.getDownloadUrl());
                }

                if(model instanceof DownloadAppModel) {
                    LogFacade.debug(TAG, "[OTA] need app upgrade : " + installedVersionCode + " --> " + model.getVersionCode());
                }

                // Still runs when the download URL is empty; that case is only logged above.
                AppInstallManager.getInstance().startAutoUpdate(model);

                // 필수 업데이트 파일이면 여기서 종료
                if(model.isMandatory()) break;
            } else {
                Logger.debug(TAG, "Current version is newer version");
            }

            // check 된 version은 database 에 insert
            Logger.debug(TAG, "app name : " + model.getAppName());
            // Records every model handled in this loop, whether or not it needed an update.
            AppListDAO.insertApp(model.getPackageName());
        }
    }

    @Override
    protected Call<ResponseBody> createCall() {
        // The JSON is rebuilt from reqBody each time a call is created, so changes to the
        // installed app list made before execute are included.
        RequestBody body = createRequestBody(new Gson().toJson(reqBody));
        Logger.debug(TAG, "getExecutor  reqBody : " + body);

        return apiService.postDeviceVersions(getHeaders(), body);
    }

}
