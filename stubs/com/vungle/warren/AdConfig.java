/*
 * Stand-in for the Vungle SDK's play settings (none are passed here).
 */
package com.vungle.warren;

public class AdConfig {
}
