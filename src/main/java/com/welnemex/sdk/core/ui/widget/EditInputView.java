/*
 * An input row built entirely in code: area code text, its drop mark, an EditText that takes the
 * remaining width, and a suggestion drop mark. Every text change calls refreshOperation, which
 * shows the suggestion mark only when there is text, a drop listener is set and the view is
 * enabled. A tap on the mark flips isDrop and passes the new state to the listener. The dialog set
 * through setBaseDialog is used only when Done is pressed on the keyboard, and setEnabled locks
 * the whole row.
 */
package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.core.base.ActivityBoundDialog;
import com.welnemex.sdk.core.control.ActivityDialogManager;

/**
 * An input row of the SDK's forms: an optional area code ("+81", its country code in the tag)
 * with a drop mark that opens the picker, the text field, and a drop mark that asks the
 * OnEtDropListener for suggestions once some text is typed. android:inputType in XML sets the
 * field's input type (e.g. textPassword).
 */
public class EditInputView extends LinearLayout {

    public interface OnEtDropListener {
        void onEtDrop(View v, boolean isDrop);
    }

    /**
     * Used to read android:inputType from this custom view's XML attributes, because the inner
     * field is created in code and does not get XML attributes by itself.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final TextView areaCodeTv;
    private final TextView areaCodeDropIv;
    private final EditText editText;
    private final TextView dropIv;
    private OnEtDropListener dropListener;
    private ActivityBoundDialog baseDialog;
    /**
     * Whether the suggestion list is meant to be open. Each tap on dropIv flips it, and it is
     * reset to false whenever the mark is hidden.
     */
    private boolean isDrop = false;

    public EditInputView(Context context) {
        this(context, null);
    }

    public EditInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 6dp turned into pixels; for example, density 2.0 gives 12 px padding.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);

        areaCodeTv = new TextView(context);
        areaCodeTv.setText("+");
        areaCodeTv.setTextColor(Color.parseColor("#222222"));
        areaCodeTv.setPadding(pad, pad, 0, pad);
        // Both area code views start hidden; the host turns them on with setEtAreaCodeVisibility
        // and setEtAreaCodeDropIvVisibility.
        areaCodeTv.setVisibility(GONE);
        addView(areaCodeTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        areaCodeDropIv = new TextView(context);
        areaCodeDropIv.setText("\u25BC");
        areaCodeDropIv.setTextColor(Color.parseColor("#555555"));
        areaCodeDropIv.setPadding(pad, pad, pad, pad);
        areaCodeDropIv.setVisibility(GONE);
        addView(areaCodeDropIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setTextColor(Color.parseColor("#222222"));
        editText.setHintTextColor(Color.parseColor("#888888"));
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (attrs != null) {
            // The XML flags arrive as one int. Without attributes, or without android:inputType in
            // them, the field is plain text.
            inputType = attrs.getAttributeIntValue(ANDROID_NS, "inputType", InputType.TYPE_CLASS_TEXT);
        }
        editText.setInputType(inputType);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Width 0 with weight 1 lets the field take all the space the marks leave free.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        dropIv = new TextView(context);
        dropIv.setText("\u25BC");
        dropIv.setTextColor(Color.parseColor("#555555"));
        dropIv.setPadding(pad, pad, pad, pad);
        dropIv.setVisibility(GONE);
        dropIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the flipped value: the first tap sends true and the second
                // sends false.
                isDrop = !isDrop;
                if (dropListener != null) {
                    dropListener.onEtDrop(EditInputView.this, isDrop);
                }
            }
        });
        addView(dropIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text hides the mark and resets isDrop without telling the listener;
                // typing the first character shows the mark again.
                refreshOperation(TextUtils.isEmpty(s) ? "none" : "drop");
            }
        });
        // Done on the keyboard closes it and restores the dialog's immersive system UI.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Done acts here only when a dialog with a window was given through setBaseDialog.
                if (actionId == EditorInfo.IME_ACTION_DONE && baseDialog != null && baseDialog.getWindow() != null) {
                    SoftKeyboardUtils.hideFromDecorView(baseDialog.activity, baseDialog.getWindow());
                    ActivityDialogManager.hideSystemUi(baseDialog.getWindow());
                }
                // Returning false leaves the Done action to the default handling as well.
                return false;
            }
        });
    }

    public void setOnEtDropListener(OnEtDropListener listener) {
        this.dropListener = listener;
    }

    public void setBaseDialog(ActivityBoundDialog dialog) {
        this.baseDialog = dialog;
    }

    public void setInputHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputText(String text) {
        editText.setText(text);
        // With non-null text the cursor is put after the last character, for example at index 5
        // for "hello".
        if (text != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * The typed text, never null.
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    public void requestEtFocus() {
        editText.requestFocus();
    }

    /**
     * "drop" shows the drop mark (only with a drop listener), any other mode hides it.
     */
    public void refreshOperation(String mode) {
        // isEnabled is this row's own state, which setEnabled keeps in step with its children, so
        // a locked row never shows the mark.
        boolean drop = "drop".equals(mode) && dropListener != null && isEnabled();
        dropIv.setVisibility(drop ? VISIBLE : GONE);
        if (!drop) {
            // Hiding resets isDrop, so the first tap after the mark comes back sends true again.
            isDrop = false;
        }
    }

    public void setEtAreaCodeVisibility(int visibility) {
        areaCodeTv.setVisibility(visibility);
    }

    public void setEtAreaCodeDropIvVisibility(int visibility) {
        areaCodeDropIv.setVisibility(visibility);
    }

    public void setEtAreaCodeOnClick(OnClickListener listener) {
        // Both area views share one listener, so a tap on the code or on its mark does the same
        // thing.
        areaCodeTv.setOnClickListener(listener);
        areaCodeDropIv.setOnClickListener(listener);
    }

    public TextView getEtAreaCodeTv() {
        return areaCodeTv;
    }

    public String getEtAreaCodeValue() {
        return areaCodeTv.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The children are switched along with the row because enabling a ViewGroup does not pass
        // down to its children.
        editText.setEnabled(enabled);
        areaCodeTv.setEnabled(enabled);
        areaCodeDropIv.setEnabled(enabled);
        // A locked field is shown faded.
        setAlpha(enabled ? 1.0f : 0.5f);
        if (!enabled) {
            // Enabling again does not bring the mark back; that waits for the next text change.
            refreshOperation("none");
        }
    }
}
