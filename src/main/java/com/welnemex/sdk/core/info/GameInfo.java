package com.welnemex.sdk.core.info;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.PreferenceStore;
import com.welnemex.sdk.core.request.GamActivity;

import java.util.HashMap;
import java.util.List;

/****************************************************************
 功能描述:游戏配置信息类
 *****************************************************************/
public class GameInfo {
    private static final String TAG = "GamInfo";
    private static GameInfo instance = null;
    /**
     * String fields start as "" rather than null, so their getters return "" until set. The event
     * lists start as null.
     */
    private String gameName = "";
    private String gameKey = "";
    private String appId = "";
    private String serviceUrl = "";
    private String privacyUrl = "";
    private String feedbackUrl = "";
    private String noticeUrl = "";
    private String shareUrl = "";
    private String gameIcon = "";
    private String agreementUrl = "";
    private String supportUrl = "";
    private String logoUrl = "";
    private int statusCode = -1;
    private List<EventInfo> bannerEvents = null;
    private List<EventInfo> taskEvents = null;
    private List<EventInfo> reviewEvents = null;
    private List<EventInfo> rewardEvents = null;
    private String inviteUrl = "";

    /**
     * Created only by the first putExtra, so getExtras returns null until then. clear does not
     * reset it.
     */
    private HashMap<String, String> extras;

    private GameInfo() {
    }

    public static GameInfo getInstance() {
        if (instance == null) {
            instance = new GameInfo();
        }
        return instance;
    }

    /**
     * Merges rather than replaces. A string field changes only when the new value is non-empty, a
     * list only when it is non-null, and the status only when it is >= 0; otherwise the earlier
     * value stays.
     */
    public void update(Context context, String appId, String shareKey, String gameKey, String serviceUrl, String inviteKey, String feedbackUrl, String gameIcon, int status, String gameName, String noticeUrl, String privacyUrl, List<EventInfo> bannerEvents, String agreementUrl, List<EventInfo> taskEvents, String supportUrl, List<EventInfo> rewardEvents, String logoUrl, List<EventInfo> reviewEvents) {
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }
        if (!TextUtils.isEmpty(gameKey)) {
            this.gameKey = gameKey;
        }
        if (!TextUtils.isEmpty(serviceUrl)) {
            this.serviceUrl = serviceUrl;
        }
        if (!TextUtils.isEmpty(shareKey)) {// 若分享接口非空，则获取其真正的url值
            // The share key itself is not kept. Whatever getLabelValue returns is stored without
            // the empty check the other fields get.
            shareUrl = new GamActivity.InviteAwareActivityRequest(context).getLabelValue(shareKey);
        }
        BlackLog.showLogD(TAG, "mShareUrl -> " + shareUrl);
        if (!TextUtils.isEmpty(feedbackUrl)) {
            this.feedbackUrl = feedbackUrl;
        }
        if (!TextUtils.isEmpty(gameIcon)) {
            this.gameIcon = gameIcon;
        }
        if (status >= 0) {
            this.statusCode = status;
        }
        if (!TextUtils.isEmpty(gameName)) {
            this.gameName = gameName;
        }
        if (!TextUtils.isEmpty(noticeUrl)) {
            this.noticeUrl = noticeUrl;
        }
        if (!TextUtils.isEmpty(privacyUrl)) {
            this.privacyUrl = privacyUrl;
        }
        if (!TextUtils.isEmpty(inviteKey)) {
            // 若邀请接口非空，则获取其真正的url值
            inviteUrl = new GamActivity.InviteAwareActivityRequest(context, true).getLabelValue(inviteKey);
        }
        BlackLog.showLogD(TAG, "mInviteUrl -> " + inviteUrl);
        if (!TextUtils.isEmpty(agreementUrl)) {
            this.agreementUrl = agreementUrl;
        }
        if (bannerEvents != null) {
            this.bannerEvents = bannerEvents;
        }
        if (!TextUtils.isEmpty(supportUrl)) {
            this.supportUrl = supportUrl;
        }
        if (taskEvents != null) {
            this.taskEvents = taskEvents;
        }
        if (!TextUtils.isEmpty(logoUrl)) {
            this.logoUrl = logoUrl;
        }
        if (rewardEvents != null) {
            this.rewardEvents = rewardEvents;
        }

        // Only a newly supplied review list triggers the check. If its first entry has a state
        // below 2, the popup flag is stored as true. An empty list sets nothing, and this method
        // never sets the flag to false.
        if (reviewEvents != null) {
            this.reviewEvents = reviewEvents;
            EventInfo firstReviewEventInfo = getFirstReviewEvent();
            if (firstReviewEventInfo != null) {
                if (firstReviewEventInfo.eventState < 2) {
                    PreferenceStore.putBoolean(context, "Auto_FiveStar_Reviews_Popup", true);
                }
            }
        }
    }

    /**
     * Mutable record. The update…State methods change eventState on the stored object itself, and
     * those methods accept only 0 to 2.
     */
    public static class EventInfo {
        public String eventId;
        public int eventState;
        public String eventTask;
        public String eventPrize;
        public String eventImageUrl;
        public int eventTarget;
        public int eventValue;
        public String eventCert;
        public String eventGiftCode;

        public EventInfo(String eventId, int eventState, String eventTask, String eventPrize, String eventImageUrl, int eventTarget, int eventValue, String eventCert, String eventGiftCode) {

            this.eventId = eventId;
            this.eventState = eventState;
            this.eventTask = eventTask;
            this.eventPrize = eventPrize;
            this.eventImageUrl = eventImageUrl;
            this.eventTarget = eventTarget;
            this.eventValue = eventValue;
            this.eventCert = eventCert;
            this.eventGiftCode = eventGiftCode;
        }
    }

    /**
     * Stores the value as given, even empty or null, unlike update.
     */
    public void setNoticeUrl(String url) {
        this.noticeUrl = url;
    }

    public String getAppId() {
        return appId;
    }

    //更新任务列表里面某个任务event
    public boolean updateTaskEvent(EventInfo eventInfo) {
        // Replaces the first entry with the same eventId at the same position. Returns false for
        // null input, a missing or empty list, or no match. Stored entries need a non-null
        // eventId, since equals is called on them.
        if (eventInfo == null) {
            return false;
        }
        if (taskEvents != null && taskEvents.size() > 0) {
            int index = 0;
            for (index = 0; index < taskEvents.size(); index++) {
                if (taskEvents.get(index).eventId.equals(eventInfo.eventId)) {
                    // Removing and re-adding at the same index keeps the list order unchanged.
                    taskEvents.remove(index);
                    taskEvents.add(index, eventInfo);
                    return true;
                }
            }
        }
        return false;
    }

    //获取第一个任务event
    public EventInfo getFirstTaskEvent() {
        // Null when the list is missing or empty.
        EventInfo taskEvent = null;
        if (taskEvents != null && taskEvents.size() > 0) {
            taskEvent = taskEvents.get(0);
        }
        return taskEvent;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public List<EventInfo> getReviewEvents() {
        return reviewEvents;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public List<EventInfo> getRewardEvents() {
        return rewardEvents;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public List<EventInfo> getBannerEvents() {
        return bannerEvents;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public List<EventInfo> getTaskEvents() {
        return taskEvents;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * True only when none of the banner, task and invite checks reports empty; false right after
     * clear.
     */
    public boolean isFullyLoaded() {
        return !isBannerEmpty() && !isTaskEmpty() && !isInviteEmpty();
    }

    /**
     * Each group counts as empty when its key string is empty or its list is null. Invite pairs
     * inviteUrl with rewardEvents, banner pairs appId with bannerEvents, and task pairs shareUrl
     * with taskEvents.
     */
    public boolean isInviteEmpty() {
        return TextUtils.isEmpty(inviteUrl) || rewardEvents == null;
    }

    public boolean isBannerEmpty() {
        return TextUtils.isEmpty(appId) || bannerEvents == null;
    }

    public boolean isTaskEmpty() {
        return TextUtils.isEmpty(shareUrl) || taskEvents == null;
    }


    //更新任务列表里面某个任务状态
    public boolean updateTaskEventState(String eventId, int state) {
        // An empty id or a state outside 0 to 2 is rejected before any search.
        if (TextUtils.isEmpty(eventId) || state < 0 || state > 2) {
            return false;
        }
        if (taskEvents != null && taskEvents.size() > 0) {
            int index = 0;
            for (index = 0; index < taskEvents.size(); index++) {
                EventInfo eventInfo = taskEvents.get(index);
                if (eventInfo.eventId.equals(eventId)) {
                    taskEvents.remove(index);
                    // The same object stays in the list, so anyone already holding it, for example
                    // from findTaskEvent, sees the new state.
                    eventInfo.eventState = state;
                    taskEvents.add(index, eventInfo);
                    return true;
                }
            }
        }
        return false;
    }

    //更新Banner列表里面某个Banner
    public boolean updateBannerEvent(EventInfo eventInfo) {
        // Same replace-in-place rule as updateTaskEvent, applied to the banner list.
        if (eventInfo == null) {
            return false;
        }
        if (bannerEvents != null && bannerEvents.size() > 0) {
            int index = 0;
            for (index = 0; index < bannerEvents.size(); index++) {
                if (bannerEvents.get(index).eventId.equals(eventInfo.eventId)) {
                    bannerEvents.remove(index);
                    bannerEvents.add(index, eventInfo);
                    return true;
                }
            }
        }
        return false;
    }

    //获取第一个Review
    public EventInfo getFirstReviewEvent() {
        EventInfo reviewEvent = null;
        if (reviewEvents != null && reviewEvents.size() > 0) {
            reviewEvent = reviewEvents.get(0);
        }
        return reviewEvent;
    }

    //更新Review列表里面某个Review
    public boolean updateReviewEvent(EventInfo eventInfo) {
        if (eventInfo == null) {
            return false;
        }
        if (reviewEvents != null && reviewEvents.size() > 0) {
            int index = 0;
            for (index = 0; index < reviewEvents.size(); index++) {
                if (reviewEvents.get(index).eventId.equals(eventInfo.eventId)) {
                    reviewEvents.remove(index);
                    reviewEvents.add(index, eventInfo);
                    return true;
                }
            }
        }
        return false;
    }

    //更新Review列表里面某个Review状态
    public boolean updateReviewEventState(String eventId, int state) {
        // Same checks and in-place state change as updateTaskEventState, applied to the review
        // list.
        if (TextUtils.isEmpty(eventId) || state < 0 || state > 2) {
            return false;
        }
        if (reviewEvents != null && reviewEvents.size() > 0) {
            int index = 0;
            for (index = 0; index < reviewEvents.size(); index++) {
                EventInfo eventInfo = reviewEvents.get(index);
                if (eventInfo.eventId.equals(eventId)) {
                    reviewEvents.remove(index);
                    eventInfo.eventState = state;
                    reviewEvents.add(index, eventInfo);
                    return true;
                }
            }
        }
        return false;
    }

    //更新奖赏列表里面某个奖赏
    public boolean updateRewardEvent(EventInfo eventInfo) {
        if (eventInfo == null) {
            return false;
        }
        if (rewardEvents != null && rewardEvents.size() > 0) {
            int index = 0;
            for (index = 0; index < rewardEvents.size(); index++) {
                if (rewardEvents.get(index).eventId.equals(eventInfo.eventId)) {
                    rewardEvents.remove(index);
                    rewardEvents.add(index, eventInfo);
                    return true;
                }
            }
        }
        return false;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    /**
     * Strings go back to "", lists to null and the status to -1. extras is left as it is.
     */
    public void clear() {
        this.appId = "";
        this.shareUrl = "";
        this.gameKey = "";
        this.serviceUrl = "";
        this.inviteUrl = "";
        this.feedbackUrl = "";
        this.gameIcon = "";
        this.statusCode = -1;
        this.gameName = "";
        this.noticeUrl = "";
        this.privacyUrl = "";
        this.logoUrl = "";
        this.supportUrl = "";
        this.agreementUrl = "";
        this.bannerEvents = null;
        this.taskEvents = null;
        this.rewardEvents = null;
        this.reviewEvents = null;
        BlackLog.showLogI("clearGamInfo success!");
    }

    /**
     * Stores any value, negatives included, unlike update.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }


    /**
     * Returns the first entry whose id matches, or null. A null eventId matches nothing, since
     * equals(null) is false.
     */
    public EventInfo findTaskEvent(String eventId) {
        EventInfo eventInfo = null;
        if (taskEvents != null && taskEvents.size() > 0) {
            for (EventInfo _eventInfo : taskEvents) {
                if (_eventInfo.eventId.equals(eventId)) {
                    eventInfo = _eventInfo;
                    break;
                }
            }
        }
        return eventInfo;
    }

    /**
     * Empty labels or values are ignored. A repeated label overwrites the earlier value.
     */
    public void putExtra(String label, String value) {
        if (TextUtils.isEmpty(label) || TextUtils.isEmpty(value)) {
            return;
        }
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(label, value);
    }
}
