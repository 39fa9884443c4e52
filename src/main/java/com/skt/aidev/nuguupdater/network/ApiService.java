/*
 * Declares the two HTTP calls the updater makes: a streamed download from any URL, and a device
 * version report posted under the base URL.
 */
package com.skt.aidev.nuguupdater.network;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import java.util.Map;

public interface ApiService {
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    @POST("setting/versions/device")
    Call<ResponseBody> postDeviceVersions(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
