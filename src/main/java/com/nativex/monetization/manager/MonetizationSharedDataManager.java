/*
 * Static state shared by the SDK's screens: the current context, the context that initialize last
 * ran for, and the manifest meta-data read at that time. getSetting reads that meta-data, so
 * initialize must run before any request or timer that needs a setting.
 */
package com.nativex.monetization.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nativex.monetization.theme.ThemeManager;

/** What the SDK's screens share: the app's context and the settings from the manifest's meta-data. */
public class MonetizationSharedDataManager {
    private static Context context = null;
    private static Context startedApp = null;
    private static Bundle settings = null;

    /**
     * The SDK's start, which the app makes once: it reads the settings and takes the listener that
     * hears when an SDK screen's action ends.
     */
    public static void initialize(Context appContext, SDKResultManager.ResultListener listener) {
        // The application context is kept rather than the caller's, so the static field holds no
        // screen alive.
        context = appContext.getApplicationContext();
        try {
            settings = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        SDKResultManager.setResultListener(listener);
        // Set last, so isManagerInstantiated turns true only after the settings and listener are
        // in place.
        startedApp = context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    /** True once the start has run for the app whose context was set last. */
    public static boolean isManagerInstantiated() {
        // Reference comparison: after setContext with any other context object, even one of the
        // same app, this stays false until initialize runs again.
        return startedApp != null && startedApp == context;
    }

    public static String getSetting(String name) {
        // Bundle.getString gives null for a missing key or a non-String value, so a numeric
        // meta-data value reads as null.
        return settings.getString(name);
    }

    public static void checkTheme() {
        // Loads only when nothing is loaded, so a theme cleared by reset returns on the next
        // check.
        if (ThemeManager.getColors() == null) {
            ThemeManager.load();
        }
    }
}
