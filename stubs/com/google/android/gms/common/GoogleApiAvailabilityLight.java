/*
 * Stand-in for Google Play services' GoogleApiAvailabilityLight; only its presence is checked.
 */
package com.google.android.gms.common;

public class GoogleApiAvailabilityLight {
}
