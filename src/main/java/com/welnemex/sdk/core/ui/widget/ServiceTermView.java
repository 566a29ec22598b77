/*
 * A WebView subclass that adds nothing of its own: both constructors pass straight to WebView, so
 * it can be built in code or inflated from layout XML.
 */
package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view for the user service terms page (see ActivityBoundDialog.showServiceTerm).
 */
public class ServiceTermView extends WebView {

    public ServiceTermView(Context context) {
        super(context);
    }

    public ServiceTermView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
