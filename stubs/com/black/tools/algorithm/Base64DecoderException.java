/*
 * Stand-in for the com.black.tools helper library, which no registry serves: a small working
 * replacement with only the members the project calls.
 */
package com.black.tools.algorithm;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
