/*
 * Stand-in for Amazon's in-app purchasing broadcast receiver (com.amazon.device.iap). The project
 * only checks that the class is present; this stand-in's answers never come by broadcast.
 */
package com.amazon.device.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast; Amazon's delivers store answers.
 */
public class ResponseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
