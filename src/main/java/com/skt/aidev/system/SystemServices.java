/*
 * Hands out Android system services through one eagerly created singleton bound to the application
 * context. The instance and its context field are built when the class is first loaded, so loading
 * must happen after SktApplication.onCreate has set its instance. The package, connectivity and
 * alarm managers are fetched on first use and kept, while the telephony manager is looked up again
 * on every call.
 */
package com.skt.aidev.system;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.skt.aidev.app.SktApplication;

public class SystemServices {

    private static final SystemServices instance = create();

    private Context context = SktApplication.getInstance().getApplicationContext();

    private static SystemServices create() {
        return new SystemServices();
    }

    public static SystemServices getInstance() {
        return instance;
    }

    private PackageManager packageManager;

    private ConnectivityManager connectivityManager;

    private AlarmManager alarmManager;

    public PackageManager getPackageManager() {
        if(packageManager == null) {
            packageManager = context.getPackageManager();
        }
        return packageManager;
    }

    public ConnectivityManager getConnectivityManager() {
        if(connectivityManager == null) {
            connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public AlarmManager getAlarmManager() {
        if(alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    public TelephonyManager getTelephonyManager() {
        // Not cached, so each call asks the context again. DeviceManager checks the result for
        // null before use.
        return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
