/*
 * Stand-in for the app store's licence check. This build holds no licence, so it always refuses:
 * onCreate shows the refusal dialog through the activity's own onCreateDialog, and closing the
 * dialog finishes the activity. It claims no activity result.
 */
package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

public final class Kiwi {
    private static final int REFUSAL_DIALOG = 0x4b495749;

    public static void onCreate(Activity activity, boolean checkLicense) {
        if (checkLicense) {
            activity.showDialog(REFUSAL_DIALOG);
        }
    }

    public static Dialog onCreateDialog(final Activity activity, int id) {
        if (id != REFUSAL_DIALOG) {
            return null;
        }
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Licence")
                .setMessage("This copy is not licensed.")
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(d -> activity.finish());
        return dialog;
    }

    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
