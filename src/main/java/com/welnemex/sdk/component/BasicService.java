/*
 * Hosts any number of plugin services inside one Android service, keyed by the class name each
 * intent carries. The first intent that names a class creates, attaches and starts its plugin, and
 * later intents reuse that plugin. Start, bind and unbind calls go to the plugin their intent
 * names. When the service is destroyed, every plugin it holds is destroyed too.
 */
package com.welnemex.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.proxy.BasePluginService;

import java.util.HashMap;

/**
 * The proxy service that ProxyManager starts or binds for a BasePluginService: it creates each
 * plugin named by the extra "extra.class" once, attaches itself to it and forwards the calls.
 */
public class BasicService extends Service {

    /**
     * Maps each class name to its live plugin, from the plugin's first successful load until
     * onDestroy clears the map.
     */
    private final HashMap<String, BasePluginService> plugins = new HashMap<>();

    private BasePluginService getPlugin(Intent intent) {
        String className = intent == null ? null : intent.getStringExtra("extra.class");
        // A null intent, which a restarted sticky service can receive, gets no plugin, and neither
        // does an intent without the extra. Both fall back to the default Service behaviour.
        if (className == null) {
            return null;
        }
        BasePluginService plugin = plugins.get(className);
        if (plugin == null) {
            try {
                plugin = (BasePluginService) Class.forName(className).newInstance();
                plugin.attach(this);
                plugin.onCreate();
                // The plugin is stored only after attach and onCreate have succeeded. A class that
                // throws is therefore not kept, and it is created again the next time an intent
                // names it.
                plugins.put(className, plugin);
            } catch (Exception e) {
                BlackLog.showLogE("BasicService", "plugin " + className + " not loaded: " + e);
                return null;
            }
        }
        return plugin;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BasePluginService plugin = getPlugin(intent);
        if (plugin != null) {
            return plugin.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        BasePluginService plugin = getPlugin(intent);
        return plugin != null ? plugin.onBind(intent) : null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        BasePluginService plugin = getPlugin(intent);
        return plugin != null ? plugin.onUnbind(intent) : super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        for (BasePluginService plugin : plugins.values()) {
            plugin.onDestroy();
        }
        plugins.clear();
        super.onDestroy();
    }
}
