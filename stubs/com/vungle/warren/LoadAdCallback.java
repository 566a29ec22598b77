/*
 * Stand-in for the Vungle SDK's ad-load callback (none is passed here).
 */
package com.vungle.warren;

public interface LoadAdCallback {
}
