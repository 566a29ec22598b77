/*
 * Reuses the UnlockGameConfig defaults, then replaces the API host, because this constructor runs
 * after the parent's.
 */
package com.norlerex.rpg.tw.mobile;

import com.welnemex.sdk.unlockgame.UnlockGameConfig;

class AppGameConfig extends UnlockGameConfig {

    public AppGameConfig() {
        setApiHost("https://gameapi.publisher.example/");
    }
}
