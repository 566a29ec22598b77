/*
 * An Application class that installs MultiDex before the base context is attached. After the SDK
 * application's onCreate, it constructs an AppGameConfig so that the constructor's settings are
 * applied.
 */
package com.norlerex.rpg.tw.mobile;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.welnemex.sdk.unlockgame.UnlockGameApplication;

public class QzsgApplication extends UnlockGameApplication {
    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new AppGameConfig();
    }
}
