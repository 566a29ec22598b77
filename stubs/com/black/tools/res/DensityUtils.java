/*
 * Stand-in for the com.black.tools helper library, which no registry serves: a small working
 * replacement with only the members the project calls.
 */
package com.black.tools.res;

import android.content.Context;

public class DensityUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2sp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
