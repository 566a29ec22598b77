/*
 * Builds ad-related server calls and parses the ad configuration reply. AdsEventRequest and
 * AdsSwitchRequest extend ReportRequests.ReportRequestBase: each adds its own fields to the
 * parameter map the base class builds and points at an ApiUrls endpoint. AdsConfigResponse reads
 * the same ads_type and ads_position keys out of the data object. The key constants sit in the
 * outer class, so the request and the response always use one spelling.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;

import com.welnemex.sdk.core.config.ApiUrls;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

public class AdsRequests {
    
    /**
     * Used both when parsing AdsConfigResponse and when building AdsEventRequest parameters, so
     * both sides stay on one key name.
     */
    private static final String adsPositionKey = "ads_position";
    private static final String adsTypeKey = "ads_type";
    
    /**
     * 广告配置信息
     */
    public static class AdsConfigResponse extends BaseEntity.Response {

        private String adsType;
        private String adsPosition;
        
        public AdsConfigResponse(String requestResult) {
            super(requestResult);
        }
        
        public String getAdsPosition() {
            return adsPosition;
        }
        
        public String getAdsType() {
            return adsType;
        }
        
        @Override
        protected void parseDataJSON(JSONObject jData) {
            // Absent keys fall back to empty strings, so after parsing the getters return ""
            // rather than null.
            adsType = jData.optString(adsTypeKey, "");
            adsPosition = jData.optString(adsPositionKey, "");
        }
    }
    
    
    /**
     * 广告事件统计
     */
    public static class AdsEventRequest extends ReportRequests.ReportRequestBase {

        private final String eventKey = "ads_event";
        private final String stateKey = "ads_state";
        
        protected String adsType;
        protected String adsPosition;
        protected String adsEvent;
        protected int adsState;
        
        
        
        public AdsEventRequest(Context context, String type, String position,
                String event, int adState) {
            super(context);
            
            adsType = type;
            adsPosition = position;
            adsEvent = event;
            adsState = adState;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // Begins with the map built by ReportRequestBase and then adds the four ad fields to
            // it.
            RequestParamsMap map = super.buildRequestParams();
            
            map.put(adsTypeKey, adsType);
            map.put(adsPositionKey, adsPosition);
            map.put(eventKey, adsEvent);
            // The int state is sent as its decimal text; for example, AdsResult.SUCCESS_JUMPAPP
            // gives "2".
            map.put(stateKey, adsState+"");
            
            return map;
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getAdsEventUrl();
        }
        
        /**
         * Network names that callers can pass as the type argument; the request sends whatever
         * string it receives as ads_type.
         */
        public interface AdsNetwork {
            String GOOGLE = "google";
            String FACEBOOK = "facebook";
            String VUNGLE = "vungle";
            String UNITY = "unity";
            String APPLOVIN = "applovin";
        }
        
        public interface AdsEvent {
            String ADS_READY = "adsready";
            String ADS_START = "adsstart";
            String ADS_END = "adsend";
        }
        
        /**
         * Values intended for the adState constructor argument, which is sent as ads_state.
         */
        public interface AdsResult {
            int FAIL = 0;
            int SUCCESS = 1;
            int SUCCESS_JUMPAPP = 2;
            int SUCCESS_SHUTEARLY = 3;
        }
    }
    
    /**
     * 用户请求广告状态
     */
    public static class AdsSwitchRequest extends ReportRequests.ReportRequestBase {

        private final String switchKey = "switch_type";
        
        /**
         * The class offers the ADS_SWITCH_TYPE_* strings for this field, but any string passed in
         * is sent unchanged as switch_type.
         */
        protected String mSwitchtype;
        
        public static final String ADS_SWITCH_TYPE_READY = "adsready";
        public static final String ADS_SWITCH_TYPE_SELECT = "adsselect";
        
        public AdsSwitchRequest(Context context, String switchType) {
            super(context);
            
            mSwitchtype = switchType;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap map = super.buildRequestParams();
            
            map.put(switchKey, mSwitchtype);
            
            return map;
        }
        
        @Override
        public String getRequestUrl() {
            return ApiUrls.getAdsSwitchUrl();
        }
    }
}
