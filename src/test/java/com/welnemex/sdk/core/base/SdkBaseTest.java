/*
 * Robolectric test of SdkBase's class checks. isClassRun with a loaded class is true, and
 * isClazzRun with a name that cannot be loaded is false without throwing. It also logs under the
 * SdkBase tag with the caller's method name.
 */
package com.welnemex.sdk.core.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkBaseTest {

    /** An absent class makes the check false, without throwing, and the calling method is logged; an override of isClazzRun decides isClassRun too. */
    @Test
    public void isClassRunIsFalseForAnAbsentClass() {
        StackTraceElement caller = new StackTraceElement("Game", "startLogin", "Game.java", 1);
        SdkBase base = new SdkBase();
        assertTrue(base.isClassRun(caller, Activity.class));
        assertFalse(base.isClazzRun(caller, "android.app.Activity", "com.example.absent.LoginSdk"));
        assertTrue(ShadowLog.getLogsForTag("SdkBase").get(0).msg.contains("startLogin"));

        // The override ignores the names passed in and always checks the absent class, so the
        // false result below shows isClassRun(caller) answers through isClazzRun.
        SdkBase needsAbsent = new SdkBase() {
            @Override
            public boolean isClazzRun(StackTraceElement element, String... classNames) {
                return super.isClazzRun(element, "com.example.absent.LoginSdk");
            }
        };
        assertFalse(needsAbsent.isClassRun(caller));
    }
}
