/*
 * Opens the user's mail app with a message to the support address taken from the SDK settings. The
 * body is prefilled with the app's package name and the device's maker, model, Android release and
 * API level.
 */
package com.nativex.monetization.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.nativex.monetization.manager.MonetizationSharedDataManager;

/** A mail to the SDK's support address (the "nativex.support_email" setting), sent through the mail app. */
public class SupportMailData {
    public void sendEmail(Activity activity) {
        String details = "App: " + activity.getPackageName()
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n";
        // ACTION_SENDTO with a mailto: URI is offered only to apps that handle mail. When no such
        // app is installed, startActivity throws ActivityNotFoundException.
        Intent mail = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + MonetizationSharedDataManager.getSetting("nativex.support_email")));
        mail.putExtra(Intent.EXTRA_SUBJECT, "Offer wall feedback");
        mail.putExtra(Intent.EXTRA_TEXT, details);
        activity.startActivity(mail);
    }
}
