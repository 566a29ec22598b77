/*
 * Intent that also carries the plugin's class name and package, both captured at construction.
 * super() sets no component, so the target is known only from these two fields.
 */
package com.welnemex.sdk.frame.proxy.internal;

import android.content.Context;
import android.content.Intent;

/**
 * An intent for a plugin activity or service: it names the plugin class and its package, which
 * ProxyManager hands to the proxy component (BasicActivity, BasicService) that hosts it.
 */
public class BIntent extends Intent {

    private final String mPluginPackage;
    private final String mPluginClass;

    public BIntent(Context context, Class<?> pluginClass) {
        super();
        // The package comes from the given context, not from the plugin class itself.
        mPluginPackage = context.getPackageName();
        mPluginClass = pluginClass.getName();
    }

    public String getPluginPackage() {
        return mPluginPackage;
    }

    public String getPluginClass() {
        return mPluginClass;
    }
}
