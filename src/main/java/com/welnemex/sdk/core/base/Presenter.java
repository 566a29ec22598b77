/*
 * The contract a presenter keeps with its view and its task models. A view is attached and
 * detached, tasks are cancelled by the flag they were run with, and each model reports failure
 * with its request or success with its response.
 */
package com.welnemex.sdk.core.base;

import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * The presenter of a view: runs its task models and reports their results to the attached
 * {@link PresenterView}.
 */
public interface Presenter {

    void attachView(PresenterView view);

    void detachView(PresenterView view);

    void cancelTask(int flag);

    boolean isViewAttached();

    void onModelFail(BaseEntity.Request request, ErrorInfo errorInfo);

    void onModelSuccess(BaseEntity.Response response);
}
