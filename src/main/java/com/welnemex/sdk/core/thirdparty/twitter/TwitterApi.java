/*
 * Twitter login for the SDK, done either by the web login flow when GameConfig's Twitter web
 * switch is on, or by the Twitter Kit client. Each public call checks that switch first. It then
 * uses isClassRun to check that the Twitter classes can be used. Last, it initializes Twitter
 * lazily before touching it, so callers need no separate init step. startLogin opens Twitter's
 * authorization and passes back the session's OAuth token as a String, quickLogin answers with the
 * token of an already stored session, and logOut clears that session.
 */
package com.welnemex.sdk.core.thirdparty.twitter;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.welnemex.sdk.core.base.SdkBase;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * Twitter Api Features Proxy
 * <p> Twitter login; the credential is the session's OAuth token
 */
public class TwitterApi extends SdkBase {

  public static final String TAG = "TwitterApi";
  private static TwitterApi instance;
  /**
   * Set only by initTwitter, after Twitter.initialize returned; no code path resets it.
   */
  private boolean twitterInitialized;

  private TwitterApi() {
  }

  public static TwitterApi getInstance() {
    if (instance == null) {
      synchronized (TwitterApi.class) {
        if (instance == null) {
          instance = new TwitterApi();
        }
      }
    }
    return instance;
  }

  /**
   * Twitter is set up once, with the consumer key and secret of the manifest meta-data.
   */
  private void initTwitter(Context context) {
    if (twitterInitialized) {
      return;
    }
    // The base class's init runs once, together with the Twitter setup, because the same flag
    // guards both.
    super.init();
    TwitterAuthConfig authConfig = new TwitterAuthConfig(GameConfig.getString("TWITTER_CONSUMER_KEY"),
        GameConfig.getString("TWITTER_CONSUMER_SECRET"));
    // Twitter must be configured before TwitterCore or TwitterAuthClient are used, which is why
    // every entry point calls initTwitter before them.
    Twitter.initialize(new TwitterConfig.Builder(context).twitterAuthConfig(authConfig).build());
    twitterInitialized = true;
  }

  public void startLogin(Activity activity, final ISDK.Callback<String> callback) {
    // The web switch takes priority over everything else. With it on, the request goes to
    // WebLoginControl under the "twitter" key and no Twitter Kit class is touched.
    if (GameConfig.getLoginTwitterWebControl()) {
      WebLoginControl.startLogin(activity, "twitter", TAG, callback);
      return;
    }
    // Index 2 of the stack trace is the frame that called startLogin (0 is getStackTrace, 1 is
    // this method). When the check fails, the callback gets TWITTER_NOT_AVAILABLE and nothing else
    // runs.
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      if (callback != null) {
        callback.onError(ErrorCodes.TWITTER_NOT_AVAILABLE);
      }
      return;
    }
    BlackLog.showLogD(TAG, "startLogin() called in the thread " + Thread.currentThread().getId());
    // A null activity or callback is only logged, and the caller gets no answer at all.
    if (activity == null || callback == null) {
      BlackLog.showLogE(TAG, "startLogin() called with null arguments");
      return;
    }
    initTwitter(activity);
    // The result arrives later through this callback. On success only the token string is passed
    // on, not the token secret or other session fields. Failure becomes an ErrorInfo with code -1
    // and the exception's message.
    new TwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
      @Override
      public void success(Result<TwitterSession> result) {
        callback.onSuccess(result.data.getAuthToken().token);
      }

      @Override
      public void failure(TwitterException exception) {
        callback.onError(new ErrorInfo(-1, exception.getMessage()));
      }
    });
  }

  /**
   * Answers with the active session's token without any login screen.
   */
  public void quickLogin(Activity activity, ISDK.Callback<String> callback) {
    if (GameConfig.getLoginTwitterWebControl()) {
      WebLoginControl.quickLogin(activity, "twitter", callback);
      return;
    }
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      if (callback != null) {
        callback.onError(ErrorCodes.TWITTER_NOT_AVAILABLE);
      }
      return;
    }
    BlackLog.showLogD(TAG, "quickLogin() called in the thread " + Thread.currentThread().getId());
    if (activity == null || callback == null) {
      BlackLog.showLogE(TAG, "quickLogin() called with null arguments");
      return;
    }
    initTwitter(activity);
    // No login screen is involved. If Twitter holds an active session its token answers at once,
    // otherwise the callback gets TOKEN_EMPTY; both answers come synchronously on the calling
    // thread.
    TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
    if (session != null) {
      callback.onSuccess(session.getAuthToken().token);
    } else {
      callback.onError(ErrorCodes.TOKEN_EMPTY);
    }
  }

  public void logOut(Activity activity) {
    if (GameConfig.getLoginTwitterWebControl()) {
      WebLoginControl.logOut(activity, "twitter");
      return;
    }
    // Unlike the login calls there is no callback here, so unavailable Twitter classes make logOut
    // return silently.
    if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
      return;
    }
    BlackLog.showLogD(TAG, "logOut() ");
    // Initialization is needed even for logout, because the session manager is reached through
    // TwitterCore.
    initTwitter(activity);
    TwitterCore.getInstance().getSessionManager().clearActiveSession();
  }

  @Override
  public boolean isClassRun(StackTraceElement element, Class... classes) {
    try {
      return super.isClassRun(element, TwitterCore.class, TwitterAuthClient.class);
    } catch (NoClassDefFoundError | Exception e) {
      BlackLog.showLogW(TAG, e.toString());
      return false;
    }
  }
}
