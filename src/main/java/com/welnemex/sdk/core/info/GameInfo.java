/*
 * Holds shared game-side config: share, invite and like links with their titles and descriptions,
 * invite codes and state, four EventInfo lists (like, share, invite, review), and a free-form
 * extras map. update merges incoming data onto what is stored. shareKey and inviteKey are resolved
 * into shareUrl and inviteUrl through GamActivity.InviteAwareActivityRequest.getLabelValue. The
 * update event methods replace or change one EventInfo in a list by eventId, and the empty checks
 * with isFullyLoaded report which groups have arrived. clear resets every field except extras.
 */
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
    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this
     * object.
     */
    private static GameInfo instance = null;
    private String inviteCode = "";
    private String shareTitle = "";
    private String fbLikeUrl = "";
    private String shareDesc = "";
    private String likeEventDesc = "";
    private String inviteTitle = "";
    private String invitedCode = "";
    private String shareUrl = "";
    private String inviteDesc = "";
    private String shareEventDesc = "";
    private String inviteEventDesc = "";
    private String reviewEventDesc = "";
    /**
     * Stays -1 until update receives a value of 0 or more, or until setInviteState stores any
     * value, negatives included.
     */
    private int inviteState = -1;
    private List<EventInfo> likeEvents = null;
    private List<EventInfo> shareEvents = null;
    private List<EventInfo> reviewEvents = null;
    private List<EventInfo> inviteEvents = null;
    /**
     * Written only by update when inviteKey is non-empty; isInviteEmpty reads it.
     */
    private String inviteUrl = "";

    /**
     * Null until the first accepted putExtra, and clear does not reset it.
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
     * Each string is replaced only when non-empty, each list only when non-null, and inviteState
     * only when it is 0 or more. A partial update therefore keeps earlier values instead of
     * blanking them. context is used only for the two label lookups and the preference write.
     */
    public void update(Context context, String fbLikeUrl, String shareKey, String shareTitle, String shareDesc, String inviteKey, String inviteTitle, String inviteDesc, int inviteState, String inviteCode, String invitedCode, String likeEventDesc, List<EventInfo> likeEvents, String shareEventDesc, List<EventInfo> shareEvents, String inviteEventDesc, List<EventInfo> inviteEvents, String reviewEventDesc, List<EventInfo> reviewEvents) {
        if (!TextUtils.isEmpty(fbLikeUrl)) {
            this.fbLikeUrl = fbLikeUrl;
        }
        if (!TextUtils.isEmpty(shareTitle)) {
            this.shareTitle = shareTitle;
        }
        if (!TextUtils.isEmpty(shareDesc)) {
            this.shareDesc = shareDesc;
        }
        if (!TextUtils.isEmpty(shareKey)) {// 若分享接口非空，则获取其真正的url值
            // The looked-up value is stored as returned, with no emptiness check, whenever
            // shareKey is non-empty.
            shareUrl = new GamActivity.InviteAwareActivityRequest(context).getLabelValue(shareKey);
        }
        BlackLog.showLogD(TAG, "mShareUrl -> " + shareUrl);
        if (!TextUtils.isEmpty(inviteTitle)) {
            this.inviteTitle = inviteTitle;
        }
        if (!TextUtils.isEmpty(inviteDesc)) {
            this.inviteDesc = inviteDesc;
        }
        if (inviteState >= 0) {
            this.inviteState = inviteState;
        }
        if (!TextUtils.isEmpty(inviteCode)) {
            this.inviteCode = inviteCode;
        }
        if (!TextUtils.isEmpty(invitedCode)) {
            this.invitedCode = invitedCode;
        }
        if (!TextUtils.isEmpty(likeEventDesc)) {
            this.likeEventDesc = likeEventDesc;
        }
        if (!TextUtils.isEmpty(inviteKey)) {
            // 若邀请接口非空，则获取其真正的url值
            inviteUrl = new GamActivity.InviteAwareActivityRequest(context, true).getLabelValue(inviteKey);
        }
        BlackLog.showLogD(TAG, "mInviteUrl -> " + inviteUrl);
        if (!TextUtils.isEmpty(shareEventDesc)) {
            this.shareEventDesc = shareEventDesc;
        }
        if (likeEvents != null) {
            this.likeEvents = likeEvents;
        }
        if (!TextUtils.isEmpty(inviteEventDesc)) {
            this.inviteEventDesc = inviteEventDesc;
        }
        if (shareEvents != null) {
            this.shareEvents = shareEvents;
        }
        if (!TextUtils.isEmpty(reviewEventDesc)) {
            this.reviewEventDesc = reviewEventDesc;
        }
        if (inviteEvents != null) {
            this.inviteEvents = inviteEvents;
        }

        // The flag is written only when a non-null review list arrives and its first event has
        // eventState below 2, for example 0 or 1. A state of 2, an empty list or a null first
        // entry writes nothing, and nothing here sets the flag back to false.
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
     * All fields are public and mutable; the update state methods change eventState on the stored
     * object itself.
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
     * Unlike update, this stores any value, null or empty included.
     */
    public void setInvitedCode(String url) {
        this.invitedCode = url;
    }

    public String getFbLikeUrl() {
        return fbLikeUrl;
    }

    //更新分享列表里面某个event
    public boolean updateShareEvent(EventInfo eventInfo) {
        if (eventInfo == null) {
            return false;
        }
        if (shareEvents != null && shareEvents.size() > 0) {
            int index = 0;
            for (index = 0; index < shareEvents.size(); index++) {
                if (shareEvents.get(index).eventId.equals(eventInfo.eventId)) {
                    shareEvents.remove(index);
                    shareEvents.add(index, eventInfo);
                    return true;
                }
            }
        }
        return false;
    }

    //获取第一个分享event
    public EventInfo getFirstShareEvent() {
        EventInfo shareEvent = null;
        if (shareEvents != null && shareEvents.size() > 0) {
            shareEvent = shareEvents.get(0);
        }
        return shareEvent;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public List<EventInfo> getReviewEvents() {
        return reviewEvents;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteDesc() {
        return inviteDesc;
    }

    public String getInviteEventDesc() {
        return inviteEventDesc;
    }

    public List<EventInfo> getInviteEvents() {
        return inviteEvents;
    }

    public int getInviteState() {
        return inviteState;
    }

    public String getReviewEventDesc() {
        return reviewEventDesc;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public String getInvitedCode() {
        return invitedCode;
    }

    public String getLikeEventDesc() {
        return likeEventDesc;
    }

    public List<EventInfo> getLikeEvents() {
        return likeEvents;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getShareEventDesc() {
        return shareEventDesc;
    }

    public List<EventInfo> getShareEvents() {
        return shareEvents;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * True only when none of the like, share and invite checks reports empty; false right after
     * clear.
     */
    public boolean isFullyLoaded() {
        return !isLikeEmpty() && !isShareEmpty() && !isInviteEmpty();
    }

    /**
     * Each group counts as empty when its key string is empty or its list is null. Invite pairs
     * inviteUrl with inviteEvents, like pairs fbLikeUrl with likeEvents, and share pairs shareUrl
     * with shareEvents.
     */
    public boolean isInviteEmpty() {
        return TextUtils.isEmpty(inviteUrl) || inviteEvents == null;
    }

    public boolean isLikeEmpty() {
        return TextUtils.isEmpty(fbLikeUrl) || likeEvents == null;
    }

    public boolean isShareEmpty() {
        return TextUtils.isEmpty(shareUrl) || shareEvents == null;
    }


    //更新分享列表里面某个event状态
    public boolean updateShareEventState(String eventId, int state) {
        if (TextUtils.isEmpty(eventId) || state < 0 || state > 2) {
            return false;
        }
        if (shareEvents != null && shareEvents.size() > 0) {
            int index = 0;
            for (index = 0; index < shareEvents.size(); index++) {
                EventInfo eventInfo = shareEvents.get(index);
                if (eventInfo.eventId.equals(eventId)) {
                    shareEvents.remove(index);
                    // The same object stays in the list, so anyone already holding it, for example
                    // from findShareEvent, sees the new state.
                    eventInfo.eventState = state;
                    shareEvents.add(index, eventInfo);
                    return true;
                }
            }
        }
        return false;
    }

    //更新点赞列表里面某个event
    public boolean updateLikeEvent(EventInfo eventInfo) {
        // Same replace-in-place rule as updateShareEvent, applied to the like list.
        if (eventInfo == null) {
            return false;
        }
        if (likeEvents != null && likeEvents.size() > 0) {
            int index = 0;
            for (index = 0; index < likeEvents.size(); index++) {
                if (likeEvents.get(index).eventId.equals(eventInfo.eventId)) {
                    likeEvents.remove(index);
                    likeEvents.add(index, eventInfo);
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
        // Same checks and in-place state change as updateShareEventState, applied to the review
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

    //更新邀请列表里面某个event
    public boolean updateInviteEvent(EventInfo eventInfo) {
        if (eventInfo == null) {
            return false;
        }
        if (inviteEvents != null && inviteEvents.size() > 0) {
            int index = 0;
            for (index = 0; index < inviteEvents.size(); index++) {
                if (inviteEvents.get(index).eventId.equals(eventInfo.eventId)) {
                    inviteEvents.remove(index);
                    inviteEvents.add(index, eventInfo);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the stored map itself, or null if putExtra has never accepted a pair.
     */
    public HashMap<String, String> getExtras() {
        return extras;
    }

    /**
     * After this call isFullyLoaded is false and inviteState is -1, while pairs from putExtra are
     * kept.
     */
    public void clear() {
        this.fbLikeUrl = "";
        this.shareUrl = "";
        this.shareTitle = "";
        this.shareDesc = "";
        this.inviteUrl = "";
        this.inviteTitle = "";
        this.inviteDesc = "";
        this.inviteState = -1;
        this.inviteCode = "";
        this.invitedCode = "";
        this.likeEventDesc = "";
        this.reviewEventDesc = "";
        this.inviteEventDesc = "";
        this.shareEventDesc = "";
        this.likeEvents = null;
        this.shareEvents = null;
        this.inviteEvents = null;
        this.reviewEvents = null;
        BlackLog.showLogI("clearGamInfo success!");
    }

    /**
     * No range check, unlike update, which ignores negative values.
     */
    public void setInviteState(int inviteState) {
        this.inviteState = inviteState;
    }


    /**
     * Linear search that returns the first share event whose eventId equals the argument, or null
     * when nothing matches or the list is null or empty. The returned object is the stored one, so
     * changes to it show in the list.
     */
    public EventInfo findShareEvent(String eventId) {
        EventInfo eventInfo = null;
        if (shareEvents != null && shareEvents.size() > 0) {
            for (EventInfo _eventInfo : shareEvents) {
                if (_eventInfo.eventId.equals(eventId)) {
                    eventInfo = _eventInfo;
                    break;
                }
            }
        }
        return eventInfo;
    }

    /**
     * Pairs with an empty or null label or value are dropped without notice. A repeated label
     * overwrites the earlier value, and the map is created on the first accepted pair.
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
