/*
 * On any broadcast it receives, logs the call and asks the NuguApplication singleton to start the
 * update service. The intent's action is never checked, so every broadcast routed here starts the
 * service.
 */
package com.skt.aidev.nuguupdater.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.skt.aidev.util.Logger;
import com.skt.aidev.nuguupdater.application.NuguApplication;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("BootCompletedReceiver", "[onReceive]");
        startNuguService();
    }

    private void startNuguService() {
        Logger.error("BootCompletedReceiver", "startNuguService");
        NuguApplication.getInstance().startUpdateService();
    }
}
