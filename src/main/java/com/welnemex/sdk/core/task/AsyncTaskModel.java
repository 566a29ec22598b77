/*
 * Base for tasks that send one request through RequestManager and hand the raw reply to a
 * subclass. executeTask starts the call and keeps its handle for cancelTask. Success passes the
 * body to handleResult, an error passes an empty string, and cancellation passes nothing.
 */
package com.welnemex.sdk.core.task;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.base.TaskModel;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import okhttp3.Call;

public abstract class AsyncTaskModel implements TaskModel {

    /**
     * Set by executeTask and used by cancelTask, so cancelling is meaningful only after the task
     * has started.
     */
    private Call call;
    protected BaseEntity.Request request;
    protected Presenter presenter;

    public AsyncTaskModel(Presenter presenter, BaseEntity.Request request) {
        this.presenter = presenter;
        this.request = request;
    }

    @Override
    public boolean cancelTask() {
        // Reports true whatever RequestManager does with the call.
        RequestManager.getInstance().cancel(call);
        return true;
    }

    @Override
    public void executeTask() {
        BlackLog.showLogD("AsyncTaskModel executeTask() is called");
        // Local copy captured by the callback, so the result is matched with the request this call
        // sent.
        final BaseEntity.Request request = this.request;
        call = RequestManager.getInstance().execute(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResult(request, result);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // The ErrorInfo is dropped; subclasses see only an empty string and report their
                // generic request failure.
                handleResult(request, "");
            }

            @Override
            public void onCancel() {}
        });
    }

    protected abstract void handleResult(BaseEntity.Request request, String result);
}
