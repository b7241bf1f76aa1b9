/*
 * Encodes a string as Base64 of its UTF-8 bytes, with no line breaks in the result.
 */
package com.igaworks.adpopcorn.cores.popicon;

import android.util.Base64;

public class APBase64 {
    /** The Base64 text of the string's UTF-8 bytes, on one line. */
    public static String encodeString(String text) {
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is rethrown unchecked and callers
            // need no catch.
            throw new IllegalStateException(e);
        }
    }
}
