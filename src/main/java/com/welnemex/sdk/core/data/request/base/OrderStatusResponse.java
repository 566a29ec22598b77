/*
 * Passes the raw JSON of an order status answer to BaseEntity.Response and adds no fields or
 * parsing of its own.
 */
package com.welnemex.sdk.core.data.request.base;

import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * The answer to PaymentRequests.OrderStatusRequest: state 1 means the order was delivered.
 */
public class OrderStatusResponse extends BaseEntity.Response {

    public OrderStatusResponse(String jsonStr) {
        super(jsonStr);
    }
}
