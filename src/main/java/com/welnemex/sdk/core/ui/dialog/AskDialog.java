/*
 * Builds the SDK's question dialogs. create, or its alias with, makes a dialog that outside taps
 * do not close. One of fiveStarPraise, setTips or showGiftCode then attaches the matching layout,
 * and show is called last. Each builder returns the dialog itself so the calls can be chained.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;

import com.welnemex.sdk.core.account.AskFiveStarReviewsLayout;
import com.welnemex.sdk.core.account.AskGiftCodeLayout;
import com.welnemex.sdk.core.account.AskInfoKnowLayout;
import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.frame.ISDK;

/**
 * <h1>SDK 中的询问弹窗</h1>
 * <p>Hosts one of the Ask* layouts: the five-star review prompt, a tip with a close button, or a
 * gift code to copy.</p>
 */
public class AskDialog extends ActivityBoundDialog {

    private AskDialog(Activity activity) {
        super(activity);
        dialog = this;
        // Outside taps do not close the dialog; it closes through its layout's own buttons or
        // through close.
        setCanceledOnTouchOutside(false);
    }

    public static AskDialog create(Activity activity) {
        return new AskDialog(activity);
    }

    public static AskDialog with(Activity activity) {
        return create(activity);
    }

    public AskDialog fiveStarPraise() {
        // The layout gets this dialog both as its owner and as the place to attach to, and it gets
        // the activity for its own actions.
        new AskFiveStarReviewsLayout(this, activity).attach(this);
        return this;
    }

    public AskDialog setTips(String title, String info, ISDK.Callback<Void> callback) {
        // The callback goes to AskInfoKnowLayout, and that layout decides when to call it.
        new AskInfoKnowLayout(this, activity, title, info, callback).attach(this);
        return this;
    }

    /**
     * Shows a gift code with a copy button.
     */
    public AskDialog showGiftCode(String giftCode) {
        new AskGiftCodeLayout(this, activity, giftCode).attach(this);
        return this;
    }

    public void close() {
        // close is the same as dismiss.
        dismiss();
    }
}
