/*
 * Keeps a process-wide map of listeners keyed by a caller-chosen string. When forEach is called
 * with an order, it hands that order to every registered listener. inject and the two remove
 * methods edit the same unsynchronized static map.
 */
package com.welnemex.sdk.frame.monitor;

import com.welnemex.sdk.core.info.IabOrderInfo;

import java.util.HashMap;

/**
 * 购买成功
 */
public class SubmitOrderMonitor {
    /**
     * One listener per key: injecting under an existing key replaces the earlier listener.
     */
    private static final HashMap<String, Listener> sMap = new HashMap<>();

    public static void forEach(IabOrderInfo orderInfo) {
        try {
            // Any exception, including one thrown by a listener, is caught outside the loop, so
            // the remaining listeners are skipped.
            for (String key : sMap.keySet()) {
                Listener listener = sMap.get(key);
                if (listener != null) {
                    listener.onSubmitOrderSuccess(orderInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean inject(String from, Listener listener) {
        try {
            sMap.put(from, listener);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean remove(String from) {
        try {
            sMap.remove(from);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes only the first entry that holds this listener, so a listener injected under two keys
     * stays under one of them; returns true when the listener is absent.
     */
    public static boolean remove(Listener listener) {
        try {
            if (sMap.containsValue(listener)) {
                return sMap.values().remove(listener);
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public interface Listener {
        void onSubmitOrderSuccess(IabOrderInfo orderInfo);
    }
}
