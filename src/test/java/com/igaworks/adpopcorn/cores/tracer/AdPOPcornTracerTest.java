/*
 * Robolectric tests of AdPOPcornTracer's activation against StubServer. Each test builds a tracer
 * with a fixed app key and a chosen hash key, and records every listener call as "success code
 * message" in results. It then checks that text together with the toasts or log output. The last
 * test calls ATParserModel directly with responses that are not an activation answer.
 */
package com.igaworks.adpopcorn.cores.tracer;

import static galnofen.unity.androidbridge.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdPOPcornTracerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<String>();

    @Before
    public void device() throws Exception {
        StubServer.start();
        // Robolectric leaves the Android id unset, and the tracer sends nothing without one, as
        // the third test shows.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    private void connect(String hashKey, boolean logging) {
        AdPOPcornTracer tracer = new AdPOPcornTracer("demo-app-key", hashKey, "vendor", "test", app);
        // Record format example: success true, code 200 and message "activated demo-app-key
        // (test)" give "true 200 activated demo-app-key (test)".
        tracer.setEventListener((success, message, code) -> results.add(success + " " + code + " " + message));
        // The logging flag decides whether the steps are toasted: with it on, more than three
        // toasts appear; with it off, none do.
        tracer.setLog(logging);
        tracer.connect();
    }

    @Test
    public void connectWithTheRightHashKeyIsActivatedAndToastsEachStep() throws Exception {
        connect("demo-hash-key", true);
        idleUntil(() -> !results.isEmpty());
        assertEquals("true 200 activated demo-app-key (test)", results.get(0));
        assertTrue(ShadowToast.shownToastCount() > 3);
    }

    @Test
    public void aWrongHashKeyFailsTheSignatureCheckWithoutToasts() throws Exception {
        connect("wrong-hash-key", false);
        idleUntil(() -> !results.isEmpty());
        assertEquals("false 401 wrong signature for demo-app-key", results.get(0));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutADeviceIdNothingIsSent() throws Exception {
        // Clearing the id makes the tracer stop before any request and log the failure instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        connect("demo-hash-key", false);
        // The tracer works off the main thread. The pause gives it time to run before the empty
        // results are checked, since there is no listener call to wait for.
        Thread.sleep(300);
        idleUntil(() -> true);
        assertTrue(results.isEmpty());
        // The first entry under that log tag reports the missing device id.
        assertTrue(ShadowLog.getLogsForTag("ADPOPCORNHTTP_TAG").get(0).msg.endsWith("PUID Error"));
    }

    @Test
    public void aResponseThatIsNotTheActivationJsonThrows() {
        // An HTML page and a JSON object holding only a Result field must both be rejected by the
        // activation parser.
        for (String response : new String[] {"<html>busy</html>", "{\"Result\": true}"}) {
            try {
                new ATParserModel(response).AnalyzeActivateResponse();
                // Thrown inside the try, but it is not a JSONException, so it escapes the catch
                // and fails the test whenever a response parses without error.
                throw new AssertionError(response);
            } catch (JSONException expected) {
                // the tracer logs it, and its listener does not hear
            }
        }
    }
}
