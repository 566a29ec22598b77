/*
 * Checks that ProxyManager.startPluginService gives START_RESULT_FAILED when Android refuses to
 * start the service. A ContextWrapper over the application throws IllegalStateException from
 * startService, as Android does for an app in the background. The assertion therefore shows that
 * the exception is caught and turned into the failed result, and is not reported as a start.
 */
package com.welnemex.sdk.frame.proxy;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.welnemex.sdk.frame.proxy.internal.BIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyManagerTest {

    /** Android refuses to start a service for an app in the background, as it does from Android 8. */
    @Test
    public void aServiceAndroidRefusesToStartIsNotReportedStarted() {
        // Only startService is overridden; every other call goes to the application.
        Context inBackground = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        };
        assertEquals(ProxyManager.START_RESULT_FAILED, ProxyManager.getInstance()
                .startPluginService(inBackground, new BIntent(inBackground, BasePluginService.class)));
    }
}
