/*
 * Tracks an int state for seven nodes (chat, gift, task, rank, event, logo, menu) plus mainState,
 * along with two links and three level limits, all in one shared instance. update overwrites the
 * states wholesale. Each mark method raises one node through promote and then calls
 * FloatBallView's showLogoRedDot, and each revert method lowers one node through demote.
 * hasPendingState and isIncomplete read the stored values, and clear puts every int back to -1 and
 * both links to null.
 */
package com.welnemex.sdk.core.info;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.ui.widget.FloatBallView;

public class FloatBallInfo {
    private static final String TAG = "FloatBallInfo";
    // 单例FloatBallInfo对象
    private static FloatBallInfo instance = null;
    // 聊天节点
    private int chatState = -1;
    // 分享链接
    private String shareUrl = null;
    // 礼包码节点
    private int giftState = -1;
    // 任务节点
    private int taskState = -1;
    // 排行榜节点
    private int rankState = -1;
    // 活动节点
    private int eventState = -1;
    // logo
    private int logoState = -1;
    /**
     * mainState is checked by isIncomplete but not by hasPendingState, and no mark or revert
     * method touches it.
     */
    private int mainState = -1;
    private int menuState = -1;
    /**
     * These three levels are only stored by update, reset by clear and returned by their getters;
     * no check in this class reads them.
     */
    private int floatBallRestrictLevel = -1;
    private int fiveStarReviewsRestrictLevel = -1;
    private int userAccountCenterPopupLevel = -1;
    // 邀请码链接
    private String inviteUrl = null;

    private FloatBallInfo() {
    }

    /**
     * Created on first use; all callers share the states set through update, mark and revert.
     */
    public static FloatBallInfo getInstance() {
        if (instance == null) {
            instance = new FloatBallInfo();
        }
        return instance;
    }


    /**
     * Maps 1 to 2 and keeps 2. Any other value, such as -1 from clear or 0, is returned unchanged,
     * so a node update never set cannot be promoted.
     */
    private static int promote(int state) {
        switch (state) {
            case 1:
                return 2;
            case 2:
                return 2;
        }
        return state;
    }


    /**
     * Counterpart of promote: 2 drops to 1 and 1 stays 1, so promote then demote on a node at 1
     * brings it back to 1. Values other than 1 and 2 pass through.
     */
    private static int demote(int state) {
        switch (state) {
            case 1:
                return 1;
            case 2:
                return 1;
        }
        return state;
    }

    public void revertEventState() {
        this.eventState = demote(this.eventState);
    }


    /**
     * Every state and the three level limits are overwritten as given, negatives
     * included. The two links are replaced only when non-empty, so a blank link keeps the earlier
     * one.
     */
    public void update(int mainState, int chatState, int giftState, int taskState, int rankState, int eventState, int logoState, int menuState, String shareUrl, String inviteUrl, int floatBallRestrictLevel, int fiveStarReviewsRestrictLevel, int userAccountCenterPopupLevel) {
        this.mainState = mainState;
        this.chatState = chatState;
        this.giftState = giftState;
        this.taskState = taskState;
        this.rankState = rankState;
        this.eventState = eventState;
        this.logoState = logoState;
        this.menuState = menuState;

        if (!TextUtils.isEmpty(shareUrl)) {
            this.shareUrl = shareUrl;
        }

        if (!TextUtils.isEmpty(inviteUrl)) {
            this.inviteUrl = inviteUrl;
        }

        this.floatBallRestrictLevel = floatBallRestrictLevel;
        this.fiveStarReviewsRestrictLevel = fiveStarReviewsRestrictLevel;
        this.userAccountCenterPopupLevel = userAccountCenterPopupLevel;
    }

    /**
     * The red-dot call runs even when promote changes nothing. For example, chatState -1 stays -1,
     * yet showLogoRedDot is still called.
     */
    public void markChatRedDot() {
        this.chatState = promote(this.chatState);
        FloatBallView.getInstance().showLogoRedDot();
    }


    public void markTaskRedDot() {
        this.taskState = promote(this.taskState);
        FloatBallView.getInstance().showLogoRedDot();
    }


    public void markEventRedDot() {
        this.eventState = promote(this.eventState);
        FloatBallView.getInstance().showLogoRedDot();
    }


    public void markGiftRedDot() {
        this.giftState = promote(this.giftState);
        FloatBallView.getInstance().showLogoRedDot();
    }
    /**
     * Same promote-then-red-dot step as the other mark methods, applied to menuState.
     */
    public void markMenuRedDot(){
        this.menuState= promote(this.menuState);
        FloatBallView.getInstance().showLogoRedDot();
    }


    public void markRankRedDot() {
        this.rankState = promote(this.rankState);
        FloatBallView.getInstance().showLogoRedDot();
    }

    /**
     * Afterwards isIncomplete is true and hasPendingState is false until update supplies
     * non-negative states and non-empty links.
     */
    public void clear() {
        this.mainState = -1;
        this.chatState = -1;
        this.giftState = -1;
        this.taskState = -1;
        this.rankState = -1;
        this.eventState = -1;
        this.logoState = -1;
        this.menuState = -1;
        this.shareUrl = null;
        this.inviteUrl = null;
        this.floatBallRestrictLevel = -1;
        this.fiveStarReviewsRestrictLevel = -1;
        this.userAccountCenterPopupLevel = -1;
        BlackLog.showLogI("clearFloatBallInfo success!");
    }

    public int getLogoState() {
        return logoState;
    }

    public int getTaskState() {
        return taskState;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public int getRankState() {
        return rankState;
    }

    public int getFiveStarReviewsRestrictLevel() {
        return fiveStarReviewsRestrictLevel;
    }

    public int getFloatBallRestrictLevel(){
        return floatBallRestrictLevel;
    }

    public int getMainState() {
        return mainState;
    }

    public int getEventState() {
        return eventState;
    }

    public int getGiftState() {
        return giftState;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getMenuState() {
        return menuState;
    }

    public int getUserAccountCenterPopupLevel() {
        return userAccountCenterPopupLevel;
    }

    public int getChatState() {
        return chatState;
    }

    /**
     * Only the value 2 counts, so a node that a revert has dropped to 1 no longer makes this true.
     */
    public boolean hasPendingState() {
        return this.chatState == 2
                || this.giftState == 2
                || this.taskState == 2
                || this.rankState == 2
                || this.eventState == 2
                || this.logoState == 2
                || this.menuState == 2;
    }

    /**
     * Incomplete while any node state is negative or either link is null. Since update never
     * writes a null link, only clear or never receiving a non-empty link leaves one null. The
     * three level limits are not checked.
     */
    public boolean isIncomplete() {
        return this.mainState < 0
                || this.chatState < 0
                || this.giftState < 0
                || this.taskState < 0
                || this.rankState < 0
                || this.eventState < 0
                || this.logoState < 0
                || this.menuState < 0
                || this.shareUrl == null
                || this.inviteUrl == null;
    }


    /**
     * Like every revert method, this takes logoState from 2 to 1 and leaves -1 or 0 as they are.
     */
    public void revertLogoState() {
        this.logoState = demote(this.logoState);
    }


    public void revertTaskState() {
        this.taskState = demote(this.taskState);
    }


    public void revertRankState() {
        this.rankState = demote(this.rankState);
    }


    public void revertGiftState() {
        this.giftState = demote(this.giftState);
    }


    public void revertMenuState() {
        this.menuState = demote(this.menuState);
    }


    public void revertChatState() {
        this.chatState = demote(this.chatState);
    }

    public void markLogoRedDot() {
        this.logoState = promote(this.logoState);
        FloatBallView.getInstance().showLogoRedDot();
    }

}
