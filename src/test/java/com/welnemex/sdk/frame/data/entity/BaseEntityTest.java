/*
 * Tests BaseEntity's request parameters and its response parsing. RequestParamsMap drops empty and
 * null values, and getSignAndURLEncodeStr gives the pairs sorted by key and form-encoded, followed
 * by a sign made from the values in key order and the client secret that GameConfig.load reads.
 * Response parses the state, message and data envelope, and treats any text it can't parse as a
 * failure that keeps the raw text.
 */
package com.welnemex.sdk.frame.data.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnemex.sdk.core.request.PaymentRequests.OrderResponse;
import com.welnemex.sdk.frame.data.entity.BaseEntity.Request.RequestParamsMap;
import com.welnemex.sdk.frame.info.GameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class BaseEntityTest {

    @Test
    public void paramsDropEmptyValuesAndAreSentEncodedInKeyOrderWithTheirSign() throws Exception {
        // The sign uses the client secret from the manifest, so it is loaded first.
        GameConfig.load(RuntimeEnvironment.getApplication());
        RequestParamsMap params = new RequestParamsMap();
        params.put("b", "x y&z");
        params.put("a", "1");
        params.put("empty", "");
        params.put("none", null);
        assertFalse(params.containsKey("empty") || params.containsKey("none"));
        // Worked: sorted keys give a=1 then b=x y&z, so the signed text is "1", then "x y&z", then
        // the secret, with raw values and no separators.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("1x y&z" + "local-game-client-secret").getBytes(StandardCharsets.UTF_8));
        // The MD5 is written as 32 lower-case hex digits, zero padded; in the query string the
        // space becomes + and the & becomes %26.
        assertEquals("a=1&b=x+y%26z&sign=" + String.format("%032x", new BigInteger(1, md5)), params.getSignAndURLEncodeStr());
    }

    @Test
    public void responseReadsTheEnvelopeAndTakesBadInputAsAFailure() {
        // State 1 counts as success, and the order is read from data.
        OrderResponse ok = new OrderResponse("{\"state\":1,\"message\":\"ok\",\"data\":{\"order\":\"77\"}}");
        assertTrue(ok.isSuccess());
        assertEquals("77", ok.getOrder());

        // Any other state fails, and getError carries that state and the message.
        BaseEntity.Response failed = new BaseEntity.Response("{\"state\":102,\"message\":\"wrong password\",\"data\":[]}");
        assertFalse(failed.isSuccess());
        assertEquals(102, failed.getError().getState());
        assertEquals("wrong password", failed.getError().getMsg());

        // Null, empty and HTML bodies are all failures, and getRawResponse gives each back
        // unchanged.
        for (String bad : new String[]{null, "", "<html>502 Bad Gateway</html>"}) {
            BaseEntity.Response response = new BaseEntity.Response(bad);
            assertFalse(response.isSuccess());
            assertEquals(bad, response.getRawResponse());
        }
    }
}
