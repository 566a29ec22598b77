/*
 * Lazily created singleton that downloads the SDK config file on a background thread. startDown
 * builds the source URL from the API host and the config name, and the target path under the app's
 * files directory, then hands both to FileDownloader. The result is only logged.
 */
package com.welnemex.sdk.frame.load;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.download.callback.DownloadCallback;
import com.welnemex.sdk.core.util.FileDownloader;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;

/**
 * Downloads the hot-fix (the SDK config file IConfig names, from the API host) into the app's
 * storage, when a cloud message asks for it.
 */
public class LoadHelper {
    private static final String TAG = "LoadHelper";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile LoadHelper instance;

    private LoadHelper() {
    }

    public static LoadHelper getInstance() {
        if (instance == null) {
            synchronized (LoadHelper.class) {
                if (instance == null) {
                    instance = new LoadHelper();
                }
            }
        }
        return instance;
    }

    public void startDown(Context context) {
        // The host and names are read on the calling thread when startDown runs, so later IConfig
        // changes do not affect a download already started.
        final String url = IConfig.getApiHost() + IConfig.getSdkConfigName();
        final File target = new File(new File(context.getFilesDir(), IConfig.getSdkDirectoryName()), IConfig.getSdkConfigName());
        // Each call starts a new thread, so calls are neither merged nor queued.
        new Thread() {
            @Override
            public void run() {
                // Both callbacks only log, so the caller learns nothing of success or failure.
                FileDownloader.download(url, target, new DownloadCallback() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        BlackLog.showLogE(TAG, "startDown onError -> ", errorInfo);
                    }

                    @Override
                    public void onSuccess(File file, long size) {
                        BlackLog.showLogI(TAG, "startDown onSuccess -> " + file + " size:" + size);
                    }
                });
            }
        }.start();
    }
}
