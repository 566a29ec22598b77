/*
 * Supports the exit-game flow. showExitGameDialog shows the exit dialog with the caller's
 * callback. loadExitResources asks the server for an image URL and downloads that image into the
 * app's cache directory.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.request.ServiceConfigs.ApiUrlRequest;
import com.welnemex.sdk.core.request.ServiceConfigs.JumpLinkResponse;
import com.welnemex.sdk.core.download.callback.DownloadCallback;
import com.welnemex.sdk.core.ui.dialog.ExitDialog;
import com.welnemex.sdk.core.util.FileDownloader;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;

public class ExitGameControl {

    public static void showExitGameDialog(Activity activity,
                                          ISDK.ExitGameCallback callback) {
        ExitDialog.create(activity).setCallback(callback).show();
    }


    public static void loadExitResources(final Context ctx) {
        ApiUrlRequest request = new ApiUrlRequest(ctx);
        BlackLog.showLogD("getExitResources is called");
        RequestManager.getInstance().send(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String responseData) {
                JumpLinkResponse response = new JumpLinkResponse(responseData);
                // An unsuccessful response only logs, and request errors or cancels are ignored,
                // so no download starts in those cases.
                if(response.isSuccess()) {
                    final String imageUrl = response.getImageUrl();
                    BlackLog.showLogD("getExitResources On ->  imageUrl:" + imageUrl);
                    // The file name is fixed, so every successful fetch downloads to the same
                    // cache path, whatever the URL.
                    final File targetFile = new File(ctx.getCacheDir(),"exitgamedialog_image.jpg");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Both download callbacks only log and record no path, so code that
                            // needs the image has to use the same cache file name.
                            FileDownloader.download(imageUrl,targetFile,new DownloadCallback(){
                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    BlackLog.showLogE("getExitResources" + " " + "downloadFile onError -> " + errorInfo.toString());
                                }

                                @Override
                                public void onSuccess(File downFile, long fileSize) {
                                    BlackLog.showLogI("getExitResources" + " " + "downloadFile onSuccess -> downFile:"+downFile.getAbsolutePath() + " fileSize:" + fileSize);
                                }
                            });
                        }
                    }).start();
                } else {
                    BlackLog.showLogI("getExitResources"+ " Off ");
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    
}
