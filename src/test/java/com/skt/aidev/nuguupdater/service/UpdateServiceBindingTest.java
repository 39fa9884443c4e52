/*
 * Binds UpdateService, sends an install request through a raw binder transaction laid out like an
 * AIDL proxy call, and checks that the APK is fetched from the mock server, installed and
 * announced by broadcast.
 */
package com.skt.aidev.nuguupdater.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.skt.aidev.nuguupdater.UpdaterTestSupport;
import com.skt.aidev.updaterlib.model.UpdateRequest;

import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateServiceBindingTest extends UpdaterTestSupport {

    @Test
    public void boundRequestDownloadsAndInstallsTheApp() throws Exception {
        startServer();
        byte[] apk = "weather 1.5".getBytes(StandardCharsets.UTF_8);
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(apk)));
        IBinder binder = Robolectric.buildService(UpdateService.class).create().get().onBind(new Intent(app, UpdateService.class));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // AIDL layout: interface token, then 1 marking a non-null parcelable argument, then the
        // UpdateRequest; its checksum is the SHA-256 of the exact bytes the server returns.
        data.writeInterfaceToken("com.skt.aidev.updaterlib.IAppInstallService");
        data.writeInt(1);
        new UpdateRequest("install", appEntry("com.example.weather", 5, "N", sha256(apk))).writeToParcel(data, 0);
        data.setDataPosition(0);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.setDataPosition(0);
        // Rethrows any exception the service wrote into the reply, so a failure shows here rather
        // than as a missing result.
        reply.readException();

        assertEquals("success", awaitInstallResult().getStringExtra("updated_result"));
        assertEquals(1, broadcasts("ACTION_INSTALL_COMPLETE").size());
        assertEquals("/files/com.example.weather.apk", server.takeRequest().getPath());
    }
}
