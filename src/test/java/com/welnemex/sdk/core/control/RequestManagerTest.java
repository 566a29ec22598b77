/*
 * Robolectric tests of how RequestManager delivers answers. Every callback is recorded in seen
 * together with the thread it arrived on, so the tests check both the outcome and that it was
 * delivered on the main looper. One test sends a login type request to the shared GameServer. The
 * other sends requests to loopback ports that refuse the connection or never answer, to get a
 * transport error and a cancel.
 */
package com.welnemex.sdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.norlerex.rpg.tw.mobile.TestSupport;
import com.welnemex.sdk.core.request.ServiceConfigs.LoginTypeRequest;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.stub.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /**
     * Fresh for each test, since JUnit makes a new instance for every test method.
     */
    private final List<String> seen = new ArrayList<>();

    private final ISDK.Callback<String> callback = new ISDK.Callback<String>() {
        @Override
        public void onSuccess(String body) {
            seen.add(thread() + " success " + body);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            seen.add(thread() + " error " + errorInfo.getState());
        }

        @Override
        public void onCancel() {
            seen.add(thread() + " cancel");
        }
    };

    private static String thread() {
        // Tells the main looper apart from any other thread, since the callbacks are expected on
        // main.
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
    }

    /**
     * A request for the login type path on the given local port, bypassing the configured base
     * URL.
     */
    private static BaseEntity.Request to(final int port) {
        return new BaseEntity.Request(RuntimeEnvironment.getApplication()) {
            @Override
            public String getRequestUrl() {
                return "http://127.0.0.1:" + port + "/config/login_type";
            }
        };
    }

    @Test
    public void theServersAnswerReachesOnSuccessOnTheMainThread() {
        GameServer server = TestSupport.server();
        RequestManager.getInstance().send(new LoginTypeRequest(RuntimeEnvironment.getApplication()), callback);
        TestSupport.settle();
        assertEquals(1, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("main success {") && seen.get(0).contains("login_type_data"));
        // The server kept the last request's parameters, and a sign parameter must be among them.
        assertNotNull(server.last("/config/login_type").get("sign"));
    }

    @Test
    public void aTransportFailureIsMinus1001AndACancelledCallIsOnCancel() throws Exception {
        // Port 0 lets the OS choose a free port; closing the socket at once leaves that port with
        // nothing listening, so the connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        RequestManager.getInstance().sendRequest(to(closed.getLocalPort()), callback);
        TestSupport.settle();
        assertEquals(Collections.singletonList("main error -1001"), seen);

        seen.clear();
        // This socket listens but never accepts, so the call stays pending until cancelled;
        // try-with-resources closes it after settle().
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Call call = RequestManager.getInstance().execute(to(silent.getLocalPort()), callback);
            RequestManager.getInstance().cancel(call);
            // Cancelling null must be a no-op rather than throwing.
            RequestManager.getInstance().cancel(null);
            TestSupport.settle();
        }
        // The cancelled call reports only onCancel, with no error from the aborted transport.
        assertEquals(Collections.singletonList("main cancel"), seen);
    }
}
