package com.welnemex.sdk.unlockgame;

import android.app.Application;

/**
 * The SDK's application class, which the game's application extends. The SDK's settings
 * (IConfig) are set by the game's application after this class's onCreate, so the SDK starts
 * in UnlockGame.onCreate.
 */
public class UnlockGameApplication extends Application {
}
