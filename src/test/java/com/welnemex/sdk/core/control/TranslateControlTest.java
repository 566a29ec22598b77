/*
 * Robolectric test that TranslateControl.init still calls its callback, with false, when the
 * server cannot be reached. The base URL property is pointed at a closed loopback port. The
 * finally block calls TestSupport.server() to restore the shared server's URL for later tests,
 * even if init throws.
 */
package com.welnemex.sdk.core.control;

import static org.junit.Assert.assertEquals;

import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.frame.IConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslateControlTest {

    /** With the server out of reach, init still answers: translation is not available. */
    @Test
    public void aFailedSubscriptionRequestReportsUnavailable() throws Exception {
        // Closing at once frees the port with nothing listening, so every request to it fails to
        // connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        List<Boolean> available = new ArrayList<>();
        System.setProperty(IConfig.BASE_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        try {
            TranslateControl.init(RuntimeEnvironment.getApplication(), available::add);
            TestSupport.settle();
        } finally {
            TestSupport.server();
        }
        assertEquals(Collections.singletonList(false), available);
    }
}
