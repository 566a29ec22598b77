/*
 * Talks to the GAM activity endpoints and models their replies. GamActivityRequest fills the
 * shared parameters: user id, game, server and role values from the UserInfo and DataCleaner
 * singletons, plus the reward version type from GameConfig. Each subclass adds its own fields and
 * picks a method on the GAM host. GamActivityInfoResponse turns the activity info into four
 * EventInfo lists with their texts. EventClaimResponse parses one updated item, and its
 * refreshEventList pushes that item into the matching GameInfo list.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.info.DataCleaner;
import com.welnemex.sdk.core.info.GameInfo;
import com.welnemex.sdk.core.info.GameInfo.EventInfo;
import com.welnemex.sdk.core.info.UserInfo;
import com.welnemex.sdk.core.util.EmailValidator;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamActivity {

	/**
	 * KEY_EVENT and KEY_INVITE_CODE serve both as request parameter names and as keys read back
	 * from replies.
	 */
	private static final String KEY_EVENT = "event";
	private static final String KEY_GAM_VERSION_TYPE = "gam_version_type";
	private static final String KEY_INVITE_CODE = "invite_code";

    /**
     * Field keys of one event item, shared by the list entries and the claim reply. Each is read
     * with optString or optInt and a default ("" or 0), so an item missing a key still builds an
     * EventInfo.
     */
    public static final String KEY_ITEM_EVENT_ID = "item_event_id";
    public static final String KEY_ITEM_EVENT_STATE = "item_event_state";  
    public static final String KEY_ITEM_EVENT_TASK = "item_event_task";  
    public static final String KEY_ITEM_EVENT_PRIZE = "item_event_prize";  
    public static final String KEY_ITEM_EVENT_IMAGE = "item_event_image";
    public static final String KEY_ITEM_EVENT_TARGET = "item_event_target";
	public static final String KEY_ITEM_EVENT_VALUE = "item_event_value";
	public static final String KEY_ITEM_EVENT_CERT = "item_event_cert";
	public static final String KEY_ITEM_EVENT_GIFT_CODE = "item_event_gift_code";
	
	
	/**
	 * A missing item_event_state parses as 0, the same value as this status.
	 */
	public static final int STATUS_NOT_DONE = 0; //	未达成领取条件（0）
	public static final int STATUS_DONE = 1;     //		已可领取（1）
	public static final int STATUS_CLAIMED = 2;  //	已领取（2）
	
	public static class EventAction {
		
		public static final String CLICK = "click";
		public static final String COMPLETE = "complete";
	}
	
	/**
	 * Values of the "event" field in a claim reply. refreshEventList compares against these with
	 * equals, so case must match exactly.
	 */
	public static class EventType {

		public static final String LIKE = "like";
		public static final String SHARE = "share";
		public static final String INVITE = "invite";
		public static final String FIVESTAR = "fivestar";
		
	}
	
	/**
	 * Adds invite_code to the shared parameters when built with withInviteCode true. It can also
	 * append a signed parameter string to a URL the caller supplies.
	 */
	public static class InviteAwareActivityRequest extends GamActivityRequest{

		/**
		 * Fixed at construction; the one-argument constructor sets it to false.
		 */
		private final boolean withInviteCode;

		public InviteAwareActivityRequest(Context context) {
			this(context,false);
		}

		@Override
		public String getRequestUrl() {
			return "";
		}

		@Override
		public RequestParamsMap buildRequestParams() {
			final RequestParamsMap params = super.buildRequestParams();

			// The code is read from GameInfo when the map is built, unlike InviteRequest, which
			// takes it from its caller.
			if(withInviteCode){
				params.put(KEY_INVITE_CODE,GameInfo.getInstance().getInviteCode());
			}

			return params;
		}

		/**
		 * Rebuilds the parameter map through getUrlSuffix on each call, then joins the result onto
		 * contactUrl.
		 */
		public String getLabelValue(String contactUrl){
			BlackLog.showLogD("getLabelValue -> contactUrl = "+contactUrl);
			String urlSuffix = getUrlSuffix();
			BlackLog.showLogD("getLabelValue -> urlSuffix = "+urlSuffix);
			return  EmailValidator.joinUrl(contactUrl,urlSuffix);
		}

		// Returns null when any required user or role parameter is missing.
		private String getUrlSuffix(){
			RequestParamsMap map = buildRequestParams();

			// invite_code is not checked, so a missing code does not make the suffix null.
			if(!map.containsKey("user_id")
					||!map.containsKey("server_id")
					||!map.containsKey("server_name")
					||!map.containsKey("role_id")
					||!map.containsKey("role_name")){
				return null;
			}

			return map.getSignAndURLEncodeStr();
		}

		/**
		 * Declared after the methods; the one-argument constructor delegates here with false.
		 */
		public InviteAwareActivityRequest(Context context, boolean withInviteCode) {
			super(context);
			this.withInviteCode = withInviteCode;
		}
	}

	/**
	 * Base of every activity request below. Each subclass calls super.buildRequestParams first and
	 * then adds its own keys.
	 */
	public static class GamActivityRequest extends BaseEntity.Request {

		public GamActivityRequest(Context context) {
			super(context);
		}

		@Override
		public RequestParamsMap buildRequestParams() {
			// All values are read from the singletons when the map is built, so a request reflects
			// the role current at send time.
			final RequestParamsMap params = super.buildRequestParams();
			
			params.put("user_id", UserInfo.getInstance().getUserId());		
			params.put("game_name", DataCleaner.getInstance().getGameName());
			params.put("server_id", DataCleaner.getInstance().getServerId());
			params.put("server_name", DataCleaner.getInstance().getServerName());
			params.put("role_id", DataCleaner.getInstance().getRoleId());
			params.put("role_name", DataCleaner.getInstance().getRoleName());
			
			params.put("role_level", DataCleaner.getInstance().getRoleLevel());
			// The version type comes from GameConfig rather than from the user or role.
			params.put(KEY_GAM_VERSION_TYPE, GameConfig.getGamRewardGiveTypeControl());
			
			return params;
		}

		@Override
		public String getRequestUrl() {
			return IConfig.getGamHost() + "?method=gamActivity.getInfo";
		}

	}
	

	/**
	 * Fields stay null until parseDataJSON runs. The event lists stay null, not empty, when their
	 * event block or list is missing or has no entries.
	 */
	public static class GamActivityInfoResponse extends BaseEntity.Response{
		
		private static final String KEY_FIVESTAR_EVENT = "fivestar_event";
		private static final String KEY_INVITE_EVENT = "invite_event";
		private static final String KEY_SHARE_EVENT = "share_event";
		private static final String KEY_LIKE_EVENT = "like_event";
		private static final String KEY_INVITED_CODE = "invited_code";
		private static final String KEY_LIST = "list";
		
		private static final String KEY_DESC = "desc"; 
		
		private static final String KEY_SHARE_URL = "share_url";
		private static final String KEY_SHARE_TITLE = "share_title";
		private static final String KEY_SHARE_DESC = "share_desc";
		private static final String KEY_FB_LIKE_URL = "fb_like_url";
		
		private static final String KEY_INVITE_STATE = "invite_state";
		private static final String KEY_INVITE_URL = "invite_url";
		private static final String KEY_INVITE_TITLE = "invite_title";
		private static final String KEY_INVITE_DESC = "invite_desc";
		
		private List<EventInfo> likeEventList;
		private List<EventInfo> shareEventList;
		private List<EventInfo> inviteEventList;
		private List<EventInfo> fiveStarEventList;

		private String likeEventDesc;
		private String shareEventDesc;
		private String inviteEventDesc;
		private String fiveStarEventDesc;
		
		private int inviteState;
		private String inviteUrl;
		private String inviteTitle;
		private String inviteDesc;
		
		private String shareUrl;
		private String shareTitle;
		private String shareDesc;
		private String fbLikeUrl;
		
		private String inviteCode;
		private String invitedCode;
		
		public GamActivityInfoResponse(String jsonData) {
			super(jsonData);
		}

		@Override
		protected void parseDataJSON(JSONObject dataJSON) {
			
			// Flat fields default to "" or 0 when absent, so after parsing these getters are
			// non-null, while the event lists and descriptions may still be null.
			fbLikeUrl = dataJSON.optString(KEY_FB_LIKE_URL, "");
			
			shareUrl =  dataJSON.optString(KEY_SHARE_URL, "");
			shareTitle =  dataJSON.optString(KEY_SHARE_TITLE, "");
			shareDesc =  dataJSON.optString(KEY_SHARE_DESC, "");
			
			inviteUrl =  dataJSON.optString(KEY_INVITE_URL, "");
			inviteTitle =  dataJSON.optString(KEY_INVITE_TITLE, "");
			inviteDesc =  dataJSON.optString(KEY_INVITE_DESC, "");
			inviteState =  dataJSON.optInt(KEY_INVITE_STATE, 0);
			
			inviteCode =  dataJSON.optString(KEY_INVITE_CODE, "");
			invitedCode =  dataJSON.optString(KEY_INVITED_CODE, "");
			
			// Each event block has its own try. A bad entry stops only its own list, entries added
			// before it stay, and the following blocks still parse.
			try{
				JSONObject  likeEventJSON =  dataJSON.optJSONObject(KEY_LIKE_EVENT);
				
				if (likeEventJSON != null) {
					
					// Set only when the block exists. For example, no like_event gives
					// getLikeEventDesc() null, while a like_event without desc gives "".
					likeEventDesc = likeEventJSON.optString(KEY_DESC, "");
					
					JSONArray likeListJSON = likeEventJSON.optJSONArray(KEY_LIST);
					
					if (likeListJSON != null && likeListJSON.length()>0) {
						for (int i=0; i<likeListJSON.length(); i++) {
							
							// The list is created on the first entry, so a zero-length array
							// leaves it null.
							if (likeEventList == null) {
								likeEventList = new ArrayList<EventInfo>();
							}
							
							// getJSONObject throws JSONException when an entry is not an object,
							// which ends this loop through the catch below.
							JSONObject likeObj = likeListJSON.getJSONObject(i);

							likeEventList.add(new EventInfo(likeObj.optString(KEY_ITEM_EVENT_ID, ""),
									likeObj.optInt(KEY_ITEM_EVENT_STATE, 0), likeObj.optString(KEY_ITEM_EVENT_TASK, ""),
									likeObj.optString(KEY_ITEM_EVENT_PRIZE, ""), likeObj.optString(KEY_ITEM_EVENT_IMAGE, ""),
									likeObj.optInt(KEY_ITEM_EVENT_TARGET, 0), likeObj.optInt(KEY_ITEM_EVENT_VALUE, 0),
									likeObj.optString(KEY_ITEM_EVENT_CERT, ""), likeObj.optString(KEY_ITEM_EVENT_GIFT_CODE, "")
							));
						}
					}
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
			
			try{
				JSONObject  shareEventJSON =  dataJSON.optJSONObject(KEY_SHARE_EVENT);
				
				if (shareEventJSON != null) {
					
					shareEventDesc = shareEventJSON.optString(KEY_DESC, "");
					
					JSONArray shareListJSON = shareEventJSON.optJSONArray(KEY_LIST);
					
					if (shareListJSON != null && shareListJSON.length()>0) {
						for (int i=0; i<shareListJSON.length(); i++) {
							
							if (shareEventList == null) {
								shareEventList = new ArrayList<EventInfo>();
							}
							JSONObject shareObj = shareListJSON.getJSONObject(i);
							
							shareEventList.add(new EventInfo(shareObj.optString(KEY_ITEM_EVENT_ID, ""), 
									shareObj.optInt(KEY_ITEM_EVENT_STATE, 0), shareObj.optString(KEY_ITEM_EVENT_TASK, ""), 
									shareObj.optString(KEY_ITEM_EVENT_PRIZE, ""), shareObj.optString(KEY_ITEM_EVENT_IMAGE, ""), 
									shareObj.optInt(KEY_ITEM_EVENT_TARGET, 0), shareObj.optInt(KEY_ITEM_EVENT_VALUE, 0), 
									shareObj.optString(KEY_ITEM_EVENT_CERT, ""), shareObj.optString(KEY_ITEM_EVENT_GIFT_CODE, "")
									));
						}
					}
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
			
			try{
				JSONObject  inviteEventJSON =  dataJSON.optJSONObject(KEY_INVITE_EVENT);
				
				if (inviteEventJSON != null) {
					inviteEventDesc = inviteEventJSON.optString(KEY_DESC, "");
					
					JSONArray inviteListJSON = inviteEventJSON.optJSONArray(KEY_LIST);
					
					if (inviteListJSON != null && inviteListJSON.length()>0) {
						for (int i=0; i<inviteListJSON.length(); i++) {
							
							if (inviteEventList == null) {
								inviteEventList = new ArrayList<EventInfo>();
							}
							JSONObject inviteObj = inviteListJSON.getJSONObject(i);
							
							inviteEventList.add(new EventInfo(inviteObj.optString(KEY_ITEM_EVENT_ID, ""), 
									inviteObj.optInt(KEY_ITEM_EVENT_STATE, 0), inviteObj.optString(KEY_ITEM_EVENT_TASK, ""), 
									inviteObj.optString(KEY_ITEM_EVENT_PRIZE, ""), inviteObj.optString(KEY_ITEM_EVENT_IMAGE, ""), 
									inviteObj.optInt(KEY_ITEM_EVENT_TARGET, 0), inviteObj.optInt(KEY_ITEM_EVENT_VALUE, 0), 
									inviteObj.optString(KEY_ITEM_EVENT_CERT, ""), inviteObj.optString(KEY_ITEM_EVENT_GIFT_CODE, "")
									));
						}
					}
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
			
			try{
				JSONObject fiveStarEventJSON =  dataJSON.optJSONObject(KEY_FIVESTAR_EVENT);
				
				if (fiveStarEventJSON != null) {
					fiveStarEventDesc = fiveStarEventJSON.optString(KEY_DESC, "");
					
					JSONArray fiveStarListJSON = fiveStarEventJSON.optJSONArray(KEY_LIST);
					
					if (fiveStarListJSON != null && fiveStarListJSON.length()>0) {
						for (int i=0; i<fiveStarListJSON.length(); i++) {
							
							if (fiveStarEventList == null) {
								fiveStarEventList = new ArrayList<EventInfo>();
							}
							JSONObject fiveStarObj = fiveStarListJSON.getJSONObject(i);
							
							fiveStarEventList.add(new EventInfo(fiveStarObj.optString(KEY_ITEM_EVENT_ID, ""), 
									fiveStarObj.optInt(KEY_ITEM_EVENT_STATE, 0), fiveStarObj.optString(KEY_ITEM_EVENT_TASK, ""), 
									fiveStarObj.optString(KEY_ITEM_EVENT_PRIZE, ""), fiveStarObj.optString(KEY_ITEM_EVENT_IMAGE, ""), 
									fiveStarObj.optInt(KEY_ITEM_EVENT_TARGET, 0), fiveStarObj.optInt(KEY_ITEM_EVENT_VALUE, 0), 
									fiveStarObj.optString(KEY_ITEM_EVENT_CERT, ""), fiveStarObj.optString(KEY_ITEM_EVENT_GIFT_CODE, "")
									));
						}
					}
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		

		public String getLikeEventDesc() {
			return likeEventDesc;
		}
		
		public String getShareEventDesc() {
			return shareEventDesc;
		}
		
		public String getInviteEventDesc() {
			return inviteEventDesc;
		}
		
		public String getFiveStarEventDesc() {
			return fiveStarEventDesc;
		}
		
		/**
		 * Returns the list held by this response, or null when nothing was parsed, so callers must
		 * check for null.
		 */
		public List<EventInfo> getLikeEventList() {
			return likeEventList;
		}
		
		public List<EventInfo> getShareEventList() {
			return shareEventList;
		}
		
		public List<EventInfo> getInviteEventList() {
			return inviteEventList;
		}
		
		public List<EventInfo> getFiveStarEventList() {
			return fiveStarEventList;
		}

		public String getFbLikeUrl() {
			return fbLikeUrl;
		}

		public String getShareUrl() {
			return shareUrl;
		}

		public String getShareTitle() {
			return shareTitle;
		}

		public String getShareDesc() {
			return shareDesc;
		}

		public int getInviteState() {
			return inviteState;
		}

		public String getInviteUrl() {
			return inviteUrl;
		}

		public String getInviteTitle() {
			return inviteTitle;
		}

		public String getInviteDesc() {
			return inviteDesc;
		}

		public String getInviteCode() {
			return inviteCode;
		}

		public String getInvitedCode() {
			return invitedCode;
		}
		
		
	}
	
	
	
	/**
	 * Parses a single claimed item and its event type. refreshEventList is meaningful only after
	 * parsing, since both fields are null before.
	 */
	public static class EventClaimResponse extends BaseEntity.Response {

		private String eventType;
		private EventInfo eventItem;
		
		public EventClaimResponse(String jsonData) {
			super(jsonData);
		}
		
		/**
		 * Picks the GameInfo update by eventType and returns its result. An empty or unknown type,
		 * such as when the reply has no "event" field, updates nothing and returns false.
		 */
		public boolean refreshEventList() {
			
			boolean flag = false;
			if (EventType.LIKE.equals(eventType)) {
				flag= GameInfo.getInstance().updateLikeEvent(eventItem);
			}
			else if (EventType.SHARE.equals(eventType)) {
				flag= GameInfo.getInstance().updateShareEvent(eventItem);
			}
			else if (EventType.INVITE.equals(eventType)) {
				flag= GameInfo.getInstance().updateInviteEvent(eventItem);
			}
			else if (EventType.FIVESTAR.equals(eventType)) {
				// The fivestar type maps to the review-list update.
				flag= GameInfo.getInstance().updateReviewEvent(eventItem);
			}
			
			return flag;
		}

		@Override
		protected void parseDataJSON(JSONObject dataJSON) {
			
			// Here the item fields sit directly in the data object, not inside a list.
			eventType = dataJSON.optString(KEY_EVENT, "");
			
			eventItem = new EventInfo(dataJSON.optString(KEY_ITEM_EVENT_ID, ""), 
					dataJSON.optInt(KEY_ITEM_EVENT_STATE, 0), dataJSON.optString(KEY_ITEM_EVENT_TASK, ""), 
					dataJSON.optString(KEY_ITEM_EVENT_PRIZE, ""), dataJSON.optString(KEY_ITEM_EVENT_IMAGE, ""), 
					dataJSON.optInt(KEY_ITEM_EVENT_TARGET, 0), dataJSON.optInt(KEY_ITEM_EVENT_VALUE, 0),
				dataJSON.optString(KEY_ITEM_EVENT_CERT, ""), dataJSON.optString(KEY_ITEM_EVENT_GIFT_CODE, ""));
		}
	}
	
	/**
	 * Claims a prize for one event item. prizeItem must be non-null, because its eventId and
	 * eventCert are read when the map is built.
	 */
	public static class PrizeExchangeRequest extends GamActivityRequest {
		
		private static final String KEY_EVENT_ID = "event_id";
		private static final String KEY_EVENT_CERT = "event_cert";
		private String eventType;
		private EventInfo prizeItem;

		public PrizeExchangeRequest(Context context, String eventType, EventInfo prizeItem) {
			super(context);
			this.eventType = eventType;
			this.prizeItem = prizeItem;
		}

		@Override
		public RequestParamsMap buildRequestParams() {

			final RequestParamsMap params = super.buildRequestParams();
		
			
			params.put(KEY_EVENT, eventType);
			params.put(KEY_EVENT_ID, prizeItem.eventId);
			params.put(KEY_EVENT_CERT, prizeItem.eventCert);
			
			return params;
		}

		@Override
		public String getRequestUrl() {
			return IConfig.getGamHost() + "?method=gamActivity.prizeExchange";
		}
		
		
	}
	
	/**
	 * Submits an invite code passed in by the caller. InviteAwareActivityRequest instead reads the
	 * stored code from GameInfo.
	 */
	static public class InviteRequest extends GamActivityRequest {
		
		private String inviteCode;

		public InviteRequest(Context context, String inviteCode) {
			super(context);
			this.inviteCode = inviteCode;
		}
		
		@Override
		public RequestParamsMap buildRequestParams() {
			
			final RequestParamsMap params = super.buildRequestParams();
			params.put(KEY_INVITE_CODE, inviteCode);
			
			return params;
		}

		@Override
		public String getRequestUrl() {
			return IConfig.getGamHost() + "?method=gamActivity.invite";
		}
		
	}
	
	/**
	 * Sends only the shared parameters; the override simply delegates.
	 */
	static public class BindInvitePrizeRequest extends GamActivityRequest {

		public BindInvitePrizeRequest(Context context) {
			super(context);
		}
		
		@Override
		public RequestParamsMap buildRequestParams() {

			return super.buildRequestParams();
		}

		@Override
		public String getRequestUrl() {
			return IConfig.getGamHost() + "?method=gamActivity.bindInvitePrize";
		}		
	}
	
	/**
	 * Reports an event by name and type. The "event" key written below is the same string as
	 * KEY_EVENT.
	 */
	public static class EventReportRequest extends GamActivityRequest {

		private String eventName;
		private String reportType;
		
		public EventReportRequest(Context context, String eventName, String reportType) {
			super(context);
			this.eventName = eventName;
			this.reportType = reportType;
		}
		
		@Override
		public RequestParamsMap buildRequestParams() {

			RequestParamsMap params = super.buildRequestParams();
			
			params.put("event", eventName);
			params.put("type", reportType);
			
			return params;
		}
		
		@Override
		public String getRequestUrl() {
			return IConfig.getGamHost() + "?method=gamActivity.report";
		}
	}
}
