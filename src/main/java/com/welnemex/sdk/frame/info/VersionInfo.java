/*
 * Fixed core version code 1000, sent as sdk_version; by the class comment's formula it reads
 * 1.0.0.
 */
package com.welnemex.sdk.frame.info;

/**
 * The SDK core's version, shown as code/1000 . (code%1000)/100 . code%100.
 */
public class VersionInfo {
    private static final int CORE_VERSION_CODE = 1000;

    public static int getCoreVersionCode() {
        return CORE_VERSION_CODE;
    }
}
