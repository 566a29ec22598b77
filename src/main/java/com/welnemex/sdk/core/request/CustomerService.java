/*
 * Builds the customer-service request and parses its reply. The request reads game, server and
 * role values from the DataCleaner singleton and the session token from UserInfo each time its
 * parameters are built. It can be sent to the feedback host, or turned into a signed GET URL
 * through getGetUrl. The response holds the customer-service URL returned by the server.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.info.DataCleaner;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

public class CustomerService {
	
	public static class CustomerServiceRequest extends BaseEntity.Request {
		
		public CustomerServiceRequest(Context context) {
			super(context);
		}
		
		@Override
		public String getRequestUrl() {
			return IConfig.getFeedbackHost() + "?ct=index&ac=customerService&";
		}
		
		@Override
		public RequestParamsMap buildRequestParams() {
			// Adds to the parameters the parent builds. The role values are read at call time, so
			// the map reflects the current role, not the one at construction.
			final RequestParamsMap params = super.buildRequestParams();
			
			params.put("game_name", DataCleaner.getInstance().getGameName());
			params.put("server_id", DataCleaner.getInstance().getServerId());
			params.put("server_name", DataCleaner.getInstance().getServerName());
			params.put("role_id", DataCleaner.getInstance().getRoleId());
			params.put("role_name", DataCleaner.getInstance().getRoleName());
			
			params.put("role_level", DataCleaner.getInstance().getRoleLevel());

			params.put("token",UserInfo.getInstance().getSessionToken());
			
			return params;
		}
		
		/**
		 * Calls both getRequestUrl and getUrlSuffix, so the parameter map is rebuilt on every
		 * call.
		 */
		public String getGetUrl(){
			String url = getRequestUrl();
			BlackLog.showLogD("getGetUrl -> requestUrl = "+url);
			String urlSuffix = getUrlSuffix();
			// The suffix carries the user token, so only its presence is logged.
			BlackLog.showLogD("getGetUrl -> urlSuffix = "+(urlSuffix == null ? "null" : "<redacted>"));
			return  EmailValidator.joinUrl(url,urlSuffix);
		}
		
		// Returns null when any required role or token parameter is missing.
		public String getUrlSuffix(){
			RequestParamsMap map = buildRequestParams();
			
			// Only key presence is checked; game_name and role_level are not required.
			if(!map.containsKey("server_id")
					||!map.containsKey("server_name")
					||!map.containsKey("role_id")
					||!map.containsKey("role_name")
					||!map.containsKey("token")){
				return null;
			}
			
			return map.getSignAndURLEncodeStr();
		}
	}
	
	public static class CustomerServiceResponse extends BaseEntity.Response {
		
		private static final String CS_URL_KEY = "cs_url";
		
		private String csUrl;
		
		public CustomerServiceResponse(String jsonData) {
			super(jsonData);
		}
		
		public String getCSUrl() {
			return csUrl;
		}

		@Override
		protected void parseDataJSON(JSONObject dataJSON) {
			// Becomes an empty string when the reply has no cs_url; until this runs, csUrl is
			// null.
			csUrl = dataJSON.optString(CS_URL_KEY, "");
		}
	}
	
}
