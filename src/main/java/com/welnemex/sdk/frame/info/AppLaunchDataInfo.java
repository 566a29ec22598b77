/*
 * Immutable carrier of the four jump strings a launch brought in; the constructor sets them once
 * and the getters return them unchanged, with no checks or parsing.
 */
package com.welnemex.sdk.frame.info;

/**
 * The jump data the app was launched with (dynamic link or cloud message).
 */
public class AppLaunchDataInfo {
    private final String jumpLoadingDesc;
    private final String jumpType;
    private final String jumpValue;
    private final String jumpDetails;

    /**
     * Any argument may be null; nothing is validated.
     */
    public AppLaunchDataInfo(String jumpLoadingDesc, String jumpType, String jumpValue, String jumpDetails) {
        this.jumpLoadingDesc = jumpLoadingDesc;
        this.jumpType = jumpType;
        this.jumpValue = jumpValue;
        this.jumpDetails = jumpDetails;
    }

    public String getJumpLoadingDesc() {
        return jumpLoadingDesc;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getJumpValue() {
        return jumpValue;
    }

    public String getJumpDetails() {
        return jumpDetails;
    }
}
