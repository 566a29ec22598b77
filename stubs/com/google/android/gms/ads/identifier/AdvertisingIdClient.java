/*
 * Stand-in for Google Play services' advertising id client; only its presence is checked.
 */
package com.google.android.gms.ads.identifier;

public class AdvertisingIdClient {
}
