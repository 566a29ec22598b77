/*
 * Starts, binds, stops and unbinds plugin components by pointing an intent either directly at the
 * plugin class or at a host proxy component. The singleton's constructor sets mFrom to 1, so the
 * proxy path runs. On that path the plugin class is loaded by name, checked against
 * BasePluginActivity or BasePluginService, and the intent is redirected to BasicActivity or
 * BasicService with the real class and package in extras. Service operations go through
 * fetchProxyServiceClass, whose callback runs synchronously and stores its state in mResult, which
 * the caller then returns.
 */
package com.welnemex.sdk.frame.proxy;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ServiceConnection;
import android.text.TextUtils;
import android.util.Log;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.component.BasicActivity;
import com.welnemex.sdk.component.BasicService;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

public class ProxyManager {

    /**
     * Status codes returned by the start, bind, stop and unbind methods; an empty plugin package
     * throws instead of yielding a code.
     */
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;
    public static final int START_RESULT_TYPE_ERROR = 3;
    public static final int START_RESULT_FAILED = 4;
    private static final String TAG = "BProxyManager";
    private static ProxyManager sInstance = null;
    /**
     * Selects the path: 0 targets the plugin class directly, and any other value goes through the
     * proxy components.
     */
    private int mFrom = 0;
    /**
     * Written by each fetch callback before fetchProxyServiceClass returns, so the calling method
     * reads the state its own call produced.
     */
    private int mResult;

    private ProxyManager() {
        mFrom = 1;
    }

    /**
     * Lazily creates the single instance, checking again inside the lock so that two racing first
     * calls create only one.
     */
    public static ProxyManager getInstance() {
        if (sInstance == null) {
            synchronized (ProxyManager.class) {
                if (sInstance == null) {
                    sInstance = new ProxyManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * On the proxy path the intent is retargeted to BasicService and bound there; the result is
     * START_RESULT_NO_CLASS or START_RESULT_TYPE_ERROR when the plugin service cannot be resolved,
     * and no bind happens then.
     */
    public int bindPluginService(final Context context, final BIntent dlIntent, final ServiceConnection conn, final int flags) {
        if (mFrom == 0) {
            dlIntent.setClassName(context, dlIntent.getPluginClass());
            context.bindService(dlIntent, conn, flags);
            return START_RESULT_SUCCESS;
        }
        fetchProxyServiceClass(dlIntent, new OnFetchProxyServiceClass() {

            @Override
            public void onFetch(int state, Class<? extends Service> serviceClass) {
                if (state == START_RESULT_SUCCESS) {
                    try {
                        dlIntent.setClass(context, serviceClass);
                        context.bindService(dlIntent, conn, flags);
                    } catch (Exception e) {
                        BlackLog.showLogE("bindPluginService -> context.bindService(dlIntent, conn, flags)");
                        state = START_RESULT_FAILED;
                    }
                }
                // A bind exception is logged and returned as START_RESULT_FAILED.
                mResult = state;
            }
        });

        return mResult;
    }

    /**
     * start plugin activity
     *
     * @param context
     * @param dlIntent
     */
    public int startPluginActivity(Context context, BIntent dlIntent) {
        // A request code of -1 makes startActivityForResult behave like startActivity, so no
        // result comes back.
        return startPluginActivityForResult(context, dlIntent, -1);
    }

    /**
     * start plugin activity for result
     *
     * @param context hoster activity
     * @param dlIntent
     * @param requestCode if < 0 , not require result
     */
    public int startPluginActivityForResult(Context context, BIntent dlIntent,
            int requestCode) {
        if (mFrom == 0) {
            dlIntent.setClassName(context, dlIntent.getPluginClass());
            launchActivity(context, dlIntent, requestCode);
            return START_RESULT_SUCCESS;
        }
        String packageName = dlIntent.getPluginPackage();
        if (TextUtils.isEmpty(packageName)) {
            throw new NullPointerException("disallow null packageName.");
        }

        // A relative name such as ".Pay" in package "com.a.game" becomes "com.a.game.Pay" before
        // loading.
        String className = resolveClassName(dlIntent);
        Class<?> clazz = null;
        try {
            // Class.forName uses this class's loader, so the plugin class must be visible to it; a
            // missing class is printed and reported as START_RESULT_NO_CLASS.
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clazz == null) {
            return START_RESULT_NO_CLASS;
        }
        Class<? extends Activity> activityClass = getProxyActivityClass(clazz);
        if (activityClass == null) {
            return START_RESULT_TYPE_ERROR;
        }
        // The proxy activity receives the real plugin class and package through these extras,
        // since the intent itself now names BasicActivity.
        dlIntent.putExtra("extra.class", className);
        dlIntent.putExtra("extra.package", packageName);
        dlIntent.setClass(context, activityClass);
        launchActivity(context, dlIntent, requestCode);
        return START_RESULT_SUCCESS;
    }

    public int startPluginService(final Context context, final BIntent dlIntent) {
        if (mFrom == 0) {
            dlIntent.setClassName(context, dlIntent.getPluginClass());
            context.startService(dlIntent);
            return START_RESULT_SUCCESS;
        }
        fetchProxyServiceClass(dlIntent, new OnFetchProxyServiceClass() {

            @Override
            public void onFetch(int state, Class<? extends Service> serviceClass) {
                if (state == START_RESULT_SUCCESS) {
                    try {
                        dlIntent.setClass(context, serviceClass);
                        context.startService(dlIntent);
                    } catch (Exception e) {
                        BlackLog.showLogE("startPluginService -> context.startService(dlIntent)");
                        state = START_RESULT_FAILED;
                    }
                }
                mResult = state;
            }
        });
        return mResult;
    }

    /**
     * Unlike start and bind, a failing stopService is only logged, and the method still returns
     * START_RESULT_SUCCESS.
     */
    public int stopPluginService(final Context context, final BIntent dlIntent) {
        if (mFrom == 0) {
            dlIntent.setClassName(context, dlIntent.getPluginClass());
            context.stopService(dlIntent);
            return START_RESULT_SUCCESS;
        }
        fetchProxyServiceClass(dlIntent, new OnFetchProxyServiceClass() {

            @Override
            public void onFetch(int state, Class<? extends Service> serviceClass) {
                if (state == START_RESULT_SUCCESS) {
                    try {
                        dlIntent.setClass(context, serviceClass);
                        context.stopService(dlIntent);
                    } catch (Exception e) {
                        BlackLog.showLogE("stopPluginService -> context.stopService(dlIntent)");
                    }
                }
                mResult = state;
            }
        });

        return mResult;
    }

    /**
     * The service class is resolved only to validate the intent; unbinding uses just the
     * connection and is skipped when resolution fails.
     */
    public int unBindPluginService(final Context context, BIntent dlIntent, final ServiceConnection conn) {
        if (mFrom == 0) {
            context.unbindService(conn);
            return START_RESULT_SUCCESS;
        }
        fetchProxyServiceClass(dlIntent, new OnFetchProxyServiceClass() {
            @Override
            public void onFetch(int state, Class<? extends Service> serviceClass) {
                if (state == START_RESULT_SUCCESS) {
                    try {
                        context.unbindService(conn);
                    } catch (Exception e) {
                        BlackLog.showLogE("unBindPluginService -> context.unbindService(conn)");
                    }
                }
                mResult = state;
            }
        });
        return mResult;
    }

    private String resolveClassName(BIntent dlIntent) {
        String className = dlIntent.getPluginClass();
        if (className.startsWith(".")) {
            className = dlIntent.getPluginPackage() + className;
        }
        return className;
    }

    /**
     * Accepts BasePluginActivity and its subclasses; any other class yields null, which the caller
     * turns into START_RESULT_TYPE_ERROR.
     */
    private Class<? extends Activity> getProxyActivityClass(Class<?> pluginClass) {
        if (BasePluginActivity.class.isAssignableFrom(pluginClass)) {
            return BasicActivity.class;
        }
        return null;
    }

    private Class<? extends Service> getProxyServiceClass(Class<?> pluginClass) {
        if (BasePluginService.class.isAssignableFrom(pluginClass)) {
            return BasicService.class;
        }
        return null;
    }

    /**
     * An Activity context passes the request code through; any other context starts the activity
     * with no result and ignores the code.
     */
    private void launchActivity(Context context, BIntent dlIntent, int requestCode) {
        Log.d(TAG, "launch " + dlIntent.getPluginClass());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(dlIntent, requestCode);
        } else {
            context.startActivity(dlIntent);
        }
    }

    /**
     * Throws on an empty package before the callback runs; otherwise it calls the callback once,
     * passing the proxy class only on success.
     */
    private void fetchProxyServiceClass(BIntent dlIntent, OnFetchProxyServiceClass callback) {
        String packageName = dlIntent.getPluginPackage();
        if (TextUtils.isEmpty(packageName)) {
            throw new NullPointerException("disallow null packageName.");
        }

        // Unlike the activity path, the class name is not resolved against the package, so a name
        // starting with "." is not found and gives START_RESULT_NO_CLASS.
        String className = dlIntent.getPluginClass();
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clazz == null) {
            callback.onFetch(START_RESULT_NO_CLASS, null);
            return;
        }
        Class<? extends Service> serviceClass = getProxyServiceClass(clazz);
        if (serviceClass == null) {
            callback.onFetch(START_RESULT_TYPE_ERROR, null);
            return;
        }

        dlIntent.putExtra("extra.class", className);
        dlIntent.putExtra("extra.package", packageName);
        callback.onFetch(START_RESULT_SUCCESS, serviceClass);
    }

    private interface OnFetchProxyServiceClass {
        void onFetch(int state, Class<? extends Service> proxyService);
    }
}
