package com.skt.aidev.nuguupdater.installer;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * create() uses the session API from Lollipop up and the legacy installer below it.
 */
public abstract class Installer {

	public interface InstallListener {
		void onInstallFinished( int returnCode, boolean success );
	}

    private List<InstallListener> listeners = new ArrayList<>();

    public static Installer create() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            return new SessionInstaller();
        }
        else {
            return new LegacyPackageInstaller();
        }
    }

    public abstract void install( String packageName, File apkFile ) throws IOException;

    public void addListener( InstallListener listener ) {
    	listeners.add( listener );
	}
	public void removeListener( InstallListener listener ) {
    	listeners.remove( listener );
	}

    /**
     * returnCode is the session id from SessionInstaller and 0 from LegacyPackageInstaller. The
     * listeners are called from a copy, so a listener may remove itself inside onInstallFinished.
     */
    void notifyListeners( int returnCode, boolean success ) {
    	for ( InstallListener listener : new ArrayList<>( listeners ) )
    		listener.onInstallFinished( returnCode, success );
	}
	
}
