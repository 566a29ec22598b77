/*
 * Base for services run by a hosting proxy service: attach stores the proxy and makes it this
 * service's base context.
 */
package com.welnemex.sdk.frame.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of a plugin service, hosted by the proxy BasicService, which attaches itself as
 * {@code that} and forwards its start, bind, unbind and destroy calls.
 */
public class BasePluginService extends Service {

    /**
     * The proxy service that hosts this plugin.
     */
    protected Service that;

    public void attach(Service proxyService) {
        that = proxyService;
        attachBaseContext(proxyService);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder; a plugin that supports binding has to override this.
        return null;
    }
}
