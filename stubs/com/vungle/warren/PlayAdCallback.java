/*
 * Stand-in for the Vungle SDK's ad-play callback (none is passed here).
 */
package com.vungle.warren;

public interface PlayAdCallback {
}
