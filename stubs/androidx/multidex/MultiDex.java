/*
 * Stand-in for androidx.multidex, which is served only as an AAR: on this host every class is on
 * one class path, so there are no secondary dex files to install.
 */
package androidx.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
