/*
 * Stand-in for Google Play services' GoogleAuthUtil; only its presence is checked.
 */
package com.google.android.gms.auth;

public class GoogleAuthUtil {
}
