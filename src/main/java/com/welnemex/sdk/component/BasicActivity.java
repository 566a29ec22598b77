/*
 * Hosts a plugin activity whose class name arrives in the launching intent. The class is loaded
 * reflectively and attached before super.onCreate runs. Any failure to load or cast it, or to read
 * the theme, leaves plugin null, and the activity then finishes at once.
 */
package com.welnemex.sdk.component;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.proxy.BasePluginActivity;

/**
 * The proxy activity that ProxyManager starts for a BasePluginActivity: it creates the plugin
 * named by the extra "extra.class", attaches itself to it, and passes it the theme and the window
 * focus changes.
 */
public class BasicActivity extends Activity {

    private BasePluginActivity plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String className = getIntent().getStringExtra("extra.class");
        try {
            plugin = (BasePluginActivity) Class.forName(className).newInstance();
            plugin.attach(this);
            // The theme is read from this proxy's own manifest entry, so every plugin shown
            // through BasicActivity gets the theme declared for it.
            plugin.setTheme(getPackageManager().getActivityInfo(getComponentName(), 0).getThemeResource());
        } catch (Exception e) {
            BlackLog.showLogE("BasicActivity", "onCreate -> plugin " + className + " not loaded: " + e);
            plugin = null;
        }
        super.onCreate(savedInstanceState);
        // finish comes after super.onCreate, because an Activity must make that super call even
        // when it closes straight away.
        if (plugin == null) {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (plugin != null) {
            plugin.onWindowFocusChanged(hasFocus);
        }
    }
}
