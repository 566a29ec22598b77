/*
 * Fetches a URL with a blocking OkHttp GET through the client RequestManager holds, streams the
 * body into a file in 8 KB chunks, and reports the outcome through the DownloadCallback on the
 * calling thread. The response is closed by try-with-resources on every path.
 */
package com.welnemex.sdk.core.util;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.core.download.callback.DownloadCallback;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file with a plain GET. It blocks, so callers run it on a worker thread.
 */
public class FileDownloader {

    /**
     * Writes the body of url to target (creating its parent directories) and reports the file
     * with its size, or an error: the HTTP status for a failed response, -1001 when the request
     * or the write failed. A failed download leaves no partial file behind.
     */
    public static void download(String url, File target, DownloadCallback callback) {
        BlackLog.showLogD("FileDownloader download -> url = " + url + " target = " + target);
        File parent = target.getParentFile();
        // The parent directories are made first so that FileOutputStream can create the target in
        // a directory that did not exist yet.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = RequestManager.getInstance().getClient().newCall(request).execute()) {
            // This return happens before the file is opened, so nothing is written for an HTTP
            // error.
            if (!response.isSuccessful() || response.body() == null) {
                callback.onError(new ErrorInfo(response.code(), "download failed: " + response.message()));
                return;
            }
            // Bytes are counted as they are written, so the reported size is the body length as
            // received, even when the server sent no length header.
            long size = 0;
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    size += len;
                }
            }
            callback.onSuccess(target, size);
        } catch (Exception e) {
            target.delete();
            callback.onError(new ErrorInfo(-1001, "download failed: " + e));
        }
    }
}
