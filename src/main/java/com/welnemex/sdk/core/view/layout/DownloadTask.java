/*
 * Download page run by a DownloadDialog. resume starts a worker thread that calls FileDownloader
 * and checks the MD5 there, then posts finish to the UI thread. finish dismisses the dialog and
 * hands the callback the path or the error. The finished flag is set in finish's UI-thread
 * runnable and in onDismiss, so at most one of success, error or cancel is reported. The cancel
 * button and any other dismissal go through onDismiss.
 */
package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.download.callback.DownloadCallback;
import com.welnemex.sdk.core.ui.dialog.DownloadDialog;
import com.welnemex.sdk.core.util.FileDownloader;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * <h1>下载任务</h1>
 * <p>Downloads fileUrl into fileName, in the given directory or else the cache directory,
 * starting when the dialog is shown. With a fileMD5 the file must have that MD5, and md5File, if
 * given, then keeps it. The callback gets the file's path; closing the dialog before the end is a
 * cancel.</p>
 */
public class DownloadTask extends BaseLayout {

    private static final String TAG = "DownloadTask";

    private final DownloadDialog dialog;
    private final String fileUrl;
    /**
     * Directory and name are joined once here, so the worker thread and FileDownloader write to
     * the same path that the callback later reports.
     */
    private final File targetFile;
    private final String fileName;
    private final String fileMD5;
    private final File md5File;
    private final ISDK.Callback<String> callback;

    private boolean started = false;
    private boolean finished = false;
    private Button cancelButton;

    public DownloadTask(DownloadDialog dialog, Activity activity, String fileUrl, String fileName, ISDK.Callback<String> callback) {
        // Short form: the cache directory, no MD5 check and no md5File.
        this(dialog, activity, null, activity.getCacheDir(), fileUrl, fileName, null, callback);
    }

    public DownloadTask(DownloadDialog dialog, Activity activity, String fileUrl, File file, String fileName, String fileMD5, String packages, String versionCode, ISDK.Callback<String> callback) {
        // packages and versionCode are only logged. md5File stays null, so a verified MD5 is not
        // saved.
        this(dialog, activity, null, file, fileUrl, fileName, fileMD5, callback);
        BlackLog.showLogI(TAG, "download -> packages:" + packages + " version_code:" + versionCode);
    }

    public DownloadTask(DownloadDialog dialog, Activity activity, File file, String fileUrl, String fileName, ISDK.Callback<String> callback) {
        this(dialog, activity, null, file, fileUrl, fileName, null, callback);
    }

    public DownloadTask(DownloadDialog dialog, Activity activity, File md5File, File file, String fileUrl, String fileName, String fileMD5, ISDK.Callback<String> callback) {
        super(activity);
        this.dialog = dialog;
        this.md5File = md5File;
        // Only this constructor can set md5File; every other constructor passes null.
        this.targetFile = new File(file, fileName);
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.fileMD5 = fileMD5;
        this.callback = callback;
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_download);
        TextView nameText = dialog.findViewById(R.id.layout_download_name_tv);
        nameText.setText(fileName);
        cancelButton = (Button) findClickableView(dialog, R.id.layout_download_cancel_btn);
    }

    /**
     * Starts the download once; later calls (every show of the dialog) find it running.
     */
    public void resume() {
        if (started) {
            return;
        }
        // Set before the thread starts, so a second call arriving meanwhile returns above instead
        // of starting a second download into the same file.
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileDownloader.download(fileUrl, targetFile, new DownloadCallback() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        finish(null, errorInfo);
                    }

                    @Override
                    public void onSuccess(File file, long size) {
                        BlackLog.showLogI(TAG, "download onSuccess -> " + file.getAbsolutePath() + " size:" + size);
                        // md5Of returns lower-case hex, and equalsIgnoreCase also accepts an
                        // upper-case fileMD5. A read failure gives "", which never equals a
                        // non-empty fileMD5, so it counts as a mismatch and the file is deleted.
                        if (!TextUtils.isEmpty(fileMD5) && !fileMD5.equalsIgnoreCase(md5Of(file))) {
                            file.delete();
                            finish(null, new ErrorInfo(-1, "MD5 check failed: " + fileName));
                            return;
                        }
                        if (!TextUtils.isEmpty(fileMD5) && md5File != null) {
                            // A failed write is only logged inside write, and success is still
                            // reported.
                            write(md5File, fileMD5);
                        }
                        finish(file, null);
                    }
                });
            }
        }).start();
    }

    private void finish(final File file, final ErrorInfo error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A cancel has already been reported.
                if (finished) {
                    return;
                }
                // Set before dismiss, so that onDismiss, if the dismissal reaches it, sees the
                // task finished and reports no cancel.
                finished = true;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback == null) {
                    return;
                }
                if (file != null) {
                    callback.onSuccess(file.getAbsolutePath());
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Streams the file through MessageDigest in 8 KB chunks and renders the 16-byte digest as 32
     * lower-case hex digits; for example, byte 0x0a becomes "0a".
     */
    private static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "md5Of -> " + e);
            return "";
        }
    }

    private static void write(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            // The MD5 text is written as UTF-8 and replaces any earlier content of md5File.
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "write md5 -> " + e);
        }
    }

    @Override
    public void onClick(View v) {
        if (cancelButton == v) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDismiss() {
        // Reached by the cancel button or any other dismissal before finish ran. A download still
        // in progress keeps going, and its later finish returns at the finished check.
        if (!finished) {
            finished = true;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }
}
