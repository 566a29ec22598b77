/*
 * Sends a feedback message and reports the outcome to an attached PresenterView. submitFeedback
 * wraps the description and mail address in a FeedbackRequest. executeFeedback shows the loading
 * indicator and runs a FeedbackTaskModel, which calls back into onModelSuccess or onModelFail.
 * Those callbacks dismiss the indicator and forward the result. The view must be attached before
 * submitting, and every view call is skipped once detachView has cleared it.
 */
package com.welnemex.sdk.core.presenter;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.base.PresenterView;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.request.Feedback;
import com.welnemex.sdk.core.task.FeedbackTaskModel;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class FeedbackPresenter implements Presenter {

    private final String tag = "FeedbackPresent";

    private final Context context;
    private PresenterView view;
    /**
     * Holds only the most recently started task; a second submit replaces the reference, so
     * cancelTask can reach only the newest request.
     */
    private FeedbackTaskModel task;

    public FeedbackPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(PresenterView view) {
        this.view = view;
    }

    public void submitFeedback(String description, String mailTo) {
        BlackLog.showLogD(tag, "doProblemFeedback() is called");

        Feedback.FeedbackRequest request = new Feedback.FeedbackRequest(context, mailTo, description);
        executeFeedback(request);
    }

    @Override
    public void cancelTask(int flag) {
        BlackLog.showLogD(tag, "user cancel the task of the LoginPresent");

        // The view is told TASK_CANCELLED under the caller's flag even when no task was ever
        // started and task is still null.
        if(task != null)
            task.cancelTask();

        if(isViewAttached()) {
            view.dismissLoading();
            view.onPresentError(flag, ErrorCodes.TASK_CANCELLED);
        }
    }

    @Override
    public void detachView(PresenterView view) {
        this.view = null;
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void onModelFail(BaseEntity.Request request, ErrorInfo errorInfo) {
        // Both callbacks report under the fixed flag 1, unlike cancelTask, which reports under the
        // caller's flag; a result that arrives after detachView is dropped.
        if(isViewAttached()) {
            view.dismissLoading();
            view.onPresentError(1, errorInfo);
        }
    }

    @Override
    public void onModelSuccess(BaseEntity.Response response) {
        if(isViewAttached()) {
            view.dismissLoading();
            view.onPresentSuccess(1, response);
        }
    }

    private void executeFeedback(final BaseEntity.Request request) {
        BlackLog.showLogD(tag, "executeFeedback() is called");

        // Without a view the request is never sent, and onModelFail's own guard then shows nothing
        // either. With a view the loading indicator stays up until the task's result reaches
        // onModelSuccess or onModelFail.
        if(isViewAttached()) {
            view.showLoading();
            task = new FeedbackTaskModel(this, request);
            task.executeTask();
        } else
            onModelFail(request, ErrorCodes.VIEW_NOT_ATTACHED);
    }

}
