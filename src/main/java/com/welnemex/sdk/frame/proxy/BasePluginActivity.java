/*
 * Base for activities that run inside a hosting proxy activity instead of being started
 * themselves. After attach, the overridden calls forward to the proxy, so views, window, intent,
 * theme and finishing act on the real on-screen activity. Before attach, each falls back to the
 * plain Activity implementation.
 */
package com.welnemex.sdk.frame.proxy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;

/**
 * Base of a plugin activity. The plugin is not started by the system: the proxy BasicActivity
 * creates it and attaches itself as {@code that}. Context calls on the plugin go to that proxy,
 * and so do the window, intent, theme and finish calls below.
 */
public class BasePluginActivity extends Activity {

    /**
     * The proxy activity that hosts this plugin.
     */
    protected Activity that;

    /**
     * Must run before the plugin uses its context. A ContextWrapper's base context can be set only
     * once, so a second attach throws.
     */
    public void attach(Activity proxyActivity) {
        that = proxyActivity;
        attachBaseContext(proxyActivity);
    }

    @Override
    public void setTheme(int resid) {
        if (that != null) {
            that.setTheme(resid);
        } else {
            super.setTheme(resid);
        }
    }

    @Override
    public Intent getIntent() {
        return that != null ? that.getIntent() : super.getIntent();
    }

    @Override
    public Window getWindow() {
        return that != null ? that.getWindow() : super.getWindow();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // The type argument is passed through, so callers can assign the view without a cast.
        return that != null ? that.<T>findViewById(id) : super.<T>findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (that != null) {
            that.setContentView(layoutResID);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public boolean isFinishing() {
        return that != null ? that.isFinishing() : super.isFinishing();
    }

    @Override
    public void finish() {
        if (that != null) {
            that.finish();
        } else {
            super.finish();
        }
    }
}
