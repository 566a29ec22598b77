/*
 * One global flag, false until some code sets it.
 */
package com.welnemex.sdk.core.config;

/**
 * Whether the third-party SDKs print their developer logs.
 */
public class LogConfig {
    public static boolean showLog = false;
}
