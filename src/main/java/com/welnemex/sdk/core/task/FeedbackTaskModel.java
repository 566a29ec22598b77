/*
 * Turns a raw feedback reply into a presenter callback: an empty reply fails with REQUEST_FAILED,
 * a reply whose parsed status fails passes on the server's error, and a successful one becomes a
 * FeedbackResponse.
 */
package com.welnemex.sdk.core.task;

import android.text.TextUtils;

import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.request.Feedback;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class FeedbackTaskModel extends AsyncTaskModel {

    public FeedbackTaskModel(Presenter presenter, BaseEntity.Request request) {
        super(presenter, request);
    }

    @Override
    protected void handleResult(BaseEntity.Request request, String result) {
        // An empty string is what AsyncTaskModel passes on a network error, as well as an empty
        // body.
        if(TextUtils.isEmpty(result))
            onOpFail(request, ErrorCodes.REQUEST_FAILED);
        else {
            BaseEntity.Response response = new BaseEntity.Response(result);
            // The reply is parsed once to check its status, and the same string is parsed again as
            // the typed FeedbackResponse.
            if(response.isSuccess()) {
                onOpSuccess(new Feedback.FeedbackResponse(result));
            } else
                onOpFail(request, response.getError());
        }
    }

    @Override
    public void onOpFail(BaseEntity.Request request, ErrorInfo errorInfo) {
        presenter.onModelFail(request, errorInfo);
    }

    @Override
    public void onOpSuccess(BaseEntity.Response resultObj) {
        presenter.onModelSuccess(resultObj);
    }

}
