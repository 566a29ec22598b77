/*
 * A singleton that ties one ball view to one activity. createFloatView inflates the ball hidden
 * into the activity's decor view, showFloatView refreshes the menu nodes and reveals it,
 * hideFloatView hides it, and destroyFloatView detaches it. All view work goes through runOnUi
 * onto the bound activity's UI thread. The shared state is activity and root, with root null
 * meaning there is no ball. Touches go first to BallTouchListener, which drags past the touch slop
 * and snaps to the nearer side, and a plain tap reaches the click listener, which toggles the
 * menu.
 */
package com.welnemex.sdk.core.ui.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.AppNavigator;
import com.welnemex.sdk.core.control.CustomerRedPointControl;
import com.welnemex.sdk.core.control.EventIconControl;
import com.welnemex.sdk.core.info.FloatBallInfo;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.core.ui.dialog.AskDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;

/**
 * The floating ball over the game. It lives in the game activity's own window, so it needs no
 * overlay permission. It can be dragged and snaps to the nearer side; a tap opens its menu. Each
 * menu node is shown while its FloatBallInfo state is 1 or more, in the red-dot colour at 2; a tap
 * on it clears the red dot and opens its page. The ball's red dot shows while any node has one.
 */
public class FloatBallView {

    private static final String TAG = "FloatBallView";
    private static FloatBallView instance;

    /**
     * The activity whose decor view holds the ball. It is null after destroyFloatView, and runOnUi
     * then drops any work.
     */
    private Activity activity;
    /**
     * The inflated layout holding the ball, the red dot and the menu. It is null until the UI
     * thread has built it, and again after destroyFloatView.
     */
    private View root;
    private View redDot;
    private View menu;
    private TextView userCenterNode;
    private TextView websiteNode;
    private TextView facebookNode;
    private TextView reviewNode;
    private TextView eventNode;
    private TextView customerNode;
    private TextView hideNode;

    private FloatBallView() {
    }

    public static FloatBallView getInstance() {
        if (instance == null) {
            instance = new FloatBallView();
        }
        return instance;
    }

    /**
     * Builds the (hidden) ball in the activity's window; a ball of another activity is removed
     * first. True when the ball is there.
     */
    public boolean createFloatView(final Activity act) {
        if (act == null) {
            return false;
        }
        // If this activity already has a built ball, there is nothing to do. A repeated call made
        // before buildView ran just queues another build, and that build returns at once because
        // root is set by then.
        if (root != null && act == activity) {
            return true;
        }
        // Any old ball is detached first, and the new activity is bound before the build is
        // queued, because runOnUi posts through the activity field.
        destroyFloatView();
        activity = act;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                buildView();
            }
        });
        // True means the build was queued; the ball stays hidden until showFloatView.
        return true;
    }

    public boolean showFloatView() {
        if (activity == null) {
            return false;
        }
        // This returns true once an activity is bound; the posted task does nothing while root is
        // still null.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (root != null) {
                    refreshNodes();
                    root.setVisibility(View.VISIBLE);
                }
            }
        });
        return true;
    }

    public void hideFloatView() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (root != null) {
                    // The menu is closed as well, so the ball comes back collapsed when it is
                    // shown again.
                    menu.setVisibility(View.GONE);
                    root.setVisibility(View.GONE);
                }
            }
        });
    }

    public void destroyFloatView() {
        // root is cleared at once on the calling thread, so isShowFloatView and createFloatView
        // see no ball right away; the captured view is removed later on the UI thread.
        final View view = root;
        root = null;
        if (view != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                }
            });
        }
        // activity is cleared only after the removal has been posted, because runOnUi needs it to
        // post.
        activity = null;
    }

    public boolean isShowFloatView() {
        // This is false both when there is no ball and when the ball is hidden.
        return root != null && root.getVisibility() == View.VISIBLE;
    }

    /**
     * After a rotation the ball is put back inside the new screen bounds.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (root != null) {
            // The snap is posted so that it runs after the configuration callback and reads the
            // parent's size from then, not the old bounds.
            root.post(new Runnable() {
                @Override
                public void run() {
                    snapToSide();
                }
            });
        }
    }

    public void showLogoRedDot() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (root != null) {
                    // FloatBallInfo is read again, so the red dot is also hidden when nothing is
                    // pending.
                    refreshNodes();
                }
            }
        });
    }

    private void runOnUi(Runnable r) {
        // A local copy is used because destroyFloatView may clear the field between the check and
        // the call.
        Activity act = activity;
        if (act != null) {
            act.runOnUiThread(r);
        }
    }

    private void buildView() {
        final Activity act = activity;
        // This returns early for a build queued before a destroy (activity is null) or for a
        // second queued build (root is already set).
        if (act == null || root != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
        // The decor view is passed only for inflation; attachToRoot is false, and the view is
        // added below with wrap-content params.
        root = LayoutInflater.from(act).inflate(R.layout.vsdk_layout_floatball, decor, false);
        redDot = root.findViewById(R.id.layout_floatball_reddot_v);
        menu = root.findViewById(R.id.layout_floatball_menu_ll);
        userCenterNode = root.findViewById(R.id.layout_floatball_user_center_tv);
        websiteNode = root.findViewById(R.id.layout_floatball_website_tv);
        facebookNode = root.findViewById(R.id.layout_floatball_facebook_tv);
        reviewNode = root.findViewById(R.id.layout_floatball_review_tv);
        eventNode = root.findViewById(R.id.layout_floatball_event_tv);
        customerNode = root.findViewById(R.id.layout_floatball_customer_tv);
        hideNode = root.findViewById(R.id.layout_floatball_hide_tv);

        View ball = root.findViewById(R.id.layout_floatball_ball_tv);
        ball.setOnTouchListener(new BallTouchListener());
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshNodes();
                // The snap is posted because opening or closing the menu changes root's size; for
                // example, a ball near the right edge is pulled back inside once the wider menu is
                // laid out.
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        snapToSide();
                    }
                });
            }
        });
        View.OnClickListener nodeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNodeClick(v);
            }
        };
        userCenterNode.setOnClickListener(nodeClick);
        websiteNode.setOnClickListener(nodeClick);
        facebookNode.setOnClickListener(nodeClick);
        reviewNode.setOnClickListener(nodeClick);
        eventNode.setOnClickListener(nodeClick);
        customerNode.setOnClickListener(nodeClick);
        hideNode.setOnClickListener(nodeClick);

        // The ball stays hidden until showFloatView.
        root.setVisibility(View.GONE);
        decor.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The ball starts at the left edge, a third of the way down the screen; for example, a
        // screen 2400 px tall gives y 800.
        root.setY(act.getResources().getDisplayMetrics().heightPixels / 3f);
        BlackLog.showLogD(TAG, "createFloatView -> added to " + act);
    }

    private void refreshNodes() {
        FloatBallInfo info = FloatBallInfo.getInstance();
        showNode(userCenterNode, info.getChatState());
        showNode(websiteNode, info.getGiftState());
        showNode(facebookNode, info.getTaskState());
        showNode(reviewNode, info.getRankState());
        showNode(eventNode, info.getEventState());
        showNode(customerNode, info.getLogoState());
        showNode(hideNode, info.getMenuState());
        redDot.setVisibility(info.hasPendingState() ? View.VISIBLE : View.GONE);
    }

    private void showNode(TextView node, int state) {
        // A state of 0 or less hides the node and 1 or more shows it, and only exactly 2 uses the
        // red-dot colour; for example, a state of 3 shows in the normal colour.
        node.setVisibility(state >= 1 ? View.VISIBLE : View.GONE);
        node.setTextColor(activity.getResources().getColor(state == 2 ? R.color.vsdk_reddot : R.color.vsdk_text_dark));
    }

    private void onNodeClick(View v) {
        Activity act = activity;
        FloatBallInfo info = FloatBallInfo.getInstance();
        if (v == userCenterNode) {
            // Each branch first clears its node's pending state and then opens the page;
            // refreshNodes at the end shows the new colours and the new red dot.
            info.revertChatState();
            TakeOverDialog.create(act).start().show();
        } else if (v == websiteNode) {
            info.revertGiftState();
            AppNavigator.openUrl(act, info.getShareUrl());
        } else if (v == facebookNode) {
            info.revertTaskState();
            AppNavigator.openUrl(act, info.getInviteUrl());
        } else if (v == reviewNode) {
            info.revertRankState();
            AskDialog.create(act).fiveStarPraise().show();
        } else if (v == eventNode) {
            info.revertEventState();
            EventIconControl.showEventDialog(act);
        } else if (v == customerNode) {
            info.revertLogoState();
            CustomerRedPointControl.showCustomerService(act);
        } else if (v == hideNode) {
            info.revertMenuState();
            ActionDialog.create(act).startAction(ActionDialog.DialogKeys.ASK_HIDE_FLOAT_BALL).show();
        }
        // The menu closes after any node tap.
        menu.setVisibility(View.GONE);
        refreshNodes();
    }

    /**
     * Moves the ball to the nearer side and keeps it inside the window.
     */
    private void snapToSide() {
        if (root == null || root.getParent() == null) {
            return;
        }
        View parent = (View) root.getParent();
        // Both limits stop at 0 when the ball is larger than its parent.
        int maxX = Math.max(0, parent.getWidth() - root.getWidth());
        int maxY = Math.max(0, parent.getHeight() - root.getHeight());
        // For a parent 1080 px wide and a ball 200 px wide: at x 300 the centre is 400, which is
        // below 540, so x becomes 0; at x 500 the centre is 600, so x becomes 880.
        root.setX(root.getX() + root.getWidth() / 2f < parent.getWidth() / 2f ? 0 : maxX);
        // y is clamped into the range from 0 to maxY; for example, -50 becomes 0.
        root.setY(Math.min(Math.max(0, root.getY()), maxY));
    }

    /**
     * Drags the ball; a touch that does not move counts as a tap (the click listener).
     */
    private class BallTouchListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private float startX;
        private float startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are relative to the screen, so they stay steady while the
                    // ball moves under the finger.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = root.getX();
                    startY = root.getY();
                    dragging = false;
                    // Returning false lets the view's own handling see the press, which it needs
                    // to turn a tap into a click.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    // Once the finger has moved past the slop, dragging stays true for the rest of
                    // the gesture, so moving back near the start does not stop the drag.
                    if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        dragging = true;
                        root.setX(startX + dx);
                        root.setY(startY + dy);
                        // Moves during a drag are consumed, and so is the UP that ends one, so the
                        // view's own handling never turns a drag into a click.
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        snapToSide();
                        // The pressed state set at ACTION_DOWN is cleared here because the view's
                        // own handling never saw the UP.
                        v.setPressed(false);
                        return true;
                    }
                    // A touch without a drag returns false so the view's own handling turns it
                    // into a click.
                    return false;
                default:
                    return false;
            }
        }
    }
}
