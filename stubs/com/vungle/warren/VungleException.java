/*
 * Stand-in for the Vungle SDK's exception.
 */
package com.vungle.warren;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
