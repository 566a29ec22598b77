/*
 * Asks Google Play for its in-app review dialog and reports the outcome through an ISDK callback.
 * On devices older than Android 5.0 it opens the store page instead and reports success with 0.
 * Otherwise it requests a ReviewInfo, launches the review flow with it, and reports success with
 * the ReviewInfo's describeContents value, or an error with null if either step fails.
 */
package com.welnemex.sdk.core.thirdparty.google.review;

import android.app.Activity;
import android.os.Build;

import com.black.tools.log.BlackLog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.welnemex.sdk.core.control.AppNavigator;
import com.welnemex.sdk.frame.ISDK;

public class ReviewHelper {

  private static final String TAG = "ChannelUtils";

  private static boolean isApiSupported() {
    // Android 5.0 (API 21) Lollipop or higher
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public static void showInAppReview(final Activity act, final ISDK.Callback<Integer> callback) {
    // The fallback reports 0 through onSuccess at once, without waiting for anything to happen on
    // the store page.
    if (!isApiSupported()) {
      AppNavigator.openStorePage(act);
      if (callback != null) {
        callback.onSuccess(0);
      }
      return;
    }
    BlackLog.showLogI(TAG, "showInAppReviews called~");
    final ReviewManager manager = ReviewManagerFactory.create(act);
    Task<ReviewInfo> request = manager.requestReviewFlow();
    request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
      @Override
      public void onComplete(Task<ReviewInfo> task) {
        BlackLog.showLogD(TAG, "requestReviewFlow onComplete -> isSuccessful:" + task.isSuccessful());
        if (task.isSuccessful()) {
          // We can get the ReviewInfo object
          final ReviewInfo reviewInfo = task.getResult();
          // Captured here because the inner listener reports it as the success value.
          final int describeContents = reviewInfo.describeContents();
          BlackLog.showLogD(TAG, "reviewInfo -> describeContents:" + describeContents);
          Task<Void> flow = manager.launchReviewFlow(act, reviewInfo);
          flow.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
              BlackLog.showLogD(TAG, "launchReviewFlow onComplete -> isSuccessful:" + task.isSuccessful());
              if (task.isSuccessful()) {
                if (callback != null) {
                  callback.onSuccess(describeContents);
                }
              } else {
                if (callback != null) {
                  // Errors carry no ErrorInfo in either failing step, so callbacks must accept a
                  // null argument.
                  callback.onError(null);
                }
              }
            }
          });
        } else {
          // There was some problem, report the error.
          if (callback != null) {
            callback.onError(null);
          }
        }
      }
    });
  }
}
