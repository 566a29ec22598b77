/*
 * Stand-in for the com.black.tools helper library, which no registry serves: a small working
 * replacement with only the members the project calls.
 */
package com.black.tools.algorithm;

/** Standard Base64 with padding and no line breaks. */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) throws Base64DecoderException {
        if (text == null) {
            throw new Base64DecoderException("null input");
        }
        try {
            return java.util.Base64.getDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
