/*
 * Checks that LegacyPackageInstaller reports failure to its listeners when the APK file is absent
 * and when no install tool can run under Robolectric. The instance initializer registers a
 * listener that records each success flag, so results holds every callback in order.
 */
package com.skt.aidev.nuguupdater.installer;

import static org.junit.Assert.assertEquals;

import com.skt.aidev.nuguupdater.UpdaterTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LegacyPackageInstallerTest extends UpdaterTestSupport {

    private final List<Boolean> results = new ArrayList<>();
    private final LegacyPackageInstaller installer = new LegacyPackageInstaller();

    {
        installer.addListener((returnCode, success) -> results.add(success));
    }

    @Test
    public void missingFileFailsAtOnce() {
        installer.install("com.example.app", new File(app.getCacheDir(), "missing.apk"));
        // The missing-file failure is delivered synchronously, so no looper pumping is needed.
        assertEquals(List.of(false), results);
    }

    @Test
    public void withNeitherInstallPackageNorPmTheInstallFails() throws Exception {
        File apk = new File(app.getCacheDir(), "app.apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});

        installer.install("com.example.app", apk);

        // This failure comes back asynchronously, so the looper is pumped until a result arrives.
        pumpUntil(() -> !results.isEmpty());
        assertEquals(List.of(false), results);
    }
}
