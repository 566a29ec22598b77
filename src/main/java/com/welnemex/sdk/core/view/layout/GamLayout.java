/*
 * Event-centre page. refreshView rebuilds the whole event list from the GameInfo singleton, with a
 * header per section and a text line and button per event, and shows the player's own invite code
 * and the invited-code field. Item buttons either report a click and open the event page, or claim
 * the prize through EventIconControl and rebuild after the response's refreshEventList. initView
 * must run first because refreshView uses the views it looks up. onResume and each successful
 * claim or invite-code submission rebuild again.
 */
package com.welnemex.sdk.core.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.AppNavigator;
import com.welnemex.sdk.core.control.EventIconControl;
import com.welnemex.sdk.core.info.GameInfo;
import com.welnemex.sdk.core.request.GamActivity;
import com.welnemex.sdk.core.ui.dialog.AskDialog;
import com.welnemex.sdk.core.ui.dialog.GamDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.List;

/**
 * <h1>GAM 活动中心</h1>
 * <p>The four event lists GameInfo holds (like, share, invite, five-star), each item with its
 * progress and prize. An item not done yet opens its page, a done one is claimed, a claimed one
 * is shown as such. Also the player's own invite code and, until one is entered, the field for
 * the code the player was invited with.</p>
 */
public class GamLayout extends BaseLayout {

    private static final String TAG = "GamLayout";

    private final GamDialog dialog;

    private LinearLayout listLayout;
    private LinearLayout inviteLayout;
    private EditText inviteInput;
    private Button inviteButton;
    private Button closeButton;

    public GamLayout(GamDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_gamcenter);
        listLayout = dialog.findViewById(R.id.layout_gamcenter_list_ll);
        inviteLayout = dialog.findViewById(R.id.layout_gamcenter_invite_ll);
        inviteInput = dialog.findViewById(R.id.layout_gamcenter_invite_et);
        inviteButton = (Button) findClickableView(dialog, R.id.layout_gamcenter_invite_btn);
        closeButton = (Button) findClickableView(dialog, R.id.layout_gamcenter_close_btn);
        refreshView();
    }

    /**
     * The five-star list is GameInfo's review events; the own invite code is inviteCode and the
     * code the player was invited with invitedCode.
     */
    @Override
    protected void refreshView() {
        GameInfo info = GameInfo.getInstance();
        // Clearing first makes every rebuild start empty, so repeated calls from onResume and from
        // callbacks do not append duplicate sections.
        listLayout.removeAllViews();
        addEvents(GamActivity.EventType.LIKE, info.getLikeEventDesc(), info.getLikeEvents(), info.getFbLikeUrl());
        addEvents(GamActivity.EventType.SHARE, info.getShareEventDesc(), info.getShareEvents(), info.getShareUrl());
        addEvents(GamActivity.EventType.INVITE, info.getInviteEventDesc(), info.getInviteEvents(), info.getInviteUrl());
        // No page URL for five-star: goToEvent shows a rating prompt for that type instead of
        // opening a link.
        addEvents(GamActivity.EventType.FIVESTAR, info.getReviewEventDesc(), info.getReviewEvents(), null);

        TextView inviteCodeText = dialog.findViewById(R.id.layout_gamcenter_invite_code_tv);
        // getString formats the code into the resource text, so a null code appears as "null".
        inviteCodeText.setText(activity.getString(R.string.vsdk_gamcenter_invite_code, info.getInviteCode()));
        // Hidden once an invited code is stored, for example after submitInviteCode succeeds, so a
        // code can be entered only while none is set.
        inviteLayout.setVisibility(TextUtils.isEmpty(info.getInvitedCode()) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        // Back from an event page: show the states as they are now.
        refreshView();
    }

    private void addEvents(final String eventType, String desc, List<GameInfo.EventInfo> events, final String pageUrl) {
        // An empty or missing list adds nothing, not even its header.
        if (events == null || events.isEmpty()) {
            return;
        }
        TextView header = new TextView(activity);
        header.setText(TextUtils.isEmpty(desc) ? eventType : desc);
        // Raw pixel paddings that are not scaled by density: 16 above the header and 4 below it.
        header.setPadding(0, 16, 0, 4);
        listLayout.addView(header);
        for (final GameInfo.EventInfo event : events) {
            TextView itemText = new TextView(activity);
            itemText.setText(activity.getString(R.string.vsdk_gamcenter_item, event.eventTask,
                    event.eventValue, event.eventTarget, event.eventPrize));
            listLayout.addView(itemText);

            Button button = new Button(activity);
            // The tag holds the event id; the click handlers below use the captured event instead.
            button.setTag(event.eventId);
            if (GamActivity.STATUS_CLAIMED == event.eventState) {
                button.setText(R.string.vsdk_gamcenter_btn_claimed);
                button.setEnabled(false);
            } else if (GamActivity.STATUS_DONE == event.eventState) {
                button.setText(R.string.vsdk_gamcenter_btn_claim);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // eventType and event are captured per item, so each button claims its own
                        // event.
                        claim(eventType, event);
                    }
                });
            } else {
                // Any state other than claimed or done, unknown values included, gets the go
                // button.
                button.setText(R.string.vsdk_gamcenter_btn_go);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToEvent(eventType, pageUrl);
                    }
                });
            }
            listLayout.addView(button);
        }
    }

    /**
     * Reports the click, then opens the event's page; the five-star event has its own prompt.
     */
    private void goToEvent(String eventType, String pageUrl) {
        // The click report is fire-and-forget: its result is only logged, and the page or prompt
        // opens right away without waiting for it.
        EventIconControl.requestEventInvite(activity, eventType, GamActivity.EventAction.CLICK, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                BlackLog.showLogD(TAG, "report click -> " + result);
            }

            @Override
            public void onError(ErrorInfo error) {
                BlackLog.showLogE(TAG, "report click onError -> " + error);
            }

            @Override
            public void onCancel() {
            }
        });
        if (GamActivity.EventType.FIVESTAR.equals(eventType)) {
            AskDialog.create(activity).fiveStarPraise().show();
        } else if (!TextUtils.isEmpty(pageUrl)) {
            AppNavigator.openUrl(activity, pageUrl);
        }
    }

    private void claim(final String eventType, final GameInfo.EventInfo event) {
        EventIconControl.submitEventAction(activity, eventType, event, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                GamActivity.EventClaimResponse response = new GamActivity.EventClaimResponse(data);
                // A server-side refusal also arrives through onSuccess; only isSuccess tells it
                // apart from a real claim.
                if (!response.isSuccess()) {
                    CustomLog.Toast(activity, response.getErrorMsg(), true);
                    return;
                }
                response.refreshEventList();
                CustomLog.Toast(activity, R.string.vsdk_gam_claim_successfully);
                // refreshView runs after refreshEventList, so the rebuilt buttons reflect what
                // GameInfo holds at that point.
                refreshView();
                // With prize codes on, the claimed item carries the gift code to copy.
                GameInfo.EventInfo claimed = findEvent(eventType, event.eventId);
                if (EventIconControl.isGamRewardGiveEnabled(activity) && claimed != null
                        && !TextUtils.isEmpty(claimed.eventGiftCode)) {
                    AskDialog.with(activity).showGiftCode(claimed.eventGiftCode).show();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // A null error still produces a toast, with the text "Error".
                CustomLog.Toast(activity, null == error ? "Error" : error.toString(), true);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private GameInfo.EventInfo findEvent(String eventType, String eventId) {
        GameInfo info = GameInfo.getInstance();
        List<GameInfo.EventInfo> events;
        // Any type other than like, share or invite falls to the review list, matching how
        // FIVESTAR items were built in refreshView.
        if (GamActivity.EventType.LIKE.equals(eventType)) {
            events = info.getLikeEvents();
        } else if (GamActivity.EventType.SHARE.equals(eventType)) {
            events = info.getShareEvents();
        } else if (GamActivity.EventType.INVITE.equals(eventType)) {
            events = info.getInviteEvents();
        } else {
            events = info.getReviewEvents();
        }
        if (events != null) {
            for (GameInfo.EventInfo e : events) {
                // The first item with an equal id wins; duplicates later in the list are never
                // returned.
                if (e.eventId.equals(eventId)) {
                    return e;
                }
            }
        }
        return null;
    }

    private void submitInviteCode() {
        final String code = inviteInput.getText().toString().trim();
        // An empty code, after trimming, returns silently with no request and no toast.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // The entered code goes out through requestEventDetail. As with a claim, the parsed
        // response's isSuccess decides between acceptance and refusal.
        EventIconControl.requestEventDetail(activity, code, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                BaseEntity.Response response = new BaseEntity.Response(data);
                if (response.isSuccess()) {
                    // Stored only after the server accepts it; refreshView then hides the invite
                    // field.
                    GameInfo.getInstance().setInvitedCode(code);
                    CustomLog.Toast(activity, R.string.vsdk_gamcenter_invite_success);
                    refreshView();
                } else {
                    CustomLog.Toast(activity, response.getErrorMsg(), true);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                CustomLog.Toast(activity, null == error ? "Error" : error.toString(), true);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the invite and close buttons come through here; event buttons have their own
        // listeners from addEvents.
        if (inviteButton == v) {
            submitInviteCode();
        } else if (closeButton == v) {
            dialog.dismiss();
        }
    }
}
