/*
 * Stand-in for Google Play services' DetectedActivity; only its presence is checked.
 */
package com.google.android.gms.location;

public class DetectedActivity {
}
