package galnofen.unity.androidbridge.core;

import static galnofen.unity.androidbridge.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.message.TextMessage;
import galnofen.android.optout.OptOut;
import galnofen.unity.androidbridge.GalnofenUnityPlayerNativeActivity;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GalnofenBridgeTest {
    private ActivityController<GalnofenUnityPlayerNativeActivity> launcher;

    @Before
    public void launch() throws Exception {
        StubServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        launcher = Robolectric.buildActivity(GalnofenUnityPlayerNativeActivity.class).setup();
    }

    private static List<JSONObject> unityMessages() throws Exception {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(new JSONObject(item.msg.substring(item.msg.indexOf('(') + 1, item.msg.length() - 1)));
        }
        return messages;
    }

    @Test
    public void deviceIdsAreTheDevicesAndTheInstallIdIsKept() throws Exception {
        JSONObject ids = new JSONObject(GalnofenBridge.getDeviceId());
        assertEquals("abc", ids.getString("androidId"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", ids.getString("odin1"));
        assertEquals(ids.getString("installId"), new JSONObject(GalnofenBridge.getDeviceId()).getString("installId"));
    }

    @Test
    public void optOutFlagsFollowTheCallsAndLastAcrossStarts() throws Exception {
        GalnofenBridge.setOptOutAdTracking(true);
        GalnofenBridge.setOptOutUsageTracking(true);
        GalnofenBridge.setOptOutUsageTracking(false);
        String flags = "{\"adTracking\":true,\"usageTracking\":false,\"locationTracking\":false}";
        assertEquals(flags, GalnofenBridge.getOptOut());
        assertEquals(flags, new OptOut(launcher.get()).toJson().toString());
    }

    @Test
    public void readyWithTheBundledConfigurationAsCargo() {
        assertTrue(GalnofenBridge.isReady());
        assertEquals("{}", GalnofenBridge.getCargo());
    }

    @Test
    public void apiResultsReachUnityThroughTheHandlersOfTheirMethod() throws Exception {
        GalnofenBridge.registerApiHanlder("m");
        GalnofenBridge.registerApiHanlder("other");
        GalnofenBridge.executeApi("m", "{\"level\": 3}");
        GalnofenBridge.executeApi("m", "not json");
        GalnofenBridge.registerApiHanlder("bad method");
        GalnofenBridge.executeApi("bad method", "{}");
        idleUntil(() -> ShadowLog.getLogsForTag("Unity").size() >= 2);
        Thread.sleep(200);
        idleUntil(() -> true);
        List<JSONObject> messages = unityMessages();
        assertEquals(2, messages.size());
        assertEquals("handleResponse", messages.get(0).getString("handler"));
        assertEquals("{\"method\":\"m\",\"params\":{\"level\":3}}", messages.get(0).getString("payload"));
        assertEquals("handleFailure", messages.get(1).getString("handler"));
        assertEquals("bad method", messages.get(1).getString("method"));
        assertTrue(messages.get(1).getJSONArray("exceptions").getString(0).startsWith("Illegal character"));
    }

    @Test
    public void textMessagesAreFoundByTheirId() {
        String id = ObjectManager.getInstance().retainObject(new TextMessage("hello"));
        assertEquals("hello", GalnofenBridge.TextMessage.getText(id, "default"));
        assertEquals("default", GalnofenBridge.TextMessage.getText(ObjectManager.getInstance().retainObject(new TextMessage(null)), "default"));
        assertNull(GalnofenBridge.TextMessage.getText("unknown", "default"));
    }

    @Test
    public void nativeViewsArePlacedHiddenAndDetached() throws Exception {
        TextView view = new TextView(launcher.get());
        String id = ObjectManager.getInstance().retainObject(view);
        GalnofenBridge.NativeUIView.show(id, 20, 40);
        idleUntil(() -> view.isShown());
        RelativeLayout.LayoutParams placed = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(20, placed.leftMargin);
        assertEquals(RelativeLayout.TRUE, placed.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        GalnofenBridge.NativeUIView.show(id, "TOP_CENTER");
        idleUntil(() -> ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP) == RelativeLayout.TRUE);
        GalnofenBridge.NativeUIView.hide(id);
        idleUntil(() -> view.getVisibility() == View.INVISIBLE);
        GalnofenBridge.NativeUIView.remove(id);
        idleUntil(() -> view.getParent() == null);
        launcher.pause().stop().destroy();
        Activity reopened = Robolectric.buildActivity(GalnofenUnityPlayerNativeActivity.class).setup().get();
        TextView later = new TextView(reopened);
        GalnofenBridge.NativeUIView.show(ObjectManager.getInstance().retainObject(later), "BOTTOM_CENTER");
        idleUntil(() -> later.getParent() != null);
        assertSame(reopened.getWindow().getDecorView(), later.getRootView());
    }

    @Test
    public void objectsAndCallbackProxiesAreRetainedByIdUntilReleased() {
        Object object = new Object();
        String id = ObjectManager.getInstance().retainObject(object);
        assertEquals(id, ObjectManager.getInstance().retainObject(object));
        assertSame(object, ObjectManager.getInstance().getObject(id));
        ObjectManager.getInstance().releaseObject(id);
        assertNull(ObjectManager.getInstance().getObject(id));
        List<GalnofenCallback> proxies = new ArrayList<GalnofenCallback>();
        ObjectManager.getInstance().retainCallbackProxies("group", proxies);
        assertSame(proxies, ObjectManager.getInstance().getCallbackProxies("group"));
        ObjectManager.getInstance().releaseCallbackProxies("group");
        assertNull(ObjectManager.getInstance().getCallbackProxies("group"));
    }
}
