/*
 * Builds role lifecycle reports on top of Report.ReportRequestBase. RoleReportRequest sends the
 * chosen report type both as the "type" parameter and as a suffix of the role-report URL. The
 * basic and simple variants send the base parameters unchanged to their own URLs.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;

import com.welnemex.sdk.core.config.ApiUrls;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RoleReport {

	public static class RoleReportRequest extends Report.ReportRequestBase {
		
		protected String mReportType;
		
		/**
		 * Has source retention only, so it has no runtime effect; its members are implicitly
		 * public static final String constants.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface RoleReportType {
			String CREATE = "create";
			String ENTER = "enter";
			String LEVELUP = "levelup";
			String SELECT = "select";
			String QUIT = "quit";
			String COMPLETENEWBIE = "completenewbie";
			String COMPLETEALLDAILYTASK = "completealldaily";
			String JOINGAMEGUILD = "joingameguild";
		}

		/**
		 * reportType is not checked against RoleReportType, so any string is accepted.
		 */
		public RoleReportRequest (Context context, String reportType) {
			super(context);
			mReportType = reportType;
		}
		
		@Override
		public BaseEntity.Request.RequestParamsMap buildRequestParams() {

			BaseEntity.Request.RequestParamsMap params = super.buildRequestParams();
			params.put("type", mReportType);

			return params;
		}
		
		@Override
		public String getRequestUrl() {
			// Appends the type directly; for example, ENTER yields getRoleReportUrl() followed by
			// "enter".
			return ApiUrls.getRoleReportUrl() + mReportType;
		}
	}

	/**
	 * Differs from RoleReportSimpleRequest only in its URL; buildRequestParams just delegates.
	 */
	public static class RoleReportBasicRequest extends Report.ReportRequestBase {
		
		public RoleReportBasicRequest(Context context) {
			super(context);
		}
		
		@Override
		public BaseEntity.Request.RequestParamsMap buildRequestParams() {

			return super.buildRequestParams();
		}
		
		@Override
		public String getRequestUrl() {
			return ApiUrls.getRoleReportBasicUrl();
		}
	}
	
	public static class RoleReportSimpleRequest extends Report.ReportRequestBase {

		public RoleReportSimpleRequest(Context context) {
			super(context);
		}
		
		@Override
		public BaseEntity.Request.RequestParamsMap buildRequestParams() {

			return super.buildRequestParams();
		}
		
		@Override
		public String getRequestUrl() {
			return ApiUrls.getRoleReportSimpleUrl();
		}
	}
	
}
