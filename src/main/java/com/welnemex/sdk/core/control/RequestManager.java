/*
 * Holds one lazily made OkHttpClient and turns each BaseEntity.Request into an asynchronous form
 * POST. execute builds the call with newCall and enqueues it. Every outcome is posted through one
 * main-thread Handler: a bad URL, an HTTP error status or a transport failure goes to onError, and
 * a cancelled call goes to onCancel. The send, sendRequest and sendAndLog forms all end in
 * execute. A caller keeps the returned Call if it may need to cancel it.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the SDK's server requests: a form-encoded POST of the signed parameters to the request's
 * URL. The body goes to onSuccess, a transport failure to onError (-1001), a cancelled call to
 * onCancel; every callback runs on the main thread. All send/sendRequest/execute forms are the
 * same operation.
 */
public class RequestManager {
    private static final String TAG = "RequestManager";

    /**
     * The body is the string from getSignAndURLEncodeStr, sent unchanged under this content type.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RequestManager instance;

    private final OkHttpClient client;
    /**
     * OkHttp calls back on its own threads; this handler moves every delivery to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestManager() {
        // Example: a server that accepts the connection but sends nothing fails after 30 seconds
        // of read time and reaches onFailure as an IOException.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static RequestManager getInstance() {
        // The first check skips the lock once the instance exists. The second, inside the lock,
        // stops two threads that both saw null from making two clients.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * The HTTP client the SDK's calls share: requests, downloads and translations.
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * The HTTP call of a request, not yet started (also used by RequestSender).
     */
    public Call newCall(BaseEntity.Request request) {
        String url = request.getRequestUrl();
        BlackLog.showLogD(TAG, "request -> " + url);
        RequestBody body = RequestBody.create(FORM, request.buildRequestParams().getSignAndURLEncodeStr());
        // OkHttp's Request.Builder.url throws IllegalArgumentException for a URL it cannot parse,
        // and execute catches it.
        return client.newCall(new Request.Builder().url(url).post(body).build());
    }

    public Call execute(Context context, BaseEntity.Request request, final ISDK.Callback<String> callback) {
        final Call call;
        try {
            call = newCall(request);
        } catch (IllegalArgumentException e) {
            BlackLog.showLogE(TAG, "request -> bad url: " + e.getMessage());
            // A bad URL is also answered on the main thread, and null is returned in place of a
            // Call.
            deliverError(callback, e.getMessage());
            return null;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A call cancelled through cancel(Call) also fails with an IOException. isCanceled
                // tells it apart, so it reaches onCancel instead of onError.
                if (c.isCanceled()) {
                    deliverCancel(callback);
                } else {
                    BlackLog.showLogE(TAG, "onFailure -> " + c.request().url() + " : " + e);
                    deliverError(callback, e.toString());
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // For a non-2xx status the body is not read, and onError gets the code and
                    // message. Example: status 404 gives text starting "HTTP 404".
                    if (!response.isSuccessful()) {
                        BlackLog.showLogE(TAG, "onResponse -> " + c.request().url() + " : HTTP " + response.code());
                        deliverError(callback, "HTTP " + response.code() + " " + response.message());
                        return;
                    }
                    // The body is read here, on the OkHttp thread, before the response is closed.
                    // Only the finished string is posted to the main thread.
                    final String content = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(content);
                            }
                        }
                    });
                } catch (IOException e) {
                    // A read error while taking the body takes the same path as a transport
                    // failure, including the cancel check.
                    onFailure(c, e);
                } finally {
                    // Closing in finally frees the connection on every path: error status, success
                    // and read failure.
                    response.close();
                }
            }
        });
        return call;
    }

    private void deliverError(final ISDK.Callback<String> callback, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // Every error this class delivers carries code -1001 with the message text,
                    // the same code ErrorCodes uses for a request that got no reply.
                    callback.onError(new ErrorInfo(-1001, msg));
                }
            }
        });
    }

    private void deliverCancel(final ISDK.Callback<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public Call execute(BaseEntity.Request request, ISDK.Callback<String> callback) {
        return execute(null, request, callback);
    }

    public void send(BaseEntity.Request request, ISDK.Callback<String> callback) {
        execute(null, request, callback);
    }

    public void send(Context context, BaseEntity.Request request, ISDK.Callback<String> callback) {
        execute(context, request, callback);
    }

    public void sendRequest(BaseEntity.Request request, ISDK.Callback<String> callback) {
        execute(null, request, callback);
    }

    public void sendRequest(Context context, BaseEntity.Request request, ISDK.Callback<String> callback) {
        execute(context, request, callback);
    }

    /**
     * Sends a request whose answer only goes to the log, under the given tag and name.
     */
    public void sendAndLog(final String tag, final String name, BaseEntity.Request request) {
        // The callback only logs, so the caller learns nothing of the outcome. The returned Call
        // is dropped, so the request cannot be cancelled from here.
        execute(null, request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                BlackLog.showLogD(tag, name + " onSuccess -> " + response);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogE(tag, name + " onError -> ", errorInfo);
            }

            @Override
            public void onCancel() {
                BlackLog.showLogD(tag, name + " onCancel");
            }
        });
    }

    public void cancel(Call call) {
        // Null, as execute returns for a bad URL, is ignored.
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Calls running or waiting to run.
     */
    public int getRunningCount() {
        // Counts both calls in flight and calls the dispatcher has queued, so zero means nothing
        // is pending.
        return client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
    }
}
