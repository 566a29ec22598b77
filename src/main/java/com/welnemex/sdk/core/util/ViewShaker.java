/*
 * Runs a 500 ms ObjectAnimator on translationX whose CycleInterpolator gives
 * amplitude·sin(2π·cycles·t), so the view swings between -amplitude and +amplitude and ends back
 * at 0. For example, cycles 3 gives three full swings.
 */
package com.welnemex.sdk.core.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.CycleInterpolator;

/**
 * Shakes a view sideways, e.g. to draw the eye to a dialog that has just opened.
 */
public class ViewShaker {

    /**
     * @param view      the view to shake
     * @param amplitude the largest sideways offset in pixels
     * @param cycles    how many times it swings back and forth
     */
    public static void shake(View view, double amplitude, double cycles) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0f, (float) amplitude);
        animator.setInterpolator(new CycleInterpolator((float) cycles));
        animator.setDuration(500);
        animator.start();
    }
}
