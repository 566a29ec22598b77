/*
 * Single-method interface that turns a store purchase token into the game's OrderInfo,
 * synchronously.
 */
package com.welnemex.sdk.frame.callback;

import com.welnemex.sdk.frame.info.OrderInfo;

/**
 * Asks the game, on a worker thread, for the order that belongs to a store purchase token.
 */
public interface SubmitCpTradeSnListener {
    OrderInfo submitRequestSync(String purchaseToken);
}
