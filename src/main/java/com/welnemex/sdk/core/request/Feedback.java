/*
 * Sends user feedback. The request carries the current user id plus the email and problem text
 * given at construction; the response type adds no fields beyond its base.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;

import com.welnemex.sdk.core.config.ApiUrls;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

public class Feedback {
	
	public static class FeedbackRequest extends BaseEntity.Request {
		
		private final String PROBLEM_CONTENT_KEY = "problem_content";
		private final String EMAIL_KEY = "email";
		
		private String email;
		private String problemContent; 
		

		public FeedbackRequest(final Context context, final String email, final String problemContent) {
			super(context);
			this.email = email;
			this.problemContent = problemContent;
		}

		@Override
		public RequestParamsMap buildRequestParams() {
			// email and problemContent are fixed when the request is created, while user_id is
			// read from UserInfo each time the map is built.
			final RequestParamsMap params = super.buildRequestParams();
			
			params.put("user_id", UserInfo.getInstance().getUserId());
			
			params.put(EMAIL_KEY, email);
			
			params.put(PROBLEM_CONTENT_KEY, problemContent);
			
			return params;
		}

		@Override
		public String getRequestUrl() {
			return ApiUrls.getFeedbackUrl();
		}
		
	}
	
	
	public static class FeedbackResponse extends BaseEntity.Response{

		public FeedbackResponse(String jsonData) {
			super(jsonData);
		}
	}

}
