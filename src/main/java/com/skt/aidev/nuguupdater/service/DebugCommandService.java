/*
 * Executes debug commands delivered as intent data, on the IntentService worker thread. The whole
 * data URI is URL-decoded and reparsed. A host of "command" in any case selects the path segments:
 * the first names the command and an optional second carries its argument. Commands toggle forced
 * logging, reset the account, switch the target server, raise a test exception or send a sample
 * log. Unrecognised commands are ignored.
 */
package com.skt.aidev.nuguupdater.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.skt.aidev.util.Logger;
import com.skt.aidev.nuguupdater.application.NuguApplication;
import com.skt.aidev.nuguupdater.manager.ErrorReporter;
import com.skt.aidev.nuguupdater.manager.ServerConfig;
import com.skt.aidev.nuguupdater.manager.UpdatePreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DebugCommandService extends IntentService {

    public DebugCommandService() {
        super("DebugCommandService");
        Logger.info("DebugCommandService", "DebugCommandService start");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Logger.error("DebugCommandService", "[onStartCommand] Input intent is null");
            return;
        }

        Uri deepLink = intent.getData();
        if (deepLink == null)  {
            Logger.error("DebugCommandService", "[onStartCommand] Input data is null");
            return;
        }

        Uri uri;
        try {
            // Decoding the full string lets the command arrive percent-encoded. For example, a
            // link whose decoded form ends in //command/TSC/3 parses to host "command" and
            // segments "TSC" and "3".
            uri = Uri.parse(URLDecoder.decode(deepLink.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.error("DebugCommandService", "[onStartCommand] Failed to decode uri");
            return;
        }

        executeCommand(uri);
    }

    private void executeCommand(Uri uri) {
        if (uri == null) {
            Logger.error("DebugCommandService", "[executeCommand], Uri is null");
            return;
        }

        String host = uri.getHost();

        // The host match ignores case, but command names are matched exactly, so "lfe" does
        // nothing.
        if ("command".equalsIgnoreCase(host) && !uri.getPathSegments().isEmpty()) {
            final String command = uri.getPathSegments().get(0);
            switch (command) {
                case "LFE":
                    UpdatePreferences.getInstance().setPrintLogForce(true);
                    break;
                case "LFD":
                    UpdatePreferences.getInstance().setPrintLogForce(false);
                    break;
                case "PAP":
                    UpdatePreferences.getInstance().resetAccount();
                    break;
                case "TSC":

                    try {
                        // A missing or non-numeric second segment throws here and ends in the
                        // catch below. The value must be 1 to 6, so "TSC/7" only logs the accepted
                        // list and leaves the server unchanged.
                        int targetServer = Integer.parseInt(uri.getPathSegments().get(1));
                        if (targetServer > 0 && targetServer < 7) {
                            UpdatePreferences.getInstance().setTargetServer(targetServer);
                            Logger.error("DebugCommandService", "[executeCommand] TARGET_SERVER_CHANGE success / target server : " + targetServer + " REBOOT NOW!");
                            // The toast is posted through the application's handler instead of
                            // being shown from this worker thread. Its message asks the user to
                            // reboot after the change.
                            NuguApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NuguApplication.getInstance(), "Updater Server Changed : " + ServerConfig.getServerName() + ", Please Reboot", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Logger.error("DebugCommandService", "[executeCommand] TARGET_SERVER_CHANGE not invalid param : " + targetServer + ". Must be (1~6)");
                            Logger.error("DebugCommandService", "[executeCommand] 1:DEV, 2:DTG, 3:STG, 4:REAL, 5:QA01, 6:QA02");
                        }
                    } catch (Exception e) {
                        Logger.errorWithException("DebugCommandService", "[executeCommand] TARGET_SERVER_CHANGE not invalid param. Must be (1~6)", e);
                        Logger.errorWithException("DebugCommandService", "[executeCommand] 1:DEV, 2:DTG, 3:STG, 4:REAL, 5:QA01, 6:QA02", e);

                        return;
                    }
                    break;
                case "MEF":
                    Logger.error("DebugCommandService", "[executeCommand] make exception");
                    // The exception is thrown out of onHandleIntent and is not caught here. With a
                    // production server configuration, the command only logs.
                    if (!ServerConfig.isProduction()) {
                        throw new NullPointerException("Updater Test NPE - By Debug Command");
                    } else {
                        Logger.error("DebugCommandService", "[executeCommand] make exception : skip in real user mode");
                    }

                    break;
                case "SLM":
                    Logger.debug("DebugCommandService", "[executeCommand] send log message");
                    ErrorReporter.getInstance().sendLog("DebugCommandService", "This is the sample log from updater");
                    break;
            }
        }
    }

}
