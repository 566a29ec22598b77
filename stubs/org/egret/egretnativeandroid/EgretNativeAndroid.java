/*
 * Stand-in for the Egret native runtime (the game engine is not rebuilt here; it loads no game).
 * It keeps the interfaces the app registers, so the game script's part can be played by calling
 * them (callFromScript), and it records and logs each call the app makes to the script.
 */
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor makes each new engine the one current() returns, initialize only stores the URL
 * and marks the engine running until exitGame, checkGlEsVersion gives true on any device, pause
 * and resume do nothing, and getScriptCalls returns the live list itself.
 */
public class EgretNativeAndroid {
    private static EgretNativeAndroid current;

    public final Config config = new Config();
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String[]> scriptCalls = new ArrayList<>();
    private String url;
    private boolean running;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public EgretNativeAndroid(Activity activity) {
        rootFrameLayout = new FrameLayout(activity);
        current = this;
    }

    /** The engine the app created last. */
    public static EgretNativeAndroid current() {
        return current;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        this.url = url;
        running = true;
        return true;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRunning() {
        return running;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** What the game's script does when it calls an interface the app registered. */
    public boolean callFromScript(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }

    public void callExternalInterface(String name, String message) {
        Log.i("EgretNativeAndroid", "to script: " + name + " " + message);
        scriptCalls.add(new String[]{name, message});
    }

    /** Each call the app made to the script, as {name, message}, oldest first. */
    public List<String[]> getScriptCalls() {
        return scriptCalls;
    }

    public void exitGame() {
        running = false;
    }

    public void pause() {
    }

    public void resume() {
    }
}
