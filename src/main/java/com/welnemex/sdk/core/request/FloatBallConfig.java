/*
 * Fetches and holds the floating-ball settings. The request sends only the base parameters to the
 * floatball.getInfo method on the GAM host. The response reads per-feature state flags, two page
 * URLs and three level values out of the data object. Its defaults are chosen so that an absent
 * key can be told apart from most real values. The public constants name 1 and 2 for states and 0
 * to 3 for levels.
 */
package com.welnemex.sdk.core.request;

import android.content.Context;

import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

public class FloatBallConfig {

	/**
	 * JSON keys read by FloatBallConfigResponse.parseDataJSON; each must match the server's field
	 * name exactly or the field silently takes its default.
	 */
	private static final String KEY_FLOATBALL_SHOW_STATE = "floatball_show_state";
	private static final String KEY_USER_CENTER_STATE = "user_center_state";
	private static final String KEY_GAME_WEBSITE_STATE = "game_website_state";
	private static final String KEY_FACEBOOK_PAGE_STATE = "facebook_page_state";
	private static final String KEY_FIVESTAR_PRAISE_STATE = "fivestar_praise_state";
	private static final String KEY_GAM_GIFT_STATE = "gam_gift_state";
	private static final String KEY_CUSTOMER_SERVICE_STATE = "customer_service_state";
	private static final String KEY_HIDE_FLOATBALL_STATE = "hide_floatball_state";
	private static final String KEY_GAME_WEBSITE_URL = "game_website_url";
	private static final String KEY_FACEBOOK_PAGE_URL = "facebook_page_url";
	private static final String KEY_FLOATBALL_RESTRICT_LEVEL = "floatball_restrict_level";
	private static final String KEY_FIVESTAR_REVIEWS_RESTRICT_LEVEL = "fivestar_reviews_restrict_level";
	private static final String KEY_USER_ACCOUNT_CENTER_POPUP_LEVEL =  "user_account_center_popup_level";
	
	/**
	 * A missing state key parses to 0, which is neither of these, so a state of 0 means the key
	 * was absent or held 0.
	 */
	public static final int STATE_OPEN = 1;
	public static final int STATE_CLOSED = 2;
	
	/**
	 * Level fields default to -1 when absent, one below RESTRICT_NONE, so a missing level is not
	 * mistaken for an explicit "no restriction".
	 */
	public static final int RESTRICT_NONE = 0;
	public static final int RESTRICT_LEVEL_1 = 1;
	public static final int RESTRICT_LEVEL_2 = 2;
	public static final int RESTRICT_LEVEL_3 = 3;
	
	/**
	 * Does not override buildRequestParams, so only the parent's parameters are sent.
	 */
	public static class FloatBallConfigRequest extends BaseEntity.Request {

		public FloatBallConfigRequest(Context context) {
			super(context);
		}

		@Override
		public String getRequestUrl() {
			return IConfig.getGamHost() + "?method=floatball.getInfo";
		}
		
	}
	
	public static class FloatBallConfigResponse extends BaseEntity.Response {
		
		private int floatBallShowState;
		private int userCenterState;
		private int gameWebsiteState;
		private int facebookPageState;
		private int fiveStarPraiseState;
		private int gamGiftState;
		private int customerServiceState;
		private int hideFloatBallState;
		private String gameWebsiteUrl;
		private String facebookPageUrl;
		private int floatBallRestrictLevel;
		private int fiveStarReviewsRestrictLevel;
		private int userAccountCenterPopupLevel;

		public FloatBallConfigResponse(String jsonData) {
			super(jsonData);
		}

		@Override
		protected void parseDataJSON(JSONObject dataJSON) {
			// Every state defaults to 0 and every URL to "" when its key is missing; optInt also
			// falls back to the default when the value cannot be read as a number.
			floatBallShowState = dataJSON.optInt(KEY_FLOATBALL_SHOW_STATE, 0);
			userCenterState = dataJSON.optInt(KEY_USER_CENTER_STATE, 0);
			gameWebsiteState = dataJSON.optInt(KEY_GAME_WEBSITE_STATE, 0);
			facebookPageState = dataJSON.optInt(KEY_FACEBOOK_PAGE_STATE, 0);
			fiveStarPraiseState = dataJSON.optInt(KEY_FIVESTAR_PRAISE_STATE, 0);
			gamGiftState = dataJSON.optInt(KEY_GAM_GIFT_STATE, 0);
			customerServiceState = dataJSON.optInt(KEY_CUSTOMER_SERVICE_STATE, 0);
			hideFloatBallState = dataJSON.optInt(KEY_HIDE_FLOATBALL_STATE, 0);
			gameWebsiteUrl = dataJSON.optString(KEY_GAME_WEBSITE_URL, "");
			facebookPageUrl = dataJSON.optString(KEY_FACEBOOK_PAGE_URL, "");
			// -1 marks an absent level; for example, a reply without floatball_restrict_level
			// yields getFloatBallRestrictLevel() == -1, not RESTRICT_NONE (0).
			floatBallRestrictLevel = dataJSON.optInt(KEY_FLOATBALL_RESTRICT_LEVEL, -1);
			fiveStarReviewsRestrictLevel = dataJSON.optInt(KEY_FIVESTAR_REVIEWS_RESTRICT_LEVEL, -1);
			userAccountCenterPopupLevel = dataJSON.optInt(KEY_USER_ACCOUNT_CENTER_POPUP_LEVEL, -1);
		}

		public int getFloatBallShowState() {
			return floatBallShowState;
		}

		public int getUserCenterState() {
			return userCenterState;
		}
		
		public int getGameWebsiteState() {
			return gameWebsiteState;
		}
		
		public int getFacebookPageState() {
			return facebookPageState;
		}
		
		public int getFiveStarPraiseState() {
			return fiveStarPraiseState;
		}
		
		public int getGamGiftState() {
			return gamGiftState;
		}
		
		public int getCustomerServiceState() {
			return customerServiceState;
		}
		
		public int getHideFloatBallState() {
			return hideFloatBallState;
		}
		
		public int getFloatBallRestrictLevel() {
			return floatBallRestrictLevel;
		}
		
		public String getGameWebsiteUrl() {
			return gameWebsiteUrl;
		}
		
		public String getFacebookPageUrl() {
			return facebookPageUrl;
		}
		
		public int getFiveStarReviewsRestrictLevel() {
			return fiveStarReviewsRestrictLevel;
		}
		
		public int getUserAccountCenterPopupLevel() {
			return userAccountCenterPopupLevel;
		}
		
	}
}
