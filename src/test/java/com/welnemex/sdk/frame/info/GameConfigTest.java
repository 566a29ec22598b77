/*
 * Loads GameConfig from the test app's manifest meta-data and checks its typed getters, including
 * that a name not defined reads as the empty string or as false instead of throwing.
 */
package com.welnemex.sdk.frame.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {

    @Test
    public void readsTheManifestMetaData() {
        GameConfig.load(RuntimeEnvironment.getApplication());
        assertEquals("local-game-client-secret", GameConfig.getGameClientSecret());
        assertEquals("2001", GameConfig.getGameId());
        assertTrue(GameConfig.getLoginTypeSwitchGuest());
        assertFalse(GameConfig.getLoginGoogleWebControl());
        assertEquals("", GameConfig.getString("NO_SUCH_NAME"));
        assertFalse(GameConfig.getBoolean("NO_SUCH_NAME"));
    }
}
