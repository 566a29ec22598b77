/*
 * Server protocol (what the SDK sends and reads; the local server stand-in follows it):
 * - Every request is an HTTP POST to Request.getRequestUrl() (ApiUrls path, or a GAM/bulletin host
 *   URL with "?method=...") with Content-Type application/x-www-form-urlencoded; the body is
 *   RequestParamsMap.getSignAndURLEncodeStr(). Pages opened in a WebView get the same string
 *   appended to their URL (GET).
 * - Common parameters of every request (Request.buildRequestParams): app_id, game_id (manifest
 *   SDK_APP_ID / SDK_GAME_ID), sdk_version (core version code), os ("android"), time (epoch seconds).
 *   Parameters with a null or empty value are never sent.
 * - The parameters go in ascending key order as key=URLEncoder(value, UTF-8) joined by '&', then
 *   "&sign=" + md5 (32 lowercase hex) of all the raw values in that key order, concatenated with no
 *   separator, followed by the client secret (manifest SDK_GAME_CLIENT_SECRET).
 * - A guest token (getGuestToken) is Base64 of the JSON {"open_id": id, "sign": md5(id + secret)}.
 * - The answer is JSON {"state": int, "message": String, "data": {...}}; state 1 is success. A
 *   JSONObject "data" is parsed whatever the state, so a failure should send "data": [] or none.
 */
package com.welnemex.sdk.frame.data.entity;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Base64;
import com.black.tools.algorithm.Encryption;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holder of the request and response bases that every server call of the SDK uses.
 */
public class BaseEntity {

    /**
     * A server request: its URL and its parameters. Subclasses add their keys on top of
     * super.buildRequestParams().
     */
    public static abstract class Request {

        /**
         * Context kept for subclasses that need it to build their URL or parameters; the base
         * class only stores it.
         */
        protected Context mCtx;

        public Request(Context context) {
            this.mCtx = context;
        }

        /**
         * The full URL the body is posted to; each request kind supplies its own.
         */
        public abstract String getRequestUrl();

        /**
         * The parameters every request sends.
         */
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = new RequestParamsMap();
            // GameConfig answers "" for a missing meta-data name, and put drops empty values, so
            // an unconfigured id is left out rather than sent blank.
            params.put("app_id", GameConfig.getAppId());
            params.put("game_id", GameConfig.getGameId());
            params.put("sdk_version", "" + VersionInfo.getCoreVersionCode());
            params.put("os", "android");
            // Seconds, not milliseconds: 12345678 ms becomes "12345".
            params.put("time", "" + System.currentTimeMillis() / 1000);
            return params;
        }

        /**
         * The guest token sent for an open id: the id with its signature, Base64-encoded JSON.
         */
        protected String getGuestToken(String openId) {
            // A null or empty id gives an empty token, which put then leaves out of the request.
            if (TextUtils.isEmpty(openId)) {
                return "";
            }
            JSONObject jParams = new JSONObject();
            try {
                jParams.put("open_id", openId);
                // The signature is the MD5 of the id followed by the client secret; a
                // JSONException here is only printed, and the token is built from whatever was
                // put.
                jParams.put("sign", Encryption.encodeMD5(openId + GameConfig.getGameClientSecret()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The token is the Base64 of the JSON text, such as {"open_id":"42","sign":"..."}.
            return Base64.encode(jParams.toString().getBytes());
        }

        /**
         * Request parameters in key order. A null or empty value is not stored.
         */
        public static class RequestParamsMap extends TreeMap<String, String> {

            @Override
            public String put(String key, String value) {
                // A null or empty value is ignored and null is returned, so it neither adds a key
                // nor replaces or removes an existing one; a key once set keeps its last non-empty
                // value.
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                return super.put(key, value);
            }

            /**
             * The url-encoded parameters followed by their signature, as "k=v&...&sign=...".
             */
            public String getSignAndURLEncodeStr() {
                StringBuilder query = new StringBuilder();
                StringBuilder values = new StringBuilder();
                for (Map.Entry<String, String> entry : entrySet()) {
                    // Values are URL-encoded for the query but appended raw to the signed string,
                    // so {a="1 2", b="x"} yields a=1+2&b=x&sign=md5("1 2x" + secret).
                    query.append(entry.getKey()).append('=').append(encode(entry.getValue())).append('&');
                    values.append(entry.getValue());
                }
                // The trailing '&' left by the loop joins sign on; with no parameters the result
                // is only sign= followed by the MD5 of the secret.
                query.append("sign=").append(Encryption.encodeMD5(values + GameConfig.getGameClientSecret()));
                return query.toString();
            }

            private static String encode(String value) {
                try {
                    return URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java runtime must support, so this raw fallback is
                    // not expected to run.
                    return value;
                }
            }
        }
    }

    /**
     * A server answer: the envelope {"state","message","data"}; a JSONObject data goes to
     * parseDataJSON. A null, empty or non-JSON answer is a failed response.
     */
    public static class Response {

        private int state;
        private String errorMsg;
        private String rawResponse;

        public Response(String jsonStr) {
            // Kept as received, even when parsing fails.
            rawResponse = jsonStr;
            // An empty or null answer leaves state at 0, so isSuccess is false and getError
            // reports state 0 with this message.
            if (TextUtils.isEmpty(jsonStr)) {
                errorMsg = "response is empty";
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                // A missing or non-numeric state reads as 0, which counts as failure.
                state = json.optInt("state", 0);
                errorMsg = json.optString("message", "");
                // optJSONObject gives null when data is absent, null or an array, so parseDataJSON
                // only ever receives an object.
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // Runs inside this constructor, before a subclass's own field initializers, so
                    // a subclass field declared with an initializer would overwrite what was
                    // parsed here.
                    parseDataJSON(data);
                }
            } catch (JSONException e) {
                BlackLog.showLogE("Response -> not JSON: " + e.getMessage());
                // Only new JSONObject can throw here, so state stays 0 and the answer counts as
                // failed.
                errorMsg = "response is not JSON";
            }
        }

        /**
         * Hook for subclasses; the base ignores the data.
         */
        protected void parseDataJSON(JSONObject dataJSON) {
        }

        public boolean isSuccess() {
            // Only state 1 is success; any other value, including the default 0, is failure.
            return state == 1;
        }

        public int getState() {
            return state;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public ErrorInfo getError() {
            // Builds a new ErrorInfo on every call, carrying the state and message as parsed.
            return new ErrorInfo(state, errorMsg);
        }

        public String getRawResponse() {
            return rawResponse;
        }
    }
}
