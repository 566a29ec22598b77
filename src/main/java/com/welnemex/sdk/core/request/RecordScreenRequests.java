/*
 * Reports a screen-recording event to its own endpoint. It adds the event name, success flag,
 * duration and file size to whatever ReportRequestBase already builds.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;

import com.welnemex.sdk.core.config.ApiUrls;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

public class RecordScreenRequests
{
    public static class RecordScreenRequest extends ReportRequests.ReportRequestBase
    {
        /**
         * These names are sent unchanged as recordscreen_event, but the constructor accepts any
         * string, not only these three.
         */
        public static final String RECORDSCREEN_EVENT_START = "recordscreen_start";
        public static final String RECORDSCREEN_EVENT_PAUSE = "recordscreen_pause";
        public static final String RECORDSCREEN_EVENT_STOP = "recordscreen_stop";

        /**
         * Flags sent as recordscreen_state. Since they pass through string concatenation, they
         * arrive as the text "1" or "0".
         */
        public static final int RECORDSCREEN_STATE_SUCCESS = 1;
        public static final int RECORDSCREEN_STATE_FAIL = 0;

        private final String EVENT_KEY = "recordscreen_event";
        private final String STATE_KEY = "recordscreen_state";
        private final String DURATION_KEY = "recordscreen_duration";
        private final String FILESIZE_KEY = "recordscreen_filesize";

        protected String mRecordScreenEvent = "";
        protected int mRecordScreenState = 0;
        protected long mRecordScreenDuration = 0;
        protected long mRecordScreenFilesize = 0;



        public RecordScreenRequest(Context context, String recordScreenEvent,int recordScreenState,long recordScreenDuration,long recordScreenFilesize)
        {
            super(context);
            this.mRecordScreenEvent = recordScreenEvent;
            this.mRecordScreenState = recordScreenState;
            this.mRecordScreenDuration = recordScreenDuration;
            this.mRecordScreenFilesize = recordScreenFilesize;

        }

        @Override
        public BaseEntity.Request.RequestParamsMap buildRequestParams()
        {
            BaseEntity.Request.RequestParamsMap params = super.buildRequestParams();
            params.put(EVENT_KEY,this.mRecordScreenEvent);
            // Numbers become decimal text through concatenation, with no unit conversion: a
            // duration of 1500 and a size of 0 are sent as "1500" and "0".
            params.put(STATE_KEY,""+this.mRecordScreenState);
            params.put(DURATION_KEY,""+this.mRecordScreenDuration);
            params.put(FILESIZE_KEY,""+this.mRecordScreenFilesize);

            return params;
        }

        @Override
        public String getRequestUrl()
        {
            return ApiUrls.getRecordScreenUrl();
        }

    }
}
