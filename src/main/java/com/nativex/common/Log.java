/*
 * Writes debug messages to logcat under one fixed tag shared by every caller.
 */
package com.nativex.common;

public class Log {
    public static void d(String message) {
        android.util.Log.d("NativeX", message);
    }
}
