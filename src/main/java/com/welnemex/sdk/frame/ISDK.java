/*
 * Declares the callback and listener interfaces that the SDK and the game exchange; the interface
 * itself has no methods, so implementing it only brings these nested types into scope.
 */
package com.welnemex.sdk.frame;

import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * The SDK's facade type: the callbacks and listeners that the game and the SDK's parts hand each
 * other. UnlockGame is an ISDK, so UnlockGame.Callback is ISDK.Callback.
 */
public interface ISDK {

    /**
     * Result callback with three outcomes: a typed success value, an ErrorInfo failure, or
     * cancellation.
     */
    interface Callback<T> {
        void onSuccess(T t);

        void onError(ErrorInfo errorInfo);

        void onCancel();
    }

    interface ExitGameCallback {
        void onExitGame();

        void onReturnGame(boolean isLogout);

        void onCancel();
    }

    interface SplashListener {
        void onPopUp();

        void onRecoUp();

        void onError(ErrorInfo errorInfo);
    }

    interface AdsListener {
        void onAdsReady(boolean ready);
    }

    interface InitListener {
        void onAvailable(boolean available);
    }

    interface CustomerRedPointListener {
        void updateView(int redPointState, int unreadMsgNum);
    }

    /**
     * Re-declared here so games can name it as ISDK.SubmitCpTradeSnListener; it adds nothing to
     * the callback package's interface.
     */
    interface SubmitCpTradeSnListener extends com.welnemex.sdk.frame.callback.SubmitCpTradeSnListener {
    }
}
