/*
 * Base for one-shot HTTP requests. The constructor builds the service against the configured base
 * URL and the default headers. Subclasses supply the call in createCall and handle the body in
 * parseResponse. execute sends the call asynchronously, and the shared callback then runs
 * parseResponse, onSuccess and onError in that order. The callback turns any parsing or reading
 * failure into onError with the exception's message.
 */
package com.skt.aidev.nuguupdater.network;

import okhttp3.Request;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import com.skt.aidev.util.Logger;
import com.skt.aidev.nuguupdater.manager.ServerConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public abstract class BaseApi {
    protected final String TAG = "BaseApi";

    protected ApiService apiService;
    private final String contentType = "application/json; charset=utf-8";
    private final Map<String, String> headers;
    /**
     * Shared by every call from this instance and run later on Retrofit's callback executor, not
     * on the thread that called execute.
     */
    private Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Logger.debug(TAG, "onResponse");
            Request request = call.request();
            HttpUrl url = request.url();
            String method = request.method();
            String path = url.encodedPath();
            String query = url.query();

            Logger.debug(TAG, "method : " + method);
            Logger.debug(TAG, "path : " + path);
            Logger.debug(TAG, "query : " + query);

            if(response.isSuccessful()) {
                try {
                    // The body can be read only once, so it is kept as a string and that same
                    // string goes to both parseResponse and onSuccess.
                    String json = response.body().string();
                    // Parsing runs before onSuccess, so onSuccess is reached only when
                    // parseResponse throws nothing; any exception skips it and goes to onError.
                    parseResponse(json);
                    Logger.debug(TAG, "response :" + json);
                    onSuccess(json);
                } catch (IOException e) {
                    onError(e.getMessage());
                } catch (JSONException e) {
                    onError(e.getMessage());
                } catch(Exception e) {
                    onError(e.getMessage());
                }
            } else {
                try {
                    // The error body can be read once.
                    String error = response.errorBody().string();
                    Logger.debug(TAG, "response fail : " + error);
                    // The raw error body, for example a JSON error message, is passed to onError
                    // as the error text.
                    onError(error);
                } catch (IOException e) {
                    // If reading the error body fails, it is only printed and onError is not
                    // called.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Logger.debug(TAG, "onFailure");
            Request request = call.request();
            Logger.error(TAG, "[ERROR] onFailure : " + request.method() + " " + request.url() + ", " + t );
            // Covers transport failures such as timeouts or no connection; the message may be
            // null.
            onError(t.getMessage());
        }
    };

    public BaseApi() {
        // This calls the overridable createRetrofit before the subclass constructor has set its
        // own fields.
        apiService = createService(ServerConfig.getApiBaseUrl(), ApiService.class);
        headers = createDefaultHeaders();
    }

    protected abstract void parseResponse(String json) throws JSONException;

    protected abstract Call<ResponseBody> createCall();

    protected void onSuccess(String json) {
    }

    protected void onError(String error) {
    }

    /**
     * Returns as soon as the call is queued; results arrive only through the callback hooks.
     */
    public void execute() throws IOException {
        Call<ResponseBody> call = createCall();

        Request request = call.request();
        RequestBody body = request.body();

        Logger.debug(TAG, "request : " + request.toString());

        Logger.debug(TAG, "Method : " + request.method() + " / URL : " + request.url());

        if (body != null) {
            Logger.debug(TAG, "body : " + body.toString());
        }

        call.enqueue(callback);
    }

    /**
     * Holds only the JSON Content-Type. The returned map is mutable and is shared by every call
     * made through getHeaders.
     */
    protected final Map<String, String> createDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", contentType);
        return headers;
    }

    protected Map<String, String> getHeaders() {
        return headers;
    }

    protected final RequestBody createRequestBody(String json) {
        Logger.debug(TAG, "getJsonRequestBody : " + json);

        // Uses the same UTF-8 JSON media type as the Content-Type header, so the declared and
        // actual encoding agree.
        return RequestBody.create(MediaType.parse(contentType), json);
    }

    private final <T> T createService(String baseUrl, Class<T> serviceClass) {
        return createRetrofit(baseUrl).create(serviceClass);
    }

    protected Retrofit createRetrofit(String baseUrl) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults, which
        // also apply to long downloads.
        client.connectTimeout(10L, TimeUnit.SECONDS);
        return new Retrofit.Builder().client(client.build()).addConverterFactory(GsonConverterFactory.create()).baseUrl(baseUrl).build();
    }
}
