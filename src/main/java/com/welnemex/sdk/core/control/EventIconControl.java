/*
 * Drives the SDK's in-game event features. It fetches event configuration into the GameInfo
 * singleton, caches each event's icon image on disk, and wraps the remaining event requests as
 * single sends through RequestManager. Icons are downloaded only after a successful config fetch,
 * because the lists walked by downloadEventIcons come from the state that GameInfo.update fills.
 * Icon paths are published into GameInfo through putExtra, keyed by the cache file name.
 * showEventDialog opens the event dialog only when GameInfo reports itself fully loaded.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.black.tools.algorithm.Encryption;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.info.GameInfo;
import com.welnemex.sdk.core.request.GamActivity.BindInvitePrizeRequest;
import com.welnemex.sdk.core.request.GamActivity.EventReportRequest;
import com.welnemex.sdk.core.request.GamActivity.GamActivityInfoResponse;
import com.welnemex.sdk.core.request.GamActivity.GamActivityRequest;
import com.welnemex.sdk.core.request.GamActivity.InviteRequest;
import com.welnemex.sdk.core.request.GamActivity.PrizeExchangeRequest;
import com.welnemex.sdk.core.download.callback.DownloadCallback;
import com.welnemex.sdk.core.ui.dialog.GamDialog;
import com.welnemex.sdk.core.util.FileDownloader;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventIconControl {

    /**
     * TAG is also the name of the cache subdirectory that holds icon files, so changing it changes
     * where icons are stored and looked up.
     */
    private static final String TAG = "EventIconImage";

    public static void fetchEventIconConfig(final Context ctx) {
        GamActivityRequest request = new GamActivityRequest(ctx);
        RequestManager.getInstance().send(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String responseData) {
                // GameInfo is cleared before the success check, so an unsuccessful response leaves
                // it empty instead of keeping the previous config.
                GameInfo.getInstance().clear();
                GamActivityInfoResponse response = new GamActivityInfoResponse(responseData);
                if(response.isSuccess()) {
                    // The arguments are positional, so their order must match the parameter order
                    // of GameInfo.update.
                    GameInfo.getInstance().update(
                            ctx,
                            response.getFbLikeUrl(),
                            response.getShareUrl(),
                            response.getShareTitle(),
                            response.getShareDesc(),
                            response.getInviteUrl(),
                            response.getInviteTitle(),
                            response.getInviteDesc(),
                            response.getInviteState(),
                            response.getInviteCode(),
                            response.getInvitedCode(),
                            response.getLikeEventDesc(),
                            response.getLikeEventList(),
                            response.getShareEventDesc(),
                            response.getShareEventList(),
                            response.getInviteEventDesc(),
                            response.getInviteEventList(),
                            response.getFiveStarEventDesc(),
                            response.getFiveStarEventList()
                    );
                    downloadEventIcons(ctx);
                }
            }

            // Request errors and cancels are ignored: GameInfo is not touched and no icons are
            // downloaded.
            @Override
            public void onError(ErrorInfo errorInfo) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Gathers like, share and invite events into one map and registers icons already cached so
     * they can be used right away. It then downloads every icon again, whether cached or not.
     */
    private static void downloadEventIcons(final Context ctx) {
        // A new background thread runs the file checks and downloads, off the thread that
        // delivered the response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Collects a target file for every like, share and invite event. The three loops
                // below differ only in which GameInfo list they read.
                Map<GameInfo.EventInfo, File> fileMap = new HashMap<>();
                List<GameInfo.EventInfo> eventList = GameInfo.getInstance().getLikeEvents();
                if(eventList != null && eventList.size() > 0) {
                    for (GameInfo.EventInfo eventInfo : eventList) {
                        File targetFile = getEventIconFile(ctx, eventInfo);
                        fileMap.put(eventInfo, targetFile);
                        // Publishing an existing cached file right away makes the icon usable even
                        // if the fresh download below fails. The key is the MD5 file name and the
                        // value is the absolute path.
                        if (targetFile.exists()) {
                            GameInfo.getInstance().putExtra(targetFile.getName(), targetFile.getAbsolutePath());
                        }
                    }
                }
                eventList = GameInfo.getInstance().getShareEvents();
                if(eventList != null && eventList.size() > 0) {
                    for (GameInfo.EventInfo eventInfo : eventList) {
                        File targetFile = getEventIconFile(ctx,eventInfo);
                        fileMap.put(eventInfo,targetFile);
                        if(targetFile.exists()) {
                            GameInfo.getInstance().putExtra(targetFile.getName(), targetFile.getAbsolutePath());
                        }
                    }
                }
                eventList = GameInfo.getInstance().getInviteEvents();
                if(eventList != null && eventList.size() > 0) {
                    for (GameInfo.EventInfo eventInfo : eventList) {
                        File targetFile = getEventIconFile(ctx,eventInfo);
                        fileMap.put(eventInfo,targetFile);
                        if(targetFile.exists()) {
                            GameInfo.getInstance().putExtra(targetFile.getName(), targetFile.getAbsolutePath());
                        }
                    }
                }
                // Every collected icon is downloaded again to its MD5-named path. A successful
                // download publishes under the same key, so it replaces the earlier entry.
                for (GameInfo.EventInfo eventInfo : fileMap.keySet()) {
                    FileDownloader.download(eventInfo.eventImageUrl,fileMap.get(eventInfo),new DownloadCallback(){
                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            BlackLog.showLogE("loadEventIconImage" + " " + "downloadFile onError -> " + errorInfo.toString());
                        }
                        @Override
                        public void onSuccess(File downFile, long fileSize) {
                            BlackLog.showLogI("loadEventIconImage" + " " + "downloadFile onSuccess -> downFile:"+downFile.getAbsolutePath() + " fileSize:" + fileSize);
                            GameInfo.getInstance().putExtra(downFile.getName(), downFile.getAbsolutePath());
                        }
                    });
                }
            }
        }).start();
    }

    

    /**
     * Sends a BindInvitePrizeRequest and passes the raw response string to the caller's callback
     * without parsing it.
     */
    public static void fetchEventList(Context ctx,
                                      ISDK.Callback<String> callback) {
        BindInvitePrizeRequest request = new BindInvitePrizeRequest(ctx);
        RequestManager.getInstance().send(request, callback);
    }

    // Cached icon file named by the MD5 of the image URL.
    private static File getEventIconFile(Context ctx, GameInfo.EventInfo eventInfo){
        // A null event yields a null file rather than a path.
        if(eventInfo == null) {
            return null;
        }
        // Example: an icon URL whose hash is h maps to cacheDir/EventIconImage/h, so the same URL
        // always resolves to the same file across launches.
        return new File(ctx.getCacheDir() + File.separator +TAG, Encryption.encodeMD5(eventInfo.eventImageUrl));
    }

    /**
     * Wraps the request string in an InviteRequest; the response goes unparsed to the caller's
     * callback.
     */
    public static void requestEventDetail(Context ctx, String request, ISDK.Callback<String> callback) {
        InviteRequest requestDetail = new InviteRequest(ctx, request);
        RequestManager.getInstance().send(requestDetail, callback);
    }

    /**
     * The event is sent along with the request string in a PrizeExchangeRequest; the result is
     * passed straight to the callback.
     */
    public static void submitEventAction(Context ctx, String request, GameInfo.EventInfo eventInfo, ISDK.Callback<String> callback) {
        PrizeExchangeRequest prizeExchangeRequest = new PrizeExchangeRequest(ctx, request, eventInfo);
        RequestManager.getInstance().send(prizeExchangeRequest, callback);
    }

    /**
     * Builds an EventReportRequest from the request string and event name; the response is handled
     * only by the caller's callback.
     */
    public static void requestEventInvite(Context ctx, String request, String eventName, ISDK.Callback<String> callback) {
        EventReportRequest eventReportRequest = new EventReportRequest(ctx, request, eventName);
        RequestManager.getInstance().send(eventReportRequest, callback);
    }

    public static boolean isGamRewardGiveEnabled(Context ctx) {
        if(ctx != null) {
            // The resource string is the receiver of equals, so a null config value from
            // GameConfig gives false rather than an exception. A null context also gives false.
            return ctx.getString(R.string.sdk_gam_reward_give_prize_code).equals(GameConfig.getGamRewardGiveTypeControl());
        }
        return false;
    }

    public static void showEventDialog(Activity activity) {
        // If GameInfo is not fully loaded, the player sees the abnormal-data toast instead of the
        // dialog.
        if (null != GameInfo.getInstance() && GameInfo.getInstance().isFullyLoaded()) {
            GamDialog.create(activity).start().show();
        } else {
            CustomLog.Toast(activity, R.string.vsdk_gam_abnormal_interface_data);
        }
    }

}
