/*
 * Writes log lines to logcat with the caller's class and method in front, and shows short toasts
 * that stay off until EnableToastLog runs; the toast switch is static, so it applies to every
 * caller at once.
 */
package com.igaworks.adpopcorn.cores.tracer;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ATLogger {
    private static boolean toastLog = false;

    /** Logs the message with its caller, the first element of the trace. Level 0 is an error. */
    public void Logging(String tag, StackTraceElement[] trace, String message, int level) {
        // An empty trace gives no prefix instead of failing; a first element for Foo.bar gives
        // "Foo.bar: message".
        String caller = trace.length > 0 ? trace[0].getClassName() + "." + trace[0].getMethodName() + ": " : "";
        // Any level other than 0, negatives included, logs as INFO.
        Log.println(level == 0 ? Log.ERROR : Log.INFO, tag, caller + message);
    }

    public static void EnableToastLog() {
        toastLog = true;
    }

    public static void DisableToastLog() {
        toastLog = false;
    }

    public static void ToastLog(String text, Context context) {
        if (toastLog) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
