/*
 * Lets a wrapper around an outside library check at run time whether that library's classes load.
 * isClassRun turns classes into names and defers to isClazzRun, which tries each name with
 * Class.forName and stops at the first that fails.
 */
package com.welnemex.sdk.core.base;

import com.black.tools.log.BlackLog;

/**
 * Base of every third-party Api singleton
 * <p> Checks that the classes of an outside SDK are present before an entry point uses them
 */
public class SdkBase {

  private static final String TAG = "SdkBase";

  public void init() {
    init(true);
  }

  /**
   * @param showLog whether the start of this Api is written to the debug log
   */
  public void init(boolean showLog) {
    if (showLog) {
      BlackLog.showLogD(TAG, getClass().getSimpleName() + " init()");
    }
  }

  /**
   * True when every given class can be used. The names of the classes are checked by
   * isClazzRun, so a subclass that overrides it decides for both checks.
   */
  public boolean isClassRun(StackTraceElement element, Class... classes) {
    // A null array is treated as empty, and a null entry stays null and is skipped by isClazzRun;
    // e.g. isClassRun(e, A.class, null) checks only A.
    String[] classNames = new String[classes == null ? 0 : classes.length];
    for (int i = 0; i < classNames.length; i++) {
      classNames[i] = classes[i] == null ? null : classes[i].getName();
    }
    return isClazzRun(element, classNames);
  }

  /**
   * Loads each class by name; false, with the calling method logged, when one is absent.
   */
  public boolean isClazzRun(StackTraceElement element, String... classNames) {
    // No names means nothing is missing.
    if (classNames == null) {
      return true;
    }
    for (String className : classNames) {
      if (className == null) {
        continue;
      }
      try {
        Class.forName(className);
      } catch (ClassNotFoundException | LinkageError e) {
        BlackLog.showLogE(TAG, "isClassRun -> " + getClass().getSimpleName() + ".getInstance()."
            + (element == null ? "" : element.getMethodName()) + "() : " + className + " not found");
        return false;
      }
    }
    return true;
  }
}
