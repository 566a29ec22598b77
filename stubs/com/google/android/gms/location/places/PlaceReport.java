/*
 * Stand-in for Google Play services' PlaceReport; only its presence is checked.
 */
package com.google.android.gms.location.places;

public class PlaceReport {
}
