/*
 * Fetches game bulletins and turns each reply into Bulletin objects plus a state code.
 * TemporaryBulletinRequest and NormalBulletinRequest call the bulletin host by method name, and
 * the normal one adds the user id. Both response classes apply the same rule to every entry: keep
 * it only if it has a title and either a URL accepted by EmailValidator.isValidUrl or a non-empty
 * description. The shared key names and the type and state constants sit in the outer class, so
 * both parsers read identical fields.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.welnemex.sdk.core.info.BulletinInfo.Bulletin;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinRequests {

    private static final String bulletinTitleKey = "bulletin_title";
    private static final String bulletinUrlKey = "bulletin_url";
    private static final String bulletinDescKey = "bulletin_desc";
    
    /**
     * Read with a default of 0, which equals typeNormal when the key is absent.
     */
    private static final String bulletinTypeKey = "bulletin_type";  // 1,暂时公告,2链接跳转;
    
    /**
     * 游戏公告
     * "bulletin_type":2,	--链接跳转显示bulletin_url链接（必要）
     * "bulletin_type":1,	--临时公告显示bulletin_desc内容（必要）
     * 当公告内容不含bulletin_title和bulletin_url和bulletin_desc时，则判定公告为空
     */
    public static final int typeTemporary = 1;
    public static final int typeLink = 2;
    public static final int typeNormal = 0;
    
    /**
     * 游戏公告的状态（bulletin_id表示公告的唯一标识）
     */
    public static final int stateClosed = 3;	//游戏内没有未处理的公告
    /**
     * State codes carried in bulletin_state; a missing key is read as 0, the same as stateNone.
     */
    public static final int stateNone = 0;      //游戏没有公告
    public static final int stateNew = 1;       //有未读公告
    public static final int stateRead = 2;      //标记公告已读
    private static final String bulletinStateKey = "bulletin_state";
    private static final String bulletinIdKey = "bulletin_id";
    
    private static final String bulletinListKey = "bulletin_list";
    /**
     * 临时公告内容
     */
    public static class TemporaryBulletinRequest extends BaseEntity.Request {

        public TemporaryBulletinRequest(Context context) {
            super(context);
        }
        
        @Override
        public String getRequestUrl() {
            // There is no parameter override, so the request sends only what BaseEntity.Request
            // builds.
            return IConfig.getBulletinHost()+"?method=notice.temporary";
        }
    }
    
    /**
     * 临时公告响应数据
     */
    public static class BulletinDetailResponse extends BaseEntity.Response {

        private int bulletinState;
        private Bulletin bulletin;
        
        public BulletinDetailResponse(String requestResult) {
            super(requestResult);
        }

        /**
         * Returns null when the reply held no bulletin that passed the check in parseDataJSON.
         */
        public Bulletin getBulletinCrash() {
            return bulletin;
        }
        
        public int getBulletinState() {
            return this.bulletinState;
        }
        
        @Override
        protected void parseDataJSON(JSONObject jData) {
            bulletinState = jData.optInt(bulletinStateKey, 0);
            
            String title = jData.optString(bulletinTitleKey, "");
            String url = jData.optString(bulletinUrlKey, "");
            String desc = jData.optString(bulletinDescKey, "");
            
            // Example: title "T", url "" and desc "d" passes because of the description, while an
            // empty title is always dropped whatever url and desc hold.
            if (!TextUtils.isEmpty(title) && (EmailValidator.isValidUrl(url)
                    || !TextUtils.isEmpty(desc))) {
                bulletin = new Bulletin(
                        jData.optString(bulletinIdKey, ""),
                        jData.optInt(bulletinTypeKey,0),
                        title,
                        url, 
                        desc);
            }
        }
    }
    
    /**
     * 普通公告内容
     */
    public static class NormalBulletinRequest extends BaseEntity.Request {
        
        public NormalBulletinRequest(Context context) {
            super(context);
        }
        
        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap map = super.buildRequestParams();
            
            // Normal bulletins are requested per user, so the user id from UserInfo goes with the
            // request.
            map.put("user_id", UserInfo.getInstance().getUserId());
            
            return map;
        }
        
        @Override
        public String getRequestUrl() {
            return IConfig.getBulletinHost()+"?method=notice.normal";
        }
    }
    
    /**
     * 普通公告响应数据
     */
    public static class BulletinListResponse extends BaseEntity.Response {

        private int bulletinState;
        private List<Bulletin> bulletinList;
        
        public BulletinListResponse(String requestResult) {
            super(requestResult);
        }
        
        
        public List<Bulletin> getBulletinList() {
            // Null when the reply has no bulletin_list or the list is empty; a non-empty list
            // whose entries all fail the check gives an empty list instead.
            return bulletinList;
        }


        public int getBulletinState() {
            return this.bulletinState;
        }

        @Override
        protected void parseDataJSON(JSONObject jData) {
            bulletinState = jData.optInt(bulletinStateKey, 0);

            try {
                JSONArray jBulletinList = jData.optJSONArray(bulletinListKey);
                if (jBulletinList != null && jBulletinList.length() > 0) {
                    for (int i = 0; i < jBulletinList.length(); i++) {
                        // The list is created on the first pass through the loop, which is what
                        // separates the null result from the empty one.
                        if (bulletinList == null) {
                            bulletinList = new ArrayList<>();
                        }
                        
                        // getJSONObject throws if an entry is not an object; the catch below then
                        // ends parsing and keeps the entries already added.
                        JSONObject item = jBulletinList.getJSONObject(i);
                        String title = item.optString(bulletinTitleKey, "");
                        String url = item.optString(bulletinUrlKey, "");
                        String desc = item.optString(bulletinDescKey, "");
                        
                        if (!TextUtils.isEmpty(title) && (EmailValidator.isValidUrl(url)
                                || !TextUtils.isEmpty(desc))) {
                            bulletinList.add(new Bulletin(
                                    item.optString(bulletinIdKey, ""),
                                    item.optInt(bulletinTypeKey,0),
                                    title,
                                    url, 
                                    desc));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
