/*
 * Callback for a download: onError receives an ErrorInfo on failure, and onSuccess receives the
 * downloaded file and its size.
 */
package com.welnemex.sdk.core.download.callback;

import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;

public interface DownloadCallback {
    void onError(ErrorInfo errorInfo);

    void onSuccess(File file, long size);
}
