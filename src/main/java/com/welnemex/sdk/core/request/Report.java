package com.welnemex.sdk.core.request;

/**
 * Report.ReportRequestBase is ReportRequests.ReportRequestBase.
 */
public class Report extends ReportRequests {
}
