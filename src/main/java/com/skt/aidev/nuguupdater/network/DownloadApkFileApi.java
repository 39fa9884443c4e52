/*
 * Downloads one file from an absolute URL into the public Downloads folder. It replaces the base
 * class's asynchronous flow with a blocking call, so the caller's thread does the network and disk
 * work. It streams the body in chunks and reports start, progress per chunk and completion to an
 * optional listener. Progress and speed are logged at each new multiple of 5% and again at the
 * end. A non-success HTTP status is raised as an IOException.
 */
package com.skt.aidev.nuguupdater.network;

import android.os.Environment;

import okhttp3.ResponseBody;

import com.skt.aidev.util.Logger;
import com.skt.aidev.nuguupdater.logsender.LogFacade;

import retrofit2.Call;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONException;

public class DownloadApkFileApi extends BaseApi {
    private static final String TAG = "DownloadApkFileApi";

    private String url;
    private String fileName;

    private DownloadListener listener;

    private enum DownloadEvent {
        start,
        progress,
        complete,
    }

    public DownloadApkFileApi(String url, String fileName, DownloadListener listener) {
        super();
        this.url = url;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    protected void parseResponse(String json) throws JSONException {
        Logger.debug(TAG, "parseResponse : " + json);
    }

    @Override
    protected Call<ResponseBody> createCall() {
        try {
            URL parsedUrl = new URL(url);
            String domain = parsedUrl.getProtocol() + "://" + parsedUrl.getAuthority() + "/";
            ApiService downloadService = createRetrofit(domain).create(ApiService.class);
            return downloadService.downloadFile(parsedUrl.getPath());
        } catch (Exception e) {
            Logger.errorWithException(TAG, "ParseUrl Exception :", e);
            return null;
        }
    }

    @Override
    public void execute() throws IOException {
        Call<ResponseBody> call = createCall();
        // Blocks until the response headers arrive; the body is then streamed by saveFile.
        Response<ResponseBody> response = call.execute();
        if (!response.isSuccessful()) {
            throw new IOException("download fail : HTTP " + response.code());
        }
        ResponseBody body = response.body();
        saveFile(body); // 다운로드 받은 파일은 DIRECTORY_DOWNLOADS 에 저장
    }

    private void saveFile(ResponseBody body) throws IOException {
        Logger.debug(TAG, "downloadFile file name: " + fileName);

        int allocLength = 8192;
        // Is -1 when the server sends no length, which turns off the progress percentage below.
        long length = body.contentLength();

        int lastLoggedProgress = 0;

        // FileOutputStream truncates an existing file of the same name, so a new download always
        // overwrites the old one.
        File destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

        // Converts bytes to MiB, for example 524288000 free bytes logs as 500.00 MB.
        double megaFreeBytesAvailable = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getFreeSpace() / (1024.0 * 1024.0);
        LogFacade.debug(TAG, String.format("[OTA] Free Space = %,.2f MB", megaFreeBytesAvailable));

        // Both streams are closed when the block exits, whether the copy finishes or throws.
        try (InputStream inputStream = new BufferedInputStream(body.byteStream(), allocLength); OutputStream outputStream = new FileOutputStream(destFile)) {
            byte data[] = new byte[4096];
            long total = 0;


            long start = System.currentTimeMillis();
            int count;

            notifyListener(DownloadEvent.start, 0, 0);

            Logger.debug(TAG, "start download");

            // Only logs an error for bodies under 1 MiB, or of unknown length (-1); the download
            // still goes ahead.
            if(length < 1024 * 1024) {
                LogFacade.error(TAG, "[OTA][ERROR] parseOtaInfo : invalid file_size > " + length);
            }
            while ((count = inputStream.read(data)) != -1) {
                total += count;



                // An unknown length (-1) gives no progress.
                int progress = (length > 0) ? (int) ((total * 100) / length) : 0;

                // 5% 단위로 진행률 로그
                if (lastLoggedProgress != progress && progress%5 == 0) {
                    // Logs once each time progress reaches a new multiple of 5, for example a jump
                    // from 29 to 30 logs 30. Progress 0 never logs because the tracker starts at
                    // 0, so a download of unknown length logs nothing here.
                    lastLoggedProgress = progress;
                    logProgress(start, progress, total, length, true);
                }

                outputStream.write(data, 0, count);
                // Fires after every read of up to 4096 bytes, so the listener must be cheap; the
                // total is the same -1 when the length is unknown.
                notifyListener(DownloadEvent.progress, total, length);
             }

             // Completion is reported before the flush and before the streams close, so the file
             // may not be fully on disk yet when onComplete runs.
             notifyListener(DownloadEvent.complete, 0, 0);
             logProgress(start, 100, total, length, false);

            Logger.debug(TAG, "Complete : ");
            outputStream.flush();
        }
    }

    private void logProgress(long startMillis, int progress, long total, long length, boolean inProgress) {
        // Speed is measured from just before the first read, not from when the request was sent.
        long time = System.currentTimeMillis() - startMillis;  // milliseconds
        float speed = calculateSpeed(time, total);         // KB/s
        if (inProgress){
            String info = String.format("[OTA] download %d%%, %,.2fKB/S, speed = %d / %d", progress, speed, total, length);
            LogFacade.info(TAG, info);
        } else  {
            String info = String.format("[OTA] download completed at %,.2fKB/S, %,.2fsec",  speed, (float)time/1000.0f);
            LogFacade.info(TAG, info);
        }
    }

    private void notifyListener(DownloadEvent event, long current, long total) {
        // A null listener is allowed and simply receives nothing.
        if(listener == null) return;

        switch(event) {
            case start: listener.onStart(fileName); break;
            case progress: listener.onProgress(current, total); break;
            case complete: listener.onComplete(); break;
        }
    }

    private float calculateSpeed(long time, long length) {
        // Gives KB per second, for example 2048000 bytes over 2000 ms is 2000 KB / 2000 * 1000 =
        // 1000 KB/s. An elapsed time of 0 returns 0 to avoid dividing by zero.
        return (0 < time) ? ((length / 1024.0f) / time * 1000) : 0;
    }

    /**
     * Every callback runs on the thread that called execute.
     */
    public interface DownloadListener {
        void onStart(String fileName);
        void onProgress(long current, long total);
        void onComplete();
    }
}
