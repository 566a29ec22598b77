/*
 * Adds the logged-in user's id, read from the UserInfo singleton when the parameters are built, to
 * the parameters of BaseEntity.Request.
 */
package com.welnemex.sdk.core.data.request.base;

import android.content.Context;
import android.text.TextUtils;

import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * A request made for the logged-in user: it sends user_id.
 */
public abstract class UserRequest extends BaseEntity.Request {

    public UserRequest(Context context) {
        super(context);
    }

    /**
     * Whether a user is logged in, so the request can be sent.
     */
    public boolean isHaveUserId() {
        return !TextUtils.isEmpty(UserInfo.getInstance().getUserId());
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        // Put even when empty; buildRequestParams does not check isHaveUserId itself.
        params.put("user_id", UserInfo.getInstance().getUserId());
        return params;
    }
}
