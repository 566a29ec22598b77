/*
 * Decides when to show the floating ball overlay, the automatic five-star prompt and the
 * account-center takeover dialog as the player logs in, enters a role or levels up. Each lifecycle
 * hook reads the main state held by FloatBallInfo, which fetchFloatBallConfig fills, and the
 * player's level from DataCleaner. It then compares the level with configured limits. The static
 * floatBallShown flag remembers whether the ball was last shown or hidden, so some states skip
 * re-showing and onActivityResult can restore it after the overlay settings screen returns. Prompt
 * state that must outlast the process is kept in PreferenceStore.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.info.DataCleaner;
import com.welnemex.sdk.core.info.FloatBallInfo;
import com.welnemex.sdk.core.info.GameInfo;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.request.FloatBallConfig.FloatBallConfigRequest;
import com.welnemex.sdk.core.request.FloatBallConfig.FloatBallConfigResponse;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.core.ui.dialog.AskDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.ui.widget.FloatBallView;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class FloatBallControl {

    private static final String TAG = "FloatBallControl";


    /**
     * Values stored under the Auto_User_Account_Center_Popup preference. None (0) is the default
     * when nothing is stored.
     */
    private interface PopupState {
        int None = 0;
        int NotResponse = 1;
        int Responded = 2;
    }

    /**
     * Set once initFloatBall succeeds in showFloatingView and cleared by hideFloatingView. It is
     * static, so it lasts for the process rather than for one activity.
     */
    private static boolean floatBallShown = false;

    public static void afterEnterGameRole() {
        BlackLog.showLogD(TAG, "afterEnterGameRole called~");
        int mainState = FloatBallInfo.getInstance().getMainState();
        // States 1 and 2 go on only while the ball is not marked shown, state 3 always goes on,
        // and any other state does nothing.
        switch (mainState) {
            case 1: 
            case 2:
                if (floatBallShown) {
                    return;
                }
                break;
            case 3: 
                break;
            default:
                return;
        }
        if(!hasFloatWindowPermission(Core.getGameActivity())) {
            requestFloatWindowPermission(Core.getGameActivity());
        }
        if(reachedFloatBallThreshold()) {
            showFloatingView();
        }
    }

    public static void afterLogin() {
        BlackLog.showLogD(TAG, "afterLogin called~");
        int mainState = FloatBallInfo.getInstance().getMainState();
        // State 1 checks the shown flag and then falls into state 2, which goes on
        // unconditionally. Example: in state 2 with the ball already shown, showFloatingView is
        // still called again.
        switch (mainState) {
            case 1: 
                if (floatBallShown) {
                    return;
                }
                // falls through
            case 2:
                break;
            default:
                return;
        }
        if(!hasFloatWindowPermission(Core.getGameActivity())) {
            requestFloatWindowPermission(Core.getGameActivity());
        }
        if(reachedFloatBallThreshold()) {
            showFloatingView();
        }
    }

    public static void beforeLogin(final Activity act) {
        BlackLog.showLogD(TAG, "beforeLogin called~");
        int mainState = FloatBallInfo.getInstance().getMainState();
        // Only state 1 shows the ball before login. Here the permission step uses the passed
        // activity, but showFloatingView still creates the view on Core.getGameActivity().
        switch (mainState) {
            case 1:
                break;
            case 2:
            case 3:
            default:
                return;
        }
        if(!hasFloatWindowPermission(act)) {
            requestFloatWindowPermission(act);
        }
        if(reachedFloatBallThreshold()) {
            showFloatingView();
        }
    }

    public static void afterLevelUpRole() {
        BlackLog.showLogD(TAG, "afterLevelUpRole called~");
        Activity act = Core.getGameActivity();
        // The first event from getFirstReviewEvent drives the five-star prompt. An eventState
        // below 2 allows the rank red dot, and below 1 also allows the automatic popup.
        GameInfo.EventInfo evt = GameInfo.getInstance().getFirstReviewEvent();
        if(evt != null) {
            if(evt.eventState < 2) { 
                if(reachedReviewThreshold()) {
                    if(act != null) {
                        if(evt.eventState < 1) {
                            String value = DataCleaner.getInstance().getLevel();
                            try {
                                int level = Integer.parseInt(value);
                                boolean autoFiveStarPopup =
                                        PreferenceStore.getBoolean(act, "Auto_FiveStar_Reviews_Popup", true);
                                if(autoFiveStarPopup) {
                                    // The popup appears only at levels that are multiples of ten,
                                    // e.g. 20 or 30 but not 25. Clearing the preference right
                                    // after showing stops later automatic popups.
                                    if(level % 10 == 0) {
                                        AskDialog.create(act).fiveStarPraise().show();
                                        PreferenceStore.putBoolean(act, "Auto_FiveStar_Reviews_Popup", false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // This is reached whenever the limit is met and eventState is below 2, even
                    // when there is no game activity.
                    FloatBallInfo.getInstance().markRankRedDot();
                }
            }
        }
        int mainState = FloatBallInfo.getInstance().getMainState();
        // This repeats the afterEnterGameRole gating, but states outside 1 to 3 fall out of the
        // switch instead of returning, so the account-center check below still runs.
        switch (mainState) {
            case 1:
                if (!floatBallShown) {
                    if(!hasFloatWindowPermission(act)) {
                        requestFloatWindowPermission(act);
                    }
                    if(reachedFloatBallThreshold()) {
                        showFloatingView();
                    }
                }
                break;
            case 2:
                if (!floatBallShown) {
                    if(!hasFloatWindowPermission(act)) {
                        requestFloatWindowPermission(act);
                    }
                    if(reachedFloatBallThreshold()) {
                        showFloatingView();
                    }
                }
                break;
            case 3:
                if(!hasFloatWindowPermission(act)) {
                    requestFloatWindowPermission(act);
                }
                if(reachedFloatBallThreshold()) {
                    showFloatingView();
                }
                break;
        }
        // None shows the takeover dialog without changing the stored state. NotResponse marks the
        // chat red dot and moves the stored state to Responded. Responded does nothing.
        if(reachedUserCenterPopupThreshold()) {
            int popupState = getUserCenterPopupState(act);
            switch (popupState) {
                case PopupState.None:
                    TakeOverDialog.create(act).start().show();
                    break;
                case PopupState.NotResponse:
                    FloatBallInfo.getInstance().markChatRedDot();
                    markUserCenterPrompted(act);
                    break;
                case PopupState.Responded:
                    break;
            }
        }
    }

    public static void fetchFloatBallConfig(final Context ctx) {
        FloatBallConfigRequest request =
                new FloatBallConfigRequest(ctx);
        RequestManager.getInstance().send(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String responseData) {
                FloatBallConfigResponse response = new FloatBallConfigResponse(responseData);
                // Unsuccessful responses, errors and cancels leave FloatBallInfo holding its
                // previous values.
                if(response.isSuccess()) {
                    FloatBallInfo.getInstance().update(
                            response.getFloatBallShowState(),
                            response.getUserCenterState(),
                            response.getGameWebsiteState(),
                            response.getFacebookPageState(),
                            response.getFiveStarPraiseState(),
                            response.getGamGiftState(),
                            response.getCustomerServiceState(),
                            response.getHideFloatBallState(),
                            response.getGameWebsiteUrl(),
                            response.getFacebookPageUrl(),
                            response.getFloatBallRestrictLevel(),
                            response.getFiveStarReviewsRestrictLevel(),
                            response.getUserAccountCenterPopupLevel()
                    );
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }

            @Override
            public void onCancel() {
            }
        });
        // This is called right after send returns and does not read the response, so it works only
        // on the stored preference.
        checkUserCenterPopup(ctx);
    }

    public static void onResume() {
    }

    public static void onStop() {
        
    }

    public static void onPause() {
        
    }

    public static void onActivityResult(final Activity act,int requestCode) {
        // 7104 is the request code that requestFloatWindowPermission uses, so this branch runs
        // when the overlay settings screen returns and re-applies the last shown or hidden choice.
        if (requestCode == 7104) {
            if(floatBallShown) {
                showFloatingView();
            } else {
                hideFloatingView();
            }
        }
    }

    
    public static void onConfigurationChanged(Configuration newConfig) {
        BlackLog.showLogD(TAG, "onConfigurationChanged called1");
        FloatBallView.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Sets the same preference that afterLevelUpRole reads, so no automatic five-star popup
     * appears while it stays false.
     */
    public static void disableFiveStarPopup(Context ctx) {
        PreferenceStore.putBoolean(ctx, "Auto_FiveStar_Reviews_Popup", false);
    }

    
    
    
    // Always reports the permission as granted, only logging when it is missing.
    public static boolean hasFloatWindowPermission(Context ctx) { 
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(ctx)) {
                BlackLog.showLogE(TAG, "hasFloatWindowPermission -> false ~");
                return true;
            }
        }
        BlackLog.showLogD(TAG, "hasFloatWindowPermission -> true ~");
        return true;
    }

    

    

    /**
     * A non-numeric level counts as 0. The level limit comes from getFloatBallRestrictLevel, and
     * a limit of 0 or less is always reached.
     */
    private static boolean reachedFloatBallThreshold() {
        String value = DataCleaner.getInstance().getLevel();
        int level = 0;
        try {
            level = Integer.parseInt(value);
        } catch (Exception e) {}
        int restrict = FloatBallInfo.getInstance().getFloatBallRestrictLevel();
        // Example: level 12 with a limit of 10 gives true, and level 8 gives false.
        if(level >= restrict) {
            return true;
        }
        return false;
    }

    /**
     * The limit comes from getFiveStarReviewsRestrictLevel. A limit of 0 or less, or a non-numeric
     * level, means not reached.
     */
    private static boolean reachedReviewThreshold() {
        String value = DataCleaner.getInstance().getLevel();
        try {
            int level = Integer.parseInt(value);
            int restrict = FloatBallInfo.getInstance().getFiveStarReviewsRestrictLevel();
            if(restrict > 0 && level >= restrict) {
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Same rule as the review check, with the limit taken from getUserAccountCenterPopupLevel.
     */
    private static boolean reachedUserCenterPopupThreshold() {
        String value = DataCleaner.getInstance().getLevel();
        try {
            int level = Integer.parseInt(value);
            int restrict = FloatBallInfo.getInstance().getUserAccountCenterPopupLevel();
            if(restrict > 0 && level >= restrict) {
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    private static int getUserCenterPopupState(Context ctx) {
        int state = PreferenceStore.getInt(ctx,"Auto_User_Account_Center_Popup",PopupState.None);
        // A stored NotResponse or Responded is reported as Responded once mail or phone is bound.
        // None is returned as it is, even when bound.
        if(state != PopupState.None && UserInfo.getInstance().isMailOrPhoneBound()) {
            return PopupState.Responded;
        }
        return state;
    }

    private static void checkUserCenterPopup(Context ctx) {
        int state = getUserCenterPopupState(ctx);
        // Only a stored Responded is rewritten, to NotResponse. None and NotResponse are left
        // alone.
        if(state == PopupState.Responded) {
            setUserCenterPopupState(ctx, PopupState.NotResponse);
        }
    }

    private static void setUserCenterPopupState(Context ctx, int state) {
        PreferenceStore.putInt(ctx,"Auto_User_Account_Center_Popup",state);
    }

    public static void markUserCenterPrompted(final Context ctx) {
        int state = getUserCenterPopupState(ctx);
        // Moves None or NotResponse to Responded. Further calls leave Responded unchanged.
        switch (state) {
            case PopupState.None:
            case PopupState.NotResponse:
                setUserCenterPopupState(ctx, PopupState.Responded);
                break;
            case PopupState.Responded:
                break;
        }
    }

    public static void requestFloatWindowPermission(final Activity act) {
        BlackLog.showLogD(TAG, "requestFloatWindowPermission -> called ~");
        if (act == null) {
            return;
        }
        // The dialog's success callback opens the system overlay permission screen with request
        // code 7104, which onActivityResult handles. Error and cancel do nothing.
        ActionDialog.create(act).startAction("ask_authorize_float_ball_permission", new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String method) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                act.startActivityForResult(intent, 7104);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    
    
    public static boolean isShowFloatBall(){
        BlackLog.showLogD(TAG, "isShowFloatBall called");
        return FloatBallView.getInstance().isShowFloatView();
    }

    
    public static boolean showFloatingView() {
        BlackLog.showLogD(TAG, "showFloatingView called");
        if (initFloatBall()) {
            // The flag becomes true as soon as the view is created, before showFloatView returns,
            // so it records the request to show even when showFloatView reports false.
            floatBallShown = true;
           if (FloatBallView.getInstance().showFloatView()) {
               BlackLog.showLogD(TAG, "showFloatingView called1");
               return true;
           }
        }
        return false;
    }

    public static void hideFloatingView() {
        BlackLog.showLogD(TAG, "hideFloatingView called");
        FloatBallView.getInstance().hideFloatView();
        floatBallShown = false;
    }

    
    private static boolean initFloatBall() {
        BlackLog.showLogD(TAG, "initFloatBall called");
        Activity activity = Core.getGameActivity();
        // Without a game activity from Core no view is created. Otherwise the result is whether
        // FloatBallView created its view for that activity.
        if (activity == null) {
            return false;
        }
        return FloatBallView.getInstance().createFloatView(activity);
    }

    
    public static void destroyFloatBall() {
        // Only the view is destroyed; floatBallShown keeps its value.
        FloatBallView.getInstance().destroyFloatView();
    }

    

}
