/*
 * Runs app and firmware updates one at a time on its own handler thread. An automatic request must
 * first pass Wi-Fi and battery checks; then it joins a queue, is downloaded and optionally checked
 * against a SHA-256 value, and is either installed as a package or copied into the firmware update
 * directory. Every step moves on by posting a message to InstallHandler, so queue changes and step
 * changes happen in order on that one thread. The head of the queue is the item being worked on;
 * success or failure removes it, deletes its downloaded file and starts the next item. Broadcasts
 * announce the start and the result of each update. The autoUpdate and notifyEnabled flags are
 * shared by all queued work rather than kept per request.
 */
package com.skt.aidev.nuguupdater.manager;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.skt.aidev.system.SystemServices;
import com.skt.aidev.task.TaskBase;
import com.skt.aidev.util.Logger;
import com.skt.aidev.util.NetworkUtil;
import com.skt.aidev.nuguupdater.R;
import com.skt.aidev.nuguupdater.application.NuguApplication;
import com.skt.aidev.nuguupdater.installer.Installer;
import com.skt.aidev.nuguupdater.logsender.LogFacade;
import com.skt.aidev.nuguupdater.logsender.LogSender;
import com.skt.aidev.nuguupdater.logsender.ResultCode;
import com.skt.aidev.nuguupdater.logsender.UpdateState;
import com.skt.aidev.nuguupdater.model.DeviceFirmwareModel;
import com.skt.aidev.nuguupdater.model.DownloadAppModel;
import com.skt.aidev.nuguupdater.model.UpdateModel;
import com.skt.aidev.nuguupdater.network.DownloadApkFileApi;
import com.skt.aidev.nuguupdater.util.BatteryUtils;
import com.skt.aidev.nuguupdater.util.FileHasher;
import com.skt.aidev.nuguupdater.util.IntentHelper;
import com.skt.aidev.nuguupdater.util.NotificationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 변경된 파일 다운로드 확인 및 실제 업데이트 프로세스를 제어하는 클래스
 *
 */
public class AppInstallManager extends HandlerThread {
    /**
     * Pending and in-progress updates. It is read and changed only by methods that run from
     * handleMessage, so every access happens on this HandlerThread.
     */
    private final ArrayList<UpdateModel> installQueue = new ArrayList<>();

    /**
     * Chosen once, when the class loads, from BatteryUtils.isSupportedModel(). Firmware is copied
     * into this folder. new File(DOWNLOAD_DIR, name) puts a separator in either way, so it doesn't
     * matter whether the path ends in a slash.
     */
    private static final String DOWNLOAD_DIR =
            (BatteryUtils.isSupportedModel()) ? "/sdcard/update/" : Environment.getDataDirectory().getPath();

    /**
     * The holder class is loaded, and the singleton created, on the first getInstance() call. The
     * constructor is public, so any other instance gets its own thread.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        static final AppInstallManager INSTANCE = new AppInstallManager();
    }

    /**
     * get AppInstallManager Instance
     *
     * @return AppInstallManager
     */
    public static AppInstallManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * AppInstallManager 생성자
     */
    public AppInstallManager() {
        super("AppInstallManager");
        // The thread starts here, so its looper exists before ensureHandler() calls getLooper().
        start();
    }

    /**
     * These are set by the start methods on the caller's thread and read later on the handler
     * thread. A later request therefore changes the flags for work that is already queued or
     * running.
     */
    private boolean autoUpdate;
    private boolean notifyEnabled;

    /**
     * 자동업데이트 요청 함수
     *
     * @param model 업데이트 모델
     */
    public void startAutoUpdate(UpdateModel model) {
        // The handler is created lazily and is null before this call.
        ensureHandler();
        model.isNotificationEnabled();

        // Automatic updates never show notifications, whatever the model asks for.
        notifyEnabled = false;
        autoUpdate = true;

        // Only the request is posted here. The Wi-Fi and battery checks and the queueing run later
        // on the handler thread, in dispatchRequest.
        Message message = handler.obtainMessage(InstallHandler.MESSAGE_REQUEST);
        message.obj = model;
        message.sendToTarget();
    }

    /**
     * 수동업데이트 요청 함수
     *
     * @param model 업데이트 모델
     */
    public void startManualUpdate(UpdateModel model, boolean notifyEnabled) {
        ensureHandler();
        autoUpdate = false;
        this.notifyEnabled = notifyEnabled;

        Message message = handler.obtainMessage(InstallHandler.MESSAGE_REQUEST);
        message.obj = model;
        message.sendToTarget();
    }

    private void dispatchRequest(UpdateModel model) {
        boolean checkWifi = UpdatePreferences.getInstance().isUpdateCheckWifi();
        int batteryLevel =UpdatePreferences.getInstance().getUpdateBatteryLevel();
        // Only automatic updates are gated. Manual requests skip both checks.
        if (autoUpdate) {
            // If Wi-Fi is required and absent, the request is dropped without a log or a result
            // broadcast.
            if (checkWifi && !NetworkUtil.isWifi()) return;
            // For example, a battery reading of 15 against a stored minimum of 20 drops the
            // request with a warning.
            if (BatteryUtils.getBatteryLevel() < batteryLevel) {
                LogFacade.warn(TAG, "[OTA] Update not available (Battery Low)");
                return;
            }
        }

        Logger.debug(TAG, "[dispatchRequest] start");
        installQueue.add(model);
        // Size 1 means the queue was empty, so this request starts at once. For example, a second
        // request that arrives during a download makes the size 2 and waits until
        // removeFromQueue() starts it.
        if (installQueue.size() == 1) {
            handler.obtainMessage(InstallHandler.MESSAGE_START_DOWNLOAD, installQueue.get(0)).sendToTarget();
        }
    }

    private InstallHandler handler;
    /**
     * Volatile because signalReady() can run on another thread while the handler thread swaps in a
     * new latch for each download.
     */
    private volatile CountDownLatch readyLatch = new CountDownLatch(1);

    /**
     * Releases the wait before the download starts
     */
    public void signalReady() {
        // This counts down whichever latch is current. A signal sent before
        // dispatchStartDownload() replaces the latch is lost for the next download.
        readyLatch.countDown();
    }

    /**
     * One installer is shared by all installs; each install adds its own listener and removes it
     * afterwards.
     */
    private Installer installer = Installer.create();
    /**
     * Set by the download listener's onStart and used as the title of later progress
     * notifications.
     */
    private String lastDownloadFileName;

    /**
     * Only logs problems; the download is still attempted afterwards.
     */
    private void validateUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            LogFacade.error(TAG, "[OTA][ERROR] empty url");
        } else {
            if (!NetworkUtil.isWifi() && !NetworkUtil.isMobile()) {
                LogFacade.error(TAG, "[OTA][ERROR] network not available");
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void dispatchStartDownload(final UpdateModel model) {
        Logger.debug(TAG, "[dispatchStartDownload] start");
        final boolean isFirmware = model instanceof DeviceFirmwareModel;
        // Announces the update, with the package, its notification setting, whether it is firmware
        // and the TTS mode, before any bytes are fetched.
        Intent intent = new Intent("nugu.intent.action.startservice.ACTION_NUGU_SERVICE_UPDATE_START");
        intent.putExtra("update_package", model.getPackageName());
        intent.putExtra("update_notification", model.isNotificationEnabled());
        intent.putExtra("update_firmware", isFirmware);
        intent.putExtra("update_tts", getTtsMode(isFirmware));
        IntentHelper.setPackageFromConfig(intent);

        // Each download waits for a ready signal sent after its own start broadcast.
        readyLatch = new CountDownLatch(1);
        NuguApplication.getInstance().sendBroadcast(intent);

        // This wait blocks the handler thread for up to 10 seconds, so queued messages wait too.
        // The result of await() is ignored, so the download goes ahead whether the signal came or
        // the time ran out.
        if (model.shouldNotify() && model.isNotificationEnabled()) {
            // Wait at most 10 seconds
            try {
                Logger.debug(TAG, "[dispatchStartDownload] wait");
                readyLatch.await(10000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.error(TAG, "[dispatchStartDownload] Timeout = InterruptedIOException");
            }
        }

        Logger.debug(TAG, "[dispatchStartDownload] start download");

        final String downloadUrl = model.getDownloadUrl();
        // The same name (app name plus extension) is later used to find the file in the public
        // Downloads folder for the checksum check, the install and the delete.
        final String fileName = model.getAppName() + model.getFileExtension();

        Logger.debug(TAG, "downloadUrl : " + downloadUrl);
        Logger.debug(TAG, "downloadAppName : " + fileName);
        validateUrl(downloadUrl);

        // The task yields 1 for success or 0 for failure. onPostExecute turns this into a handler
        // message, so the next step runs back on the handler thread.
        new TaskBase<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    DownloadApkFileApi downloadApkFileApi = new DownloadApkFileApi(downloadUrl, fileName, createDownloadListener());
                    downloadApkFileApi.execute();
                    LogFacade.debug(TAG, "[OTA] downloadOtaFile() : result = " + ResultCode.OK + " / ");
                    // A checksum is optional. With none, the try block falls through to return 1
                    // and the file is installed unverified.
                    if (!TextUtils.isEmpty(model.getChecksum())) {
                        boolean result = verifyChecksum(fileName, model.getChecksum());
                        LogFacade.debug(TAG, "[OTA] check SHA-256 result = " + result + ", " + fileName);
                        if (!result) logResult(true, UpdateState.FILE_CHECKSUM, ResultCode.ERROR_INVALID_CHECKSUM, model.getChecksum());
                        return result ? 1 : 0;
                    }
                } catch (Exception e) {
                    // The stack trace is captured as a string, so the same text can go to the
                    // debug log, the OTA log and the result log.
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    Logger.debug(TAG, "download fail: " + errors.toString());
                    LogFacade.debug(TAG, "[OTA] downloadOtaFile() : result = " + ResultCode.ERROR_UNKNOWN + " / " + errors.toString());
                    logResult(model instanceof DeviceFirmwareModel, UpdateState.FILE_DOWNLOAD, ResultCode.ERROR_UNKNOWN, errors.toString());
                    return 0;
                }

                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == 1) {
                    handler.obtainMessage(InstallHandler.MESSAGE_START_INSTALL, model).sendToTarget();
                } else {
                    handler.obtainMessage(InstallHandler.MESSAGE_INSTALL_FAILURE, model).sendToTarget();
                }
            }

            DownloadApkFileApi.DownloadListener createDownloadListener() {
                // No listener is created when notifications are off.
                if (!notifyEnabled) {
                    return null;
                }

                return new DownloadApkFileApi.DownloadListener() {
                    long startTime;
                    long lastBytes;

                    @Override
                    public void onStart(String downloadFileName) {  // Download Start
                        lastDownloadFileName = downloadFileName;
                        startTime = System.currentTimeMillis();
                        NotificationHelper.showProgressNotification(100, 0, false, model.getAppName(), "");
                    }

                    // Download percentage, for every 1 second
                    @Override
                    public void onProgress(long downloadBytes, long fileSize) {
                        long curTime = System.currentTimeMillis();
                        // Progress is reported at most once per second. startTime doubles as the
                        // time of the last report.
                        if (curTime - startTime > 1000) {
                            startTime = curTime;
                            long currentSizeBytes = downloadBytes - lastBytes;
                            if (currentSizeBytes > 0) {
                                // The value is the remaining bytes divided by the bytes received
                                // since the last report, which came at least a second ago. For
                                // example, with 10,000,000 total, 4,000,000 received and 3,000,000
                                // at the last report: 6,000,000 / 1,000,000 = 6, so the seconds
                                // format is used and percent is 40. lastBytes starts at 0, so the
                                // first report divides by everything received so far.
                                int remainingTime = (int) ((fileSize - downloadBytes) / currentSizeBytes);
                                // The multiplication is done in long arithmetic before dividing. A
                                // size of 0 or less gives 0 percent, and the time then comes out 0
                                // or negative, which selects the zero message.
                                int percent = (fileSize > 0) ? (int) (100 * downloadBytes / fileSize) : 0;
                                String message;
                                // Over 60 gives whole minutes; for example, 150 becomes 2.
                                if (remainingTime > 60) {
                                    message = String.format(NuguApplication.getInstance().getString(R.string.update_notification_format_minute), (remainingTime / 60));
                                } else if (remainingTime > 0) {
                                    message = String.format(NuguApplication.getInstance().getString(R.string.update_notification_format_second), remainingTime);
                                } else {
                                    message = NuguApplication.getInstance().getString(R.string.update_notification_format_zero);
                                }

                                NotificationHelper.showProgressNotification(100, percent, false, lastDownloadFileName, message);
                                // Updated only when bytes arrived. After a stalled interval, the
                                // next difference also includes the stalled period.
                                lastBytes = downloadBytes;
                            }
                        }
                    }

                    @Override
                    public void onComplete() { // Download Complete
                    }
                };
            }
        }.executeTask();
    }

    private int getTtsMode(boolean isFirmware) {
        // 0 for apps; firmware gets 2 while updating, otherwise 1
        if (isFirmware) {
            if(NuguApplication.getInstance().isUpdating()) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    private void dispatchStartInstall(final UpdateModel model) {
        Logger.debug(TAG, "[dispatchStartInstall] start");
        LogFacade.debug(TAG, "[OTA] doAppUpdate()");
        // This must match where the download was saved: the public Downloads folder with the app
        // name and extension.
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), model.getAppName() + model.getFileExtension());
        // File.length() is 0 for a missing file as well as an empty one, so both cases fail
        // without trying to install.
        if (apkFile.length() == 0L) {
            handler.obtainMessage(InstallHandler.MESSAGE_INSTALL_FAILURE, model).sendToTarget();
            return;
        }

        try {
            if(notifyEnabled) {
                NotificationHelper.showNotification(model.getAppName(), model.getAppName() + NuguApplication.getInstance().getString(R.string.update_app_install_start), null);
            }

            // The model's type picks the path. A package install reports back through the
            // installer listener; firmware reports back from the copy task.
            if (model instanceof DeviceFirmwareModel) {
                installFirmware(model, apkFile);
            } else if (model instanceof DownloadAppModel){
                installApp(model, apkFile);
            }
        } catch ( Exception e) {
            handler.obtainMessage(InstallHandler.MESSAGE_INSTALL_FAILURE, model).sendToTarget()
            ;
        }
    }

    private void dispatchInstallSuccess(final UpdateModel model) {
        if(notifyEnabled) {
            // This is null for a package with no launch activity. The notification then has no tap
            // action.
            Intent intent = NuguApplication.getInstance().getPackageManager().getLaunchIntentForPackage(model.getPackageName());
            PendingIntent pendingIntent = null;
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Request code 100 with FLAG_ONE_SHOT lets the tap open the app only once.
                pendingIntent = PendingIntent.getActivity(NuguApplication.getInstance().getApplicationContext(), 100, intent, PendingIntent.FLAG_ONE_SHOT);
            }
            NotificationHelper.showNotification(model.getAppName(), NuguApplication.getInstance().getString(R.string.update_app_install_finish), pendingIntent);
        }

        // Only app installs send the result broadcast here. Firmware sends its own broadcasts from
        // installFirmware().
        if (model instanceof DownloadAppModel) {
            sendInstallResult(model, true);
        }

        removeFromQueue(model);
    }

    private void dispatchInstallFailure(final UpdateModel model) {
        if(notifyEnabled) {
            String failMessage = autoUpdate ? NuguApplication.getInstance().getString(R.string.fail_auto_update) : NuguApplication.getInstance().getString(R.string.fail_manual_update);
            NotificationHelper.showNotification(model.getAppName(), failMessage, null);
        }
        // Unlike success, a failure result is broadcast for every model type.
        sendInstallResult(model, false);
        removeFromQueue(model);
    }

    /**
     * Ends the current item: it deletes the downloaded file, takes the model out of the queue and
     * starts the next head if any.
     */
    private void removeFromQueue(UpdateModel model) {
        File deleteFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), model.getAppName() + model.getFileExtension());
        deleteFile.delete();
        Logger.debug(TAG, "File Deleted");
        Logger.debug(TAG, "remove before queue size: " + installQueue.size());
        // ArrayList.remove(Object) removes the first element equal to the model, so the result
        // depends on UpdateModel.equals.
        installQueue.remove(model);
        Logger.debug(TAG, "remove after queue size: " + installQueue.size());
        Logger.debug(TAG, "Delete from install Queue");

        // This is the only place, besides dispatchRequest(), that starts a download. This keeps
        // downloads strictly one at a time.
        if (installQueue.size() > 0) {
            Logger.debug(TAG, "Start Next Download");
            handler.obtainMessage(InstallHandler.MESSAGE_START_DOWNLOAD, installQueue.get(0)).sendToTarget();
        }
    }

    /**
     * Runs on the AppInstallManager looper and turns each message code into a dispatch call. The
     * msg.obj of every code except MESSAGE_QUIT must be an UpdateModel.
     */
    private class InstallHandler extends Handler {
        static final int MESSAGE_REQUEST = 1;
        static final int MESSAGE_START_DOWNLOAD = 2;
        static final int MESSAGE_START_INSTALL = 3;
        static final int MESSAGE_INSTALL_SUCCESS = 4;
        static final int MESSAGE_INSTALL_FAILURE = 5;
        static final int MESSAGE_QUIT = 6;

        public InstallHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.info(TAG, "HANDLE MESSAGE[" + msg.what + "]");
            switch (msg.what) {
                case MESSAGE_REQUEST:
                    dispatchRequest((UpdateModel) msg.obj);
                    break;

                case MESSAGE_START_DOWNLOAD:
                    dispatchStartDownload((UpdateModel) msg.obj);
                    break;

                case MESSAGE_START_INSTALL:
                    dispatchStartInstall((UpdateModel) msg.obj);
                    break;

                case MESSAGE_INSTALL_SUCCESS:
                    dispatchInstallSuccess((UpdateModel) msg.obj);
                    break;

                case MESSAGE_INSTALL_FAILURE:
                    dispatchInstallFailure((UpdateModel) msg.obj);
                    break;

                case MESSAGE_QUIT:
                    // Once the looper quits, later posts to this handler are not delivered, and
                    // the pending queue is discarded.
                    getLooper().quit();
                    installQueue.clear();
                    break;
            }
        }
    }

    private static final String TAG = "AppInstallManager";

    /**
     * Synchronized so that two callers racing here don't create two handlers. getLooper() on a
     * started HandlerThread waits until the looper exists.
     */
    private synchronized void ensureHandler() {
        if (handler == null) {
            Logger.debug(TAG, "[ensureHandler] handler null");
            handler = new InstallHandler(getLooper());
        }
    }

    /**
     * Starts a package install of the file under the model's package name. The result comes back
     * asynchronously, as a success or failure message to the handler.
     */
    public void installApp(final UpdateModel model, final File apkFile) throws IOException {
        final Installer.InstallListener listener = new Installer.InstallListener() {
            @Override
            public void onInstallFinished(int sessionId, boolean success) {
                Logger.debug(TAG,"onFinished / sessionId : " + sessionId + " / success : " + success);
                Logger.debug(TAG,"model package name : " + model.getPackageName());

                if(success) {
                    handler.obtainMessage(InstallHandler.MESSAGE_INSTALL_SUCCESS, model).sendToTarget();
                } else {
                    handler.obtainMessage(InstallHandler.MESSAGE_INSTALL_FAILURE, model).sendToTarget();
                }

                // The listener removes itself after one callback, so callbacks for later installs
                // don't reach it.
                installer.removeListener(this);
            }
        };
        // The listener is registered before install() starts, so a callback that arrives quickly
        // isn't missed.
        installer.addListener(listener);
        try {
            installer.install(model.getPackageName(), apkFile);
        } catch (IOException | RuntimeException e) {
            // A session that never started reports nothing, so the listener goes now.
            installer.removeListener(listener);
            throw e;
        }
    }

    /**
     * Firmware isn't installed here. The downloaded file is copied into DOWNLOAD_DIR and then
     * handed off by a broadcast.
     */
    private void installFirmware(final UpdateModel model, File apkFile) {
        new TaskBase<File, Void, Integer>() {
            @Override
            protected Integer doInBackground(File... files) {
                Log.d(TAG, "copy firmware start");
                byte[] buf = new byte[4096];
                File sourceFile = files[0];
                // mkdir() creates only the last folder, and its result is only logged. If it
                // fails, opening the target stream throws and the copy returns 0.
                File updateDir = new File(DOWNLOAD_DIR);
                if (!updateDir.exists()) {
                    Logger.debug(TAG, "mkdir result: " + updateDir.mkdir());
                }
                File targetFile = new File(DOWNLOAD_DIR, model.getAppName() + model.getFileExtension());
                LogFacade.info(TAG, "[OTA] rename  " + sourceFile.getPath() + "  to  " + targetFile.getPath());
                // The file is copied in 4 KB chunks. Try-with-resources closes both streams on
                // success and on IOException.
                try (InputStream input = new FileInputStream(sourceFile); OutputStream output = new FileOutputStream(targetFile)) {
                    while (true) {
                        int numByte = input.read(buf);
                        if (-1 == numByte) break;
                        output.write(buf, 0, numByte);
                    }
                    output.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }

                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == 1) {
                    Log.d(TAG, "copy firmware success");
                    LogFacade.debug(TAG, "[OTA] doFwUpdate()");
                    // Success is posted before the broadcast, so the queue moves on while the
                    // broadcast waits out its one-second delay.
                    handler.obtainMessage(InstallHandler.MESSAGE_INSTALL_SUCCESS, model).sendToTarget();

                    // On unsupported models, the checksums are recorded and a download-complete
                    // broadcast is sent. On supported models, the folder and file name are passed
                    // in a system update broadcast instead.
                    if(!BatteryUtils.isSupportedModel()) {
                        Intent intent = new Intent("intent.action.nuguupdater.ACTION_NUGU_FIRMWARE_DOWNLOAD_COMPLETE");
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        savePendingFirmware(model.getChecksum());
                        sendBroadcastDelayed(intent);
                    }else {
                        Logger.debug(TAG,"uPath: " + DOWNLOAD_DIR + ", nName: " + model.getAppName() + model.getFileExtension());
                        Intent intent = new Intent("aria.intent.action.SYSTEM_UPDATE");
                        intent.putExtra("uPath", DOWNLOAD_DIR);
                        intent.putExtra("uName", model.getAppName() + model.getFileExtension());
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        sendBroadcastDelayed(intent);
                    }
                } else {
                    Log.d(TAG, "copy firmware fail");
                    logResult(true, UpdateState.APP_UPDATE, ResultCode.ERROR_UNKNOWN, "copy firmware fail");
                    handler.obtainMessage(InstallHandler.MESSAGE_INSTALL_FAILURE, model).sendToTarget();
                }
            }

        }.execute(apkFile);
    }

    /**
     * Moves the stored checksum into the rollback slot and stores the new one. For example, a
     * stored "A" and a new "B" leave rollback "A", current "B" and the updated flag set.
     */
    private void savePendingFirmware(String checksum) {
        //save rollback version and latest version info and flag firmware updated
        String currentChecksum = UpdatePreferences.getInstance().getUpdateFirmwareChecksum();
        UpdatePreferences.getInstance().setRollbackFirmwareChecksum(currentChecksum);
        UpdatePreferences.getInstance().setUpdateFirmwareChecksum(checksum);
        UpdatePreferences.getInstance().setFirmwareUpdated(true);
    }

    /**
     * Returns 0 for an empty name or a package that isn't installed. Otherwise it returns the
     * installed versionCode.
     */
    public static int getVersionCode(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) return 0;
        try {
            PackageManager pm = SystemServices.getInstance().getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
            Logger.debug(TAG,"PackageName : " + pkgName + " / versionCode : " + pkgInfo.versionCode);
            return pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithException(TAG, "Name not found : " + pkgName, e);
            return 0;
        }
    }

    /**
     * Hashes the downloaded file in the public Downloads folder with SHA-256.
     */
    private boolean verifyChecksum(String fileName, String checkSum) {
        Log.d(TAG, "check checksum");

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        String result = FileHasher.computeChecksum(file, "SHA-256");

        // This is an exact, case-sensitive string match. A null hash result gives false.
        return checkSum.equals(result);
    }

    /**
     * Logs the result and broadcasts it, with the same package, notification and firmware extras
     * as the start broadcast.
     */
    private void sendInstallResult(UpdateModel model, boolean isSuccess) {
        Intent intent = new Intent("nugu.intent.action.startservice.ACTION_NUGU_SERVICE_UPDATED");
        if(isSuccess) {
            intent.putExtra("updated_result", "success");
            logResult(false, UpdateState.APP_UPDATE, ResultCode.OK, "");
        } else {
            intent.putExtra("updated_result", "fail");
            logResult(false, UpdateState.APP_UPDATE, ResultCode.ERROR_UNKNOWN, "App install fail");
        }
        intent.putExtra("update_firmware", model instanceof DeviceFirmwareModel);
        intent.putExtra("update_notification", model.isNotificationEnabled());
        intent.putExtra("update_package", model.getPackageName());
        IntentHelper.setPackageFromConfig(intent);
        sendBroadcastDelayed(intent);
    }
    /**
     * Posts to the application's handler with a one-second delay, so this thread never blocks on
     * the broadcast.
     */
    private void sendBroadcastDelayed(final Intent intent) {
        NuguApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NuguApplication.getInstance().sendBroadcast(intent);
            }
        }, 1000L);
    }

    /**
     * An OK code is only logged as info. Any other code is logged as an error and also reported to
     * LogSender as an OTA failure.
     */
    private void logResult(boolean isFirmware, UpdateState updateState, ResultCode resultCode, String message) {
        if(ResultCode.OK.equals(resultCode)) {
            LogFacade.info(TAG, String.format("[OTA] onFinished(%s) : ", (isFirmware) ? "FW" : "APP") + updateState + " / " + resultCode + ", " + message);
        } else {
            LogFacade.error(TAG, String.format("[OTA][ERROR] onFinished(%s) : ", (isFirmware)?"FW":"APP") + updateState + " / " + resultCode + ", " + message);
            LogSender.getInstance().logError(LogSender.ErrorCode.ERROR_OTA_FAIL, null);
        }
    }
}
