/*
 * Holds the shared base of report requests, which joins the user parameters of UserRequest with
 * the game, server and role values from DataCleaner.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;

import com.welnemex.sdk.core.data.request.base.UserRequest;
import com.welnemex.sdk.core.info.DataCleaner;

public class ReportRequests {

    /**
     * Base of the reports: the user and the current game, server and role.
     */
    public static abstract class ReportRequestBase extends UserRequest {

        public ReportRequestBase(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // Read from DataCleaner each time the parameters are built. They match the latest
            // setServerInfo or setRoleInfo call, or are empty strings before any role is reported
            // and after clear.
            params.put("game_name", DataCleaner.getInstance().getGameName());
            params.put("server_id", DataCleaner.getInstance().getServerId());
            params.put("server_name", DataCleaner.getInstance().getServerName());
            params.put("role_id", DataCleaner.getInstance().getRoleId());
            params.put("role_name", DataCleaner.getInstance().getRoleName());
            params.put("role_level", DataCleaner.getInstance().getRoleLevel());
            return params;
        }
    }
}
