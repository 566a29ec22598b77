/*
 * Runs a dialog that asks the player to leave a store review and then claims and shows the reward
 * for doing so. A single state value records how far the flow has got: not clicked, clicked,
 * returned, claim sent, gift code received. initView seeds it from the first review event's
 * eventState, a tap on the confirm button moves it forward in handleCopyOrRedeem, and onResume
 * sends the prize-exchange request and moves it to the gift-code state on success. showEventInfo
 * redraws the text and the confirm label from the event after each step.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.black.tools.data.ClipBoardUtils;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.AppNavigator;
import com.welnemex.sdk.core.control.EventIconControl;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.core.info.GameInfo;
import com.welnemex.sdk.core.request.GamActivity;
import com.welnemex.sdk.core.ui.dialog.AskDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class AskFiveStarReviewsLayout extends BaseLayout {

    private static final String TAG = "AskFiveStarReviewsLayout";
    private TextView contentText;
    private TextView cancelButton;
    private TextView confirmButton;
    private ImageView closeButton;

    /**
     * Steps of the review flow in the order they happen. Apart from initView, which seeds the
     * value from the server state, the code here only ever moves state forward through these
     * numbers.
     */
    interface JumpState {
        /**
         * 未点击跳转
         */
        int NOT_CLICK_JUMP = 0;
        /**
         * 已点击跳转
         */
        int CLICKED_JUMP = 1;
        /**
         * App从跳转返回
         */
        int RETURN_APP_AFTER_JUMP = 2;
        /**
         * 跳转完成，发起领取
         */
        int NOTICE_JUMP_COMPLETE = 3;
        /***
         * 已领取GiftCode
         */
        int RECEIVE_GIFT_CODE = 4;
    }

    /**
     * Starts at NOT_CLICK_JUMP and keeps that value if initView finds no review event or gets an
     * eventState other than 0, 1 or 2.
     */
    private int state = JumpState.NOT_CLICK_JUMP;

    private final AskDialog dialog;
    public AskFiveStarReviewsLayout(AskDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    private void closeDialog() {
        dialog.close();
    }
    /**
     * Handles the confirm button. Before the reward arrives, it opens the review. After the reward
     * arrives, it copies the gift code.
     */
    private void handleCopyOrRedeem() {
        switch (state) {
            case JumpState.NOT_CLICK_JUMP:
                // There is no break here, so the first tap records the click and then falls into
                // the next cases, which open the review.
                state = JumpState.CLICKED_JUMP;
            case JumpState.CLICKED_JUMP:
            case JumpState.RETURN_APP_AFTER_JUMP:
            case JumpState.NOTICE_JUMP_COMPLETE:
                // Each tap in states 1 to 3 opens the review again. A successful return calls
                // onResume, which sends the claim. Cancel and error leave the state as it is.
                AppNavigator.jumpToReview(activity, new ISDK.Callback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        onResume();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(ErrorInfo error) {

                    }
                });
                break;
            case JumpState.RECEIVE_GIFT_CODE: {
                //已领取GiftCode
                GameInfo.EventInfo event = GameInfo.getInstance().getFirstReviewEvent();
                // With no review event there is no code to copy, so the review page is opened
                // directly and the dialog stays open.
                if (event == null) {
                    AppNavigator.jumpToReviewDirectly(activity);
                    return;
                }
                // When reward giving is enabled, the dialog closes only after the code is copied;
                // if the copy fails or the code is empty, it stays open with a toast. When reward
                // giving is disabled, the dialog just closes.
                if (EventIconControl.isGamRewardGiveEnabled(activity)) {
                    if (!TextUtils.isEmpty(event.eventGiftCode)) {
                        if (ClipBoardUtils.setSysClipboardText(activity, event.eventGiftCode)) {
                            CustomLog.Toast(activity, R.string.vsdk_copy_info_success);
                            closeDialog();
                        } else {
                            CustomLog.Toast(activity, R.string.vsdk_copy_info_fail);
                        }
                    } else {
                        CustomLog.Toast(activity, R.string.vsdk_ask_fivestar_notice_response_error);
                    }
                } else {
                    closeDialog();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Uptime in milliseconds of the last onResume that was not filtered out. It starts at 0.
     */
    long lastResumeTime;

    @Override
    public void onResume() {
        super.onResume();
        final long uptimeMillis = SystemClock.uptimeMillis();
        // Ignores calls that come within 2000 ms of the last accepted one, for example from both
        // the lifecycle and the review callback. Example: last accepted at 10000 and a call at
        // 11500 gives 10000 >= 9500, so the call is dropped; a call at 12500 gives 10000 >= 10500,
        // which is false, so it runs.
        if (lastResumeTime >= (uptimeMillis - 2000)) {
            BlackLog.showLogW(TAG, "onResume -> 过滤多次调用的情况 相差:" + (uptimeMillis - lastResumeTime));
            return;
        } else {
            lastResumeTime = uptimeMillis;
        }
        // The review was never opened, so there is nothing to claim.
        if (JumpState.NOT_CLICK_JUMP == state) {
            BlackLog.showLogW(TAG, "GoogleStoreReviewsState -> " + state);
            return;
        }
        // This happens once, on the first return after the click. Later resumes skip it because
        // the state has already moved on.
        if (JumpState.CLICKED_JUMP == state) {
            state = JumpState.RETURN_APP_AFTER_JUMP;
            FloatBallControl.disableFiveStarPopup(activity);
        }
        GameInfo.EventInfo fiveStarEventItem = GameInfo.getInstance().getFirstReviewEvent();
        if (fiveStarEventItem == null) {
            BlackLog.showLogE(TAG, "firstFiveStarEventItem == null");
            return;
        }
        GamActivity.PrizeExchangeRequest request = new GamActivity.PrizeExchangeRequest(activity,
                "fivestar", fiveStarEventItem);
        // The returned state moves straight to claim-sent, so the request below goes out in the
        // same call. In RECEIVE_GIFT_CODE the request is built but never sent.
        if (JumpState.RETURN_APP_AFTER_JUMP == state) {
            state = JumpState.NOTICE_JUMP_COMPLETE;
        }
        if (JumpState.NOTICE_JUMP_COMPLETE == state) {
            RequestManager.getInstance().send(activity, request, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onError(ErrorInfo error) {
                    // Shows the error text, or the literal "Error" when it is null, and redraws
                    // from the current event. The state stays claim-sent, so a later accepted
                    // resume sends the claim again.
                    CustomLog.Toast(activity, null == error ? "Error" : error.toString(), true);
                    GameInfo.EventInfo event = GameInfo.getInstance().getFirstReviewEvent();
                    showEventInfo(event);
                }

                @Override
                public void onSuccess(String data) {
                    GamActivity.EventClaimResponse eventClaimResponse = new GamActivity.EventClaimResponse(data);
                    // On success the event list is refreshed first, then the first review event is
                    // read again for display.
                    if (eventClaimResponse.isSuccess()) {
                        //领取成功后刷新数据
                        eventClaimResponse.refreshEventList();
                        // The state is set before showEventInfo because that method checks for
                        // RECEIVE_GIFT_CODE when reward giving is disabled.
                        state = JumpState.RECEIVE_GIFT_CODE;
                        GameInfo.EventInfo event = GameInfo.getInstance().getFirstReviewEvent();
                        showEventInfo(event);
                        if (EventIconControl.isGamRewardGiveEnabled(activity)) {
                            CustomLog.Toast(activity, R.string.vsdk_ask_fivestar_click_copy_button_receive_gift_code);
                        } else {
                            CustomLog.Toast(activity, R.string.vsdk_gam_claim_successfully);
                        }
                    } else {
                        // On a rejected claim the state stays NOTICE_JUMP_COMPLETE, so the next
                        // accepted onResume retries.
                        CustomLog.Toast(activity, eventClaimResponse.getErrorMsg(), true);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onDismiss() {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    public void onPresentError(int code, ErrorInfo error) {

    }

    @Override
    public void onPresentSuccess(int code, BaseEntity.Response response) {

    }

    @Override
    public void onClick(View v) {
        // Cancel and the close icon both just close the dialog. Only confirm moves the flow
        // forward.
        if (cancelButton == v) {
            closeDialog();
        } else if (confirmButton == v) {
            handleCopyOrRedeem();
        } else if (closeButton == v) {
            closeDialog();
        }
    }

    @Override
    protected void initView() {
        // Picks the landscape or the portrait layout. Both must hold the four ids below, because
        // the listeners are set without null checks.
        dialog.setContentView(isLandscape() ?
                R.layout.vsdk_layout_ask_fivestar_reviews :
                R.layout.vsdk_layout_ask_fivestar_reviews_p);
        contentText = dialog.findViewById(R.id.layout_ask_fivestar_content);
        cancelButton = dialog.findViewById( R.id.layout_ask_fivestar_cancel_btn);
        confirmButton = dialog.findViewById(R.id.layout_ask_fivestar_confirm_btn);
        closeButton = dialog.findViewById(R.id.layout_ask_fivestar_close_iv);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        GameInfo.EventInfo fiveStarEventItem = GameInfo.getInstance().getFirstReviewEvent();
        if (null != fiveStarEventItem) {
            // 活动状态 -> 跳转状态
            switch (fiveStarEventItem.eventState) {
                case 0:
                    state = JumpState.NOT_CLICK_JUMP;
                    break;
                case 1:
                    state = JumpState.RETURN_APP_AFTER_JUMP;
                    break;
                case 2:
                    state = JumpState.RECEIVE_GIFT_CODE;
                    break;
                default:
                    break;
            }
            BlackLog.showLogI(TAG, "firstFiveStarEvent -> eventState:" + fiveStarEventItem.eventState + " eventGiftCode:" + fiveStarEventItem.eventGiftCode + " GoogleStoreReviewsState:" + state);
            showEventInfo(fiveStarEventItem);
        }
    }

    /**
     * Does nothing for a null event. With reward giving enabled and a non-empty code, it shows the
     * code and the copy label. With reward giving disabled, it shows the claimed message only once
     * the code has been received. Any other case leaves the views unchanged.
     */
    private void showEventInfo(GameInfo.EventInfo fiveStarEventItem) {
        if (null == fiveStarEventItem) {
            return;
        }
        if (EventIconControl.isGamRewardGiveEnabled(activity)) {
            if (!TextUtils.isEmpty(fiveStarEventItem.eventGiftCode)) {
                contentText.setText(String.format(activity.getResources().getString(R.string.vsdk_ask_fivestar_content_show_gift_code), fiveStarEventItem.eventGiftCode));
                confirmButton.setText(R.string.vsdk_ask_fivestar_btn_confirm_copy);
            }
        } else if (JumpState.RECEIVE_GIFT_CODE == state) {
            contentText.setText(R.string.vsdk_gam_claim_successfully);
            confirmButton.setText(R.string.vsdk_btn_confirm);
        }
    }

}
