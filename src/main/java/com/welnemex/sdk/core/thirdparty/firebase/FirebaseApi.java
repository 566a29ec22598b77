/*
 * Puts two Firebase features behind isClassRun, so the SDK keeps working when the Firebase
 * libraries are absent. getDynamicLink reads the dynamic link carried by an intent and answers the
 * callback asynchronously. setCrashlyticsUserIdentifier tags crash reports with a user id. Each
 * entry point first checks availability with a frame of the current stack, then gives up quietly
 * or answers FIREBASE_NOT_AVAILABLE.
 */
package com.welnemex.sdk.core.thirdparty.firebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.black.tools.log.BlackLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.welnemex.sdk.core.base.SdkBase;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Firebase Api Features Proxy
 * <p> Dynamic Links (the deep link that opened the app) and the Crashlytics user id
 */
public class FirebaseApi extends SdkBase {

  public static final String TAG = "FirebaseApi";
  private static FirebaseApi instance;

  private FirebaseApi() {
  }

  public static FirebaseApi getInstance() {
    if (instance == null) {
      synchronized (FirebaseApi.class) {
        if (instance == null) {
          instance = new FirebaseApi();
        }
      }
    }
    return instance;
  }

  /**
   * Answers with the deep link of the dynamic link in the intent, or null when there is none.
   */
  public void getDynamicLink(Activity activity, Intent intent, final ISDK.Callback<Uri> callback) {
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      // Answered synchronously, unlike the asynchronous answer below; the callback is used without
      // a null check.
      callback.onError(ErrorCodes.FIREBASE_NOT_AVAILABLE);
      return;
    }
    // Because the listener is tied to the activity, Play services drops it when the activity
    // stops, and a result arriving after that is never delivered.
    FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnCompleteListener(activity,
        new OnCompleteListener<PendingDynamicLinkData>() {
          @Override
          public void onComplete(Task<PendingDynamicLinkData> task) {
            if (task.isSuccessful()) {
              PendingDynamicLinkData data = task.getResult();
              // A successful task without link data, as for an intent that came from no dynamic
              // link, answers onSuccess with null.
              Uri deepLink = data != null ? data.getLink() : null;
              BlackLog.showLogD(TAG, "getDynamicLink -> deepLink:" + deepLink);
              callback.onSuccess(deepLink);
            } else {
              BlackLog.showLogE(TAG, "getDynamicLink -> " + task.getException());
              callback.onError(new ErrorInfo(-1, String.valueOf(task.getException())));
            }
          }
        });
  }

  public void setCrashlyticsUserIdentifier(String userId) {
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      return;
    }
    // Without Firebase the call does nothing, and there is no callback to report it.
    FirebaseCrashlytics.getInstance().setUserId(userId);
  }

  @Override
  public boolean isClassRun(StackTraceElement element, Class... classes) {
    try {
      // Only FirebaseDynamicLinks and FirebaseCrashlytics are checked, whatever classes are
      // passed; a missing library surfaces as NoClassDefFoundError and is read as unavailable.
      return super.isClassRun(element, FirebaseDynamicLinks.class, FirebaseCrashlytics.class);
    } catch (NoClassDefFoundError | Exception e) {
      BlackLog.showLogW(TAG, e.toString());
      return false;
    }
  }
}
