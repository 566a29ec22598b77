/*
 * Stand-in for the Egret runtime's INativePlayer (the game engine is not rebuilt here): only the
 * callback type the app registers with the engine.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
