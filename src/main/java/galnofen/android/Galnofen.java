/*
 * Holds the SDK's process-wide state in static fields and sends its API calls. onCreate reads the
 * manifest meta-data, creates the app's Configuration and the DeviceId and OptOut helpers; every
 * other method reads those fields, so onCreate must run first. executeApi builds the JSON request
 * on the caller's thread and queues it for a single background thread, which posts it to the API
 * URL. The outcome then goes back through a main-thread Handler to every registered handler whose
 * method matches. The other lifecycle hooks only log.
 */
package galnofen.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.services.DeviceId;
import galnofen.android.optout.OptOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Galnofen SDK. onCreate initialises it once per app. API calls run off the main thread, and
 * their results reach the handlers registered for their method on the main thread.
 */
public class Galnofen {
    private static final String TAG = "Galnofen";
    /**
     * A single thread, so API calls go out one at a time, in the order executeApi queued them.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a handler can be registered while the main thread is looping over the list
     * to deliver a result.
     */
    private static final List<BasicApiHandler> handlers = new CopyOnWriteArrayList<BasicApiHandler>();
    /**
     * Set last in onCreate, only after everything else has succeeded, so isReady is true only once
     * the configuration has been read in full.
     */
    private static Context app;
    private static Configuration configuration;
    private static String apiUrl;
    private static DeviceId deviceId;
    private static OptOut optOut;
    private static JSONObject cargo;

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        Context context = activity.getApplicationContext();
        trace("onCreate", activity);
        // The hooks can fire for every activity. The same application context means the SDK is
        // already set up, so the settings are not read twice.
        if (context == app) {
            return;
        }
        try {
            // A missing meta-data bundle, a missing class name, a class that is not a
            // Configuration, or bundle configuration text that is not JSON all end in the catch
            // below.
            Bundle settings = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The named class needs an accessible no-argument constructor; otherwise newInstance
            // throws, and the catch below handles it.
            configuration = (Configuration) Class.forName(settings.getString("galnofen.configuration"))
                    .getDeclaredConstructor().newInstance();
            apiUrl = settings.getString("galnofen.api_url");
            cargo = new JSONObject(configuration.getBundleConfiguration());
        } catch (Exception e) {
            // Fails at once, because the SDK cannot run without these values; app stays null, so
            // isReady keeps returning false.
            throw new IllegalStateException("Galnofen configuration", e);
        }
        deviceId = new DeviceId(context);
        optOut = new OptOut(context);
        // A new application context starts with no handlers, so any handlers registered earlier
        // are dropped.
        handlers.clear();
        app = context;
    }

    public static void onStart(Activity activity) {
        trace("onStart", activity);
    }

    public static void onRestart(Activity activity) {
        trace("onRestart", activity);
    }

    public static void onResume(Activity activity) {
        trace("onResume", activity);
    }

    public static void onPause(Activity activity) {
        trace("onPause", activity);
    }

    public static void onStop(Activity activity) {
        trace("onStop", activity);
    }

    public static void onDestroy(Activity activity) {
        trace("onDestroy", activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        trace("onActivityResult " + requestCode + " " + resultCode, activity);
    }

    public static void onSaveInstanceState(Bundle outState) {
        trace("onSaveInstanceState", null);
    }

    private static void trace(String call, Activity activity) {
        // Logs at debug level, e.g. "onResume MainActivity". onSaveInstanceState passes null and
        // logs only the call's name.
        Log.d(TAG, call + (activity != null ? " " + activity.getClass().getSimpleName() : ""));
    }

    public static boolean isReady() {
        return app != null;
    }

    public static DeviceId getDeviceId() {
        return deviceId;
    }

    public static OptOut getOptOut() {
        return optOut;
    }

    public static JSONObject getCargo() {
        return cargo;
    }

    public static void registerApiHandler(BasicApiHandler handler) {
        handlers.add(handler);
    }

    /** Sends the params with the API key, the extra API params and the opt-out. */
    public static void executeApi(final String method, JSONObject params) {
        // Built on the caller's thread, so extra-params text that is not JSON fails here, before
        // anything is queued. configuration and optOut are null until onCreate has run.
        // JSONObject.put with null params drops the "params" key instead of failing.
        final String body;
        try {
            body = new JSONObject()
                    .put("apiKey", configuration.getApiKey())
                    .put("params", params)
                    .put("extra", new JSONObject(configuration.getExtraApiParams()))
                    .put("optOut", optOut.toJson())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The lambda captures the finished body text, so the background thread reads nothing that
        // the caller changes later.
        executor.execute(() -> call(method, body));
    }

    private static void call(final String method, String body) {
        final Api api = new Api();
        JSONObject payload = null;
        try {
            // The method is appended to the API URL as it is, with no separator added. A method
            // that contains a space makes URI.create throw, and the catch below records that like
            // any network error.
            HttpURLConnection connection = (HttpURLConnection) URI.create(apiUrl + method).toURL().openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            // A status of 400 or more reads the error stream and then throws with its text. Server
            // errors therefore end up in the same list as network failures.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                String text = new String(in.readAllBytes(), "UTF-8");
                if (status >= 400) {
                    throw new IOException("HTTP " + status + ": " + text);
                }
                payload = new JSONObject(text);
            }
        } catch (Exception e) {
            // Every failure is kept on this call's Api, and the payload stays null.
            api.getExceptions().add(e);
        }
        final ApiPayload apiPayload = new ApiPayload(payload);
        // Handlers always run on the main thread, one after another in the order they registered.
        // A result whose method has no handler is dropped without notice.
        mainThread.post(() -> {
            for (BasicApiHandler handler : handlers) {
                if (handler.getApiMethod().equals(method)) {
                    // Any recorded exception sends the result to handleFailure, where the
                    // ApiPayload holds null.
                    if (api.getExceptions().isEmpty()) {
                        handler.handleResponse(api, apiPayload);
                    } else {
                        handler.handleFailure(api, apiPayload);
                    }
                }
            }
        });
    }
}
