/*
 * Stand-in for Google Play services' SMS retriever client; only its presence is checked.
 */
package com.google.android.gms.auth.api.phone;

public class SmsRetrieverClient {
}
