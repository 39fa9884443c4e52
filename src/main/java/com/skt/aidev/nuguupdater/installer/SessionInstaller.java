/*
 * Installs an APK on Lollipop and later through a PackageInstaller session: it registers a session
 * callback, creates and opens a session, copies the file in, syncs and commits. The result reaches
 * the Installer listeners through onFinished for this install's own session, with the session id
 * as return code. install returns as soon as the commit is requested, and the commit carries a
 * status broadcast built for that session.
 */
package com.skt.aidev.nuguupdater.installer;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import com.skt.aidev.app.SktApplication;
import com.skt.aidev.common.util.CloseUtil;
import com.skt.aidev.util.Logger;
import com.skt.aidev.nuguupdater.application.NuguApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@TargetApi( Build.VERSION_CODES.LOLLIPOP )
public class SessionInstaller extends Installer {
    private PackageInstaller packageInstaller;

    SessionInstaller() {
        PackageManager pm = SktApplication.getInstance().getPackageManager();
        // The platform installer is fetched once per instance and serves every session and
        // callback this instance handles.
        packageInstaller = pm.getPackageInstaller();
    }

    @Override
    public void install(String packageName, File apkFile) throws IOException {
        // This install's session id, once created; other sessions' events are not its own.
        final int[] ownSessionId = { -1 };
        // Registered before the session is created, so its early events are not missed. It
        // unregisters itself after the onFinished of its own session, so each install() call
        // notifies listeners once.
        final PackageInstaller.SessionCallback callback = new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(int sessionId) {
                Logger.debug("PackageInstaller", "onCreated[" + this + "] / sessionId : " + sessionId);
            }

            @Override
            public void onBadgingChanged(int sessionId) {
                Logger.debug("PackageInstaller", "onBadgingChanged / sessionId : " + sessionId);
            }

            @Override
            public void onActiveChanged(int sessionId, boolean active) {
                Logger.debug("PackageInstaller", "onActiveChanged / sessionId : " + sessionId +  " / active : " + active);
            }

            @Override
            public void onProgressChanged(int sessionId, float progress) {
                Logger.debug("PackageInstaller", "onProgressChanged / sessionId : " + sessionId +  " / progress : " + progress);
            }

            @Override
            public void onFinished(int sessionId, boolean success) {
                Logger.debug("PackageInstaller", "onFinished / sessionId : " + sessionId +  " / success : " + success);
                // The callback also hears about other sessions, so events whose id is not this
                // install's are ignored.
                if (sessionId != ownSessionId[0]) return;

                notifyListeners(sessionId, success);

                packageInstaller.unregisterSessionCallback(this);
            }
        };
        packageInstaller.registerSessionCallback(callback);

        Logger.debug("PackageInstaller", "install package name: " + packageName);
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams( PackageInstaller.SessionParams.MODE_FULL_INSTALL );
        params.setAppPackageName(packageName);
        // From here on, an IOException propagates to the caller, after the streams are closed, the
        // session is abandoned and the callback is unregistered.
        PackageInstaller.Session session = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            int sessionId = packageInstaller.createSession( params );
            // The id is recorded right after creation, well before commit, so onFinished can
            // recognise this session.
            ownSessionId[0] = sessionId;
            session = packageInstaller.openSession( sessionId );

            input = new FileInputStream( apkFile );
            // This writes one entry named after the package, starting at offset 0. A length of -1
            // means the total size is unknown.
            output = session.openWrite( packageName, 0, -1 );
            // The copy uses a 64 KiB buffer, and read returns -1 at end of file.
            byte[] buffer = new byte[ 65536 ];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            // fsync makes the written bytes durable before the session is committed.
            session.fsync( output );

            // The write stream must be closed before commit, which seals the session.
            input.close();
            output.close();

            // Commit returns at once, and the outcome arrives later through onFinished.
            session.commit(createStatusIntentSender( NuguApplication.getInstance(), sessionId ));
        } catch (IOException | RuntimeException e) {
            CloseUtil.close( input );
            CloseUtil.close( output );
            if (session != null) session.abandon();
            packageInstaller.unregisterSessionCallback(callback);
            throw e;
        }

        // Closing releases only this app's handle on the session; the committed install carries
        // on.
        session.close();
    }

    private IntentSender createStatusIntentSender(Context context, int sessionId ) {
        final Intent intent = new Intent( "ACTION_INSTALL_COMPLETE" );

        // Using the session id as the request code keeps each session's PendingIntent distinct,
        // since the intents would otherwise match on their shared action.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast( context, sessionId, intent, 0 );
        return pendingIntent.getIntentSender();
    }

}
