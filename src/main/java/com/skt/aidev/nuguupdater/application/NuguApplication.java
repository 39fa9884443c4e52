/*
 * Sets up logging, crash reporting and log upload when the process starts, and lets the rest of
 * the app start the update service. onCreate runs its steps in a fixed order: log facade,
 * Crashlytics, log level, user identifiers, then log sender. startUpdateServiceIfNeeded scans the
 * running services first, so a call made while UpdateService runs neither starts it again nor
 * reschedules the check alarm. An in-memory updating flag is shared through the object returned by
 * getInstance.
 */
package com.skt.aidev.nuguupdater.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;
import com.skt.aidev.app.SktApplication;
import com.skt.aidev.util.Logger;
import com.skt.aidev.util.ObjectUtil;
import com.skt.aidev.nuguupdater.logsender.LogFacade;
import com.skt.aidev.nuguupdater.logsender.LogSender;
import com.skt.aidev.nuguupdater.manager.ServerConfig;
import com.skt.aidev.nuguupdater.manager.UpdateCheckManager;
import com.skt.aidev.nuguupdater.manager.UpdatePreferences;
import com.skt.aidev.nuguupdater.service.UpdateService;

public class NuguApplication extends SktApplication{

    private boolean updating = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Log tags get the upper-cased prefix plus an underscore. Facade output is turned off for
        // the production server and on for any other.
        LogFacade.init( "atv_bfx_at100".toUpperCase() + "_", null );
        if ( ServerConfig.isProduction() )
            LogFacade.setEnabled( false );
        else
            LogFacade.setEnabled( true );

        Logger.debug( "NuguApplication" , "onCreate" );

        // Fabric starts before initCrashReporting, so the user identifier and name are set on a
        // running Crashlytics.
        Fabric.with( this , new Crashlytics() );

        configureLogLevel();

        initCrashReporting();

        initLogSender();
    }

    /**
     * VERBOSE is forced only when the print-log preference is set; otherwise the level stays as it
     * was.
     */
    private void configureLogLevel(){
        if ( UpdatePreferences.getInstance().isPrintLogForce() ) {
            Logger.setLevel( Log.VERBOSE );
            Logger.debug( "NuguApplication" , "PRINT_LOG set" );
        }
    }

    public static NuguApplication getInstance() {
        // This casts the inherited instance field, so it works only when the running application
        // object is a NuguApplication.
        return ((NuguApplication) instance);
    }

    private void initCrashReporting(){
        // Both ids must be non-empty. The unique id becomes the Crashlytics user identifier and
        // the device id becomes the user name.
        if ( ObjectUtil.isNotEmpty( UpdatePreferences.getInstance().getDeviceUniqueId() )
            && ObjectUtil.isNotEmpty( UpdatePreferences.getInstance().getDeviceId() )) {
            Crashlytics.setUserIdentifier( UpdatePreferences.getInstance().getDeviceUniqueId() );
            Crashlytics.setUserName( UpdatePreferences.getInstance().getDeviceId() );
        }
    }

    private void initLogSender() {
        if ( LogSender.isEnabled() ) {
            // The sender is initialized before its listener is handed to LogFacade, so facade
            // output only reaches an initialized sender.
            LogSender.init( getApplicationContext() );
            LogFacade.setListener( LogSender.getListener() );
        }
    }

    public void startUpdateService(){
        Logger.error("NuguApplication", "startUpdateService");
        // The explicit intent carries the foreground action string and targets the UpdateService
        // component directly.
        startService( new Intent( "intent.action.nuguupdater.ACTION_START_UPDATER_FOREGROUND" , null ,
                NuguApplication.this, UpdateService.class ) );
    }

    public void startUpdateServiceIfNeeded() {
        if (! isUpdateServiceRunning()) {
            startUpdateService();
            // The next check alarm is scheduled only together with a fresh start. When the service
            // already runs, neither happens.
            UpdateCheckManager.getInstance().setNextCheckAlarm();
        }
    }

    private boolean isUpdateServiceRunning(){
        ActivityManager manager = (ActivityManager)getSystemService( Context.ACTIVITY_SERVICE );
        // Passing Integer.MAX_VALUE puts no cap on the list, so UpdateService is found wherever it
        // appears.
        for ( ActivityManager.RunningServiceInfo runningServiceInfo : manager
                .getRunningServices(Integer.MAX_VALUE)){
            if (runningServiceInfo.service.getClassName()
                    .equals(UpdateService.class.getName()) ) {
                return true;
            }
        }
        return false;
    }

    public void setUpdating(boolean updating) {
        // The flag is held only in memory and starts false in each new process.
        this.updating = updating;
    }

    public boolean isUpdating() {
        return updating;
    }

    @Override
    public String getTag() {
        return "com.skt.aidev.nuguupdater";
    }

}
