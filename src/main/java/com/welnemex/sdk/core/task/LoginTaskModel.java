package com.welnemex.sdk.core.task;

import android.text.TextUtils;

import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.request.UserRequests;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Turns a raw login reply into a presenter callback: empty replies fail with REQUEST_FAILED,
 * failed statuses pass on the parsed error, and successes become a UserInfoResponse, the type
 * LoginPresenter casts to.
 */
public class LoginTaskModel extends AsyncTaskModel {

    public LoginTaskModel(Presenter presenter, BaseEntity.Request request) {
        super(presenter, request);
    }

    @Override
    protected void handleResult(BaseEntity.Request request, String result) {
        // An empty result comes from a network error in AsyncTaskModel or from an empty body; both
        // report REQUEST_FAILED.
        if(TextUtils.isEmpty(result))
            onOpFail(request, ErrorCodes.REQUEST_FAILED);
        else {
            BaseEntity.Response response = new BaseEntity.Response(result);
            if(response.isSuccess()) {
                // The success path builds a UserInfoResponse from the raw string, which is what
                // makes LoginPresenter's cast safe.
                onOpSuccess(new UserRequests.UserInfoResponse(result));
            } else
                onOpFail(request, response.getError());
        }
    }

    @Override
    public void onOpFail(BaseEntity.Request request, ErrorInfo errorInfo) {
        // The original request is passed along so that LoginPresenter can clear the access token
        // for a failed GuestLoginRequest.
        presenter.onModelFail(request, errorInfo);
    }

    @Override
    public void onOpSuccess(BaseEntity.Response resultObj) {
        presenter.onModelSuccess(resultObj);
    }

}
