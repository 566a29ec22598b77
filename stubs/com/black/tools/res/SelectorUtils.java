/*
 * Stand-in for the com.black.tools helper library, which no registry serves: a small working
 * replacement with only the members the project calls.
 */
package com.black.tools.res;

import android.content.Context;
import android.content.res.ColorStateList;

public class SelectorUtils {
    /** Text colours: the pressed colour while pressed, the normal one otherwise. */
    public static ColorStateList getColorSelector(Context context, int normalColorRes, int pressedColorRes) {
        int normal = context.getResources().getColor(normalColorRes);
        int pressed = context.getResources().getColor(pressedColorRes);
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressed, normal});
    }
}
