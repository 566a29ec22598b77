/*
 * A single request's unit of work: executeTask starts it, cancelTask returns a boolean for the
 * cancel, and it ends in onOpFail with its request or onOpSuccess with the reply.
 */
package com.welnemex.sdk.core.base;

import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * One request run for a {@link Presenter}; the result comes back through onOpFail/onOpSuccess.
 */
public interface TaskModel {

    boolean cancelTask();

    void executeTask();

    void onOpFail(BaseEntity.Request request, ErrorInfo errorInfo);

    void onOpSuccess(BaseEntity.Response response);
}
