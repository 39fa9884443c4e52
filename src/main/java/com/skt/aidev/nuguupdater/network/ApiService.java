package com.skt.aidev.nuguupdater.network;

import b.RequestBody;
import b.ResponseBody;

import d.Call;
import d.b.Body;
import d.b.GET;
import d.b.HeaderMap;
import d.b.POST;
import d.b.Streaming;
import d.b.Url;

import java.util.Map;

public interface ApiService {
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    @POST("setting/versions/device")
    Call<ResponseBody> postDeviceVersions(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
