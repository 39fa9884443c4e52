/*
 * Hosts the updater's bound install interface and controls its foreground state. Bound clients
 * send requests through the stub: the request's JSON app model is parsed and handed to the install
 * manager on the application's handler. Start commands move the service into or out of the
 * foreground. A null intent from a system restart reschedules the next update-check alarm.
 */
package com.skt.aidev.nuguupdater.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.skt.aidev.util.Logger;
import com.skt.aidev.nuguupdater.R;
import com.skt.aidev.nuguupdater.application.NuguApplication;
import com.skt.aidev.nuguupdater.manager.AppInstallManager;
import com.skt.aidev.nuguupdater.manager.UpdateCheckManager;
import com.skt.aidev.nuguupdater.constant.ThemeResources;
import com.skt.aidev.nuguupdater.model.DownloadAppModel;
import com.skt.aidev.updaterlib.IAppInstallService;
import com.skt.aidev.updaterlib.model.UpdateRequest;

public class UpdateService extends Service {
    private static String tag = UpdateService.class.getSimpleName();

    /**
     * processRequest runs on a binder thread. Only the JSON string is read there; parsing and the
     * manual install are posted to the application handler.
     */
    private IAppInstallService.Stub binder = new IAppInstallService.Stub() {
        @Override
        public void processRequest(UpdateRequest request) throws RemoteException {
            request.getAction();
            final String appModelJson = request.getAppModelJson();

            NuguApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    DownloadAppModel model = new Gson().fromJson(appModelJson, DownloadAppModel.class);
                    AppInstallManager.getInstance().startManualUpdate(model, true);
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if ("intent.action.nuguupdater.ACTION_START_UPDATER_FOREGROUND".equals(action)) {
                // Notification id 1001 must be non-zero for startForeground. Any other action
                // changes nothing.
                startForeground(1001, buildForegroundNotification());
                Logger.debug(tag, "onStartCommand");
            } else if ("intent.action.nuguupdater.ACTION_STOP_UPDATER_FOREGROUND".equals(action)) {
                stopForeground(true);
                Logger.debug(tag, "onStopService");
            }
        } else {
            // Restarted by the system without an intent
            UpdateCheckManager.getInstance().setNextCheckAlarm();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which delivers
        // the null intent handled above.
        return START_STICKY;
    }

    private Notification buildForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setOngoing(true)
                .setSmallIcon(ThemeResources.SMALL_ICON_RES_ID)
                .setContentTitle(NuguApplication.getInstance().getTag())
                .setContentText("1.0.14")
                .setTicker(getString(R.string.start_service_ticker))
                .setContentIntent(PendingIntent.getService(this, 0, new Intent("intent.action.nuguupdater.ACTION_STOP_UPDATER_FOREGROUND", null, this, UpdateService.class), 0));

        return builder.build();
    }

}
