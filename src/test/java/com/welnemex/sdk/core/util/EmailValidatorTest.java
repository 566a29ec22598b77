/*
 * Tests EmailValidator's mail, user id and password checks against lists of good and bad input. On
 * every case tried, null and empty included, isUid gives the opposite of isEmail, so anything that
 * is not a mail counts as a user id.
 */
package com.welnemex.sdk.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailValidatorTest {

    @Test
    public void aMailAddressIsTakenAsMailAndAnythingElseAsAUserId() {
        for (String good : new String[]{"ann@mail.com", "first.last+tag@sub.example.co"}) {
            assertTrue(good, EmailValidator.isEmail(good));
            assertFalse(good, EmailValidator.isUid(good));
        }
        for (String bad : new String[]{null, "", "10001", "ann@mail", "@mail.com", "ann@@mail.com", "an n@mail.com"}) {
            assertFalse(bad, EmailValidator.isEmail(bad));
            assertTrue(bad, EmailValidator.isUid(bad));
        }
    }

    @Test
    public void aPasswordIsSixToTwentyVisibleCharacters() {
        for (String good : new String[]{"secret", "Pa$$w0rd!", "12345678901234567890"}) {
            assertTrue(good, EmailValidator.checkPassword(good));
        }
        // Length is counted in characters: 5 and 21 fail while 6 and 20 pass; a space or non-ASCII
        // text fails even at six characters.
        for (String bad : new String[]{null, "", "short", "123456789012345678901", "has space", "密码密码密码"}) {
            assertFalse(bad, EmailValidator.checkPassword(bad));
        }
    }
}
