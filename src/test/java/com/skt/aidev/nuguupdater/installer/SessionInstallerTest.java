/*
 * Verifies that an installer from Installer.create listens only to the session it opened itself. A
 * session opened earlier is made to fail after the install starts, and the listener must still
 * receive exactly one success.
 */
package com.skt.aidev.nuguupdater.installer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.skt.aidev.nuguupdater.UpdaterTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SessionInstallerTest extends UpdaterTestSupport {

    @Test
    public void anotherSessionFinishingIsNotThisInstallsResult() throws Exception {
        PackageInstaller packageInstaller = app.getPackageManager().getPackageInstaller();
        // The other session is created and opened before the install, so it exists alongside the
        // installer's own.
        int other = packageInstaller.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        packageInstaller.openSession(other);
        File apk = new File(app.getCacheDir(), "weather.apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        List<Boolean> results = new ArrayList<>();
        Installer installer = Installer.create();
        installer.addListener((sessionId, success) -> results.add(success));

        installer.install("com.example.weather", apk);
        // Failing the other session after the install has started checks that its finish event is
        // filtered out.
        shadowOf(packageInstaller).setSessionFails(other);
        // Idling the main looper delivers the queued session callbacks.
        shadowOf(Looper.getMainLooper()).idle();

        // One true and nothing else; a false from the other session would show up as a second
        // entry.
        assertEquals(List.of(true), results);
    }
}
