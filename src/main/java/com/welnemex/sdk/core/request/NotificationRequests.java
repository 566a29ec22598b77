/*
 * Turns an arbitrary Bundle into parameters for the notification endpoint. Each key is copied
 * under its own name on top of the base Request parameters, with the value rendered by toString,
 * so the caller decides every parameter name.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.config.ApiUrls;
import com.welnemex.sdk.frame.data.entity.BaseEntity.Request;

public class NotificationRequests {
    public static class NotificationRequest extends Request {

        private Bundle bundle;
        public static final String _EQUIPMENT_UUID="equipment_uuid";

        public NotificationRequest(Context context, Bundle bundle) {
            super(context);
            this.bundle = bundle;
        }

        public String getRequestUrl() {
            return ApiUrls.getNotificationUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // A null bundle is allowed and yields only the base parameters.
            if (this.bundle == null) {
                return params;
            }
            for (String key : this.bundle.keySet()) {
                // An exception on one key is swallowed, so the remaining keys are still copied.
                try {
                    Object valueObj = this.bundle.get(key);
                    String value = valueObj == null ? null : valueObj.toString();
                    // Null values and values whose text is empty are skipped. For example, an
                    // Integer 5 is sent as "5", while "" never reaches the map.
                    if (!TextUtils.isEmpty(value)) {
                        params.put(key, value);
                    }
                    BlackLog.showLogI("NotificationControl", "key: " + key + " -> value: " + value);
                } catch (Exception e) {
                }
            }
            return params;
        }
    }
}
