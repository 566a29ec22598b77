/*
 * The callbacks a presenter makes on its view: the loading pair brackets a request, and the
 * outcome comes as an error call or a success call.
 */
package com.welnemex.sdk.core.base;

import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * The view side of a {@link Presenter}. The flag tells which call of the presenter the result
 * belongs to.
 */
public interface PresenterView {

    void showLoading();

    void dismissLoading();

    void onPresentError(int flag, ErrorInfo error);

    void onPresentSuccess(int flag, BaseEntity.Response response);
}
