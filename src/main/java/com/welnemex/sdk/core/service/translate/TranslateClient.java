/*
 * Translates a batch of texts with one HTTP call. translate builds the JSON body and URL from
 * SdkConfig and sends the request asynchronously on RequestManager's shared OkHttp client, then
 * parses the reply on OkHttp's callback thread. answer moves the outcome to the main thread, where
 * the callback gets either the array of translations or TRANSLATE_FAILED.
 */
package com.welnemex.sdk.core.service.translate;

import android.os.Handler;
import android.os.Looper;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.control.RequestManager;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the translate API whose address and subscription key TranslateControl fetched from the
 * SDK server. One POST carries all texts as [{"Text": "..."}] to the address with "to=<language>";
 * the reply holds, in the same order, [{"translations": [{"text": "...", "to": "..."}]}].
 */
public class TranslateClient {

  private static final String TAG = "TranslateClient";
  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  /**
   * Bound to the main looper, so every callback runs on the UI thread, whatever thread OkHttp
   * answers on.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Answers on the main thread with one translation per text, in the order of the texts. Throws
   * when the API address is not known (TranslateControl not initialised) or a text is unusable.
   */
  public static void translate(String[] texts, String toLang, final ISDK.Callback<String[]> callback) throws JSONException {
    JSONArray body = new JSONArray();
    for (String text : texts) {
      body.put(new JSONObject().put("Text", text));
    }
    // HttpUrl.get throws IllegalArgumentException when the address is not a valid http or https
    // URL; OkHttp encodes the target language as a query parameter.
    HttpUrl url = HttpUrl.get(SdkConfig.translateApiUrl).newBuilder().addQueryParameter("to", toLang).build();
    Request request = new Request.Builder()
        .url(url)
        .header("Ocp-Apim-Subscription-Key", SdkConfig.translateSubscriptionKey)
        .post(RequestBody.create(JSON, body.toString()))
        .build();
    BlackLog.showLogD(TAG, "translate -> " + texts.length + " texts to " + toLang);

    RequestManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        BlackLog.showLogE(TAG, "translate -> onFailure " + e);
        answer(callback, null);
      }

      @Override
      public void onResponse(Call call, Response response) {
        String[] translations = null;
        try {
          if (response.isSuccessful()) {
            JSONArray results = new JSONArray(response.body().string());
            // The array is sized by the number of results in the reply.
            translations = new String[results.length()];
            for (int i = 0; i < translations.length; i++) {
              // Only the first translation of each result is used. A result without translations
              // or text throws JSONException, and then the whole batch fails with no partial
              // array.
              translations[i] = results.getJSONObject(i).getJSONArray("translations").getJSONObject(0).getString("text");
            }
          } else {
            BlackLog.showLogE(TAG, "translate -> HTTP " + response.code());
          }
        } catch (IOException | JSONException e) {
          BlackLog.showLogE(TAG, "translate -> " + e);
          translations = null;
        } finally {
          // Closing in finally releases the response on success, HTTP error and parse failure
          // alike.
          response.close();
        }
        answer(callback, translations);
      }
    });
  }

  /**
   * Null translations are a failure.
   */
  private static void answer(final ISDK.Callback<String[]> callback, final String[] translations) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // A null callback only skips the answer; the request has still been sent.
        if (callback == null) {
          return;
        }
        if (translations != null) {
          callback.onSuccess(translations);
        } else {
          callback.onError(ErrorCodes.TRANSLATE_FAILED);
        }
      }
    });
  }
}
