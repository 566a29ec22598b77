/*
 * Shows download progress through a single DownloadTask layout. Each download overload builds a
 * task from its arguments, attaches it and keeps it, so show can resume it later. onPause
 * dismisses a visible dialog instead of hiding it, and load is empty, so content only comes from a
 * download call.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;

import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.view.layout.DownloadTask;
import com.welnemex.sdk.frame.ISDK;

import java.io.File;

/**
 * <h1>SDK 中的下载弹窗</h1>
 */
public class DownloadDialog extends ActivityBoundDialog {


    /**
     * <h1>创建下载弹窗</h1>
     *
     * @param activity 新建下载弹窗需要的 activity
     */
    private DownloadDialog(Activity activity) {
        super(activity);
        this.dialog = this;
    }

    public static DownloadDialog create(Activity activity) {
        return new DownloadDialog(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isShowing()) {
            // Dismissed rather than hidden, so the dialog is not shown again when the activity
            // resumes.
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Resumes the most recent task after the window is shown; nothing happens before the first
        // download call.
        if (task != null) {
            task.resume();
        }
        // Set on every show, so back and outside touches can cancel this dialog, unlike the other
        // dialogs here.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Null until a download overload runs; each later call replaces it, and only the latest task
     * is resumed.
     */
    private DownloadTask task = null;

    //下载
    public DownloadDialog download(Activity activity, String fileUrl, String fileName, ISDK.Callback<String> callback) {
        // The overloads differ only in which DownloadTask constructor receives the arguments. The
        // order of File and URL arguments varies, for example the third overload takes file before
        // fileUrl.
        task = new DownloadTask(this, activity, fileUrl, fileName, callback);
        task.attach(this);
        return this;
    }

    //下载 with MD5
    public DownloadDialog download(Activity activity, String fileUrl, File file, String fileName, String fileMD5, String packages, String versionCode, ISDK.Callback<String> callback) {
        task = new DownloadTask(this, activity, fileUrl, file, fileName, fileMD5, packages, versionCode, callback);
        task.attach(this);
        return this;
    }

    //下载
    public DownloadDialog download(Activity activity, File file, String fileUrl, String fileName, ISDK.Callback<String> callback) {
        task = new DownloadTask(this, activity, file, fileUrl, fileName, callback);
        task.attach(this);
        return this;
    }

    //下载
    public DownloadDialog download(Activity activity, File md5File, File file, String fileUrl, String fileName, String fileMD5, ISDK.Callback<String> callback) {
        task = new DownloadTask(this, activity, md5File, file, fileUrl, fileName, fileMD5, callback);
        task.attach(this);
        return this;
    }

    @Override
    protected void load() {
        //no content
    }
}
