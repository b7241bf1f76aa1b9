/*
 * Exposes static entry points that Unity code calls into, turning Galnofen SDK state into JSON
 * strings and pushing messages back to Unity through a game object named GalnofenGameObject and
 * its HandleMessage method. Objects that cross the bridge are referred to by string ids held in
 * ObjectManager. TextMessage and NativeUIView look objects up by id and do nothing when the id is
 * unknown or the object has the wrong type. View work is posted to the UI thread of
 * UnityPlayer.currentActivity, and views are placed in one shared RelativeLayout laid over the
 * activity content. API handlers registered here route each response and failure back to Unity as
 * a message.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import galnofen.android.Galnofen;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.core.services.DeviceId;
import galnofen.android.optout.OptOut;

import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenBridge {

    public static final String GalnofenGameObject = "GalnofenGameObject";
    public static final String HandleMessageMethod = "HandleMessage";

    /**
     * UnitySendMessage calls the named method on the named game object with msg as its string
     * argument, so the message only reaches script code if the loaded scene has an object called
     * GalnofenGameObject with a HandleMessage method.
     */
    public static void sendMessageToUnity(String msg) {
        UnityPlayer.UnitySendMessage(GalnofenGameObject, HandleMessageMethod, msg);
        Log.d("Unity Android Bridge", "UnityMessage Sent to Unity:" + msg);
    }

    /**
     * Serialises the JSON object with toString and forwards it to the String overload.
     */
    public static void sendMessageToUnity(JSONObject msg) {
        sendMessageToUnity(msg.toString());
    }

    /**
     * Collects the SDK's device identifiers into one JSON object under fixed key names. With
     * org.json, putting a null value removes the key, so identifiers that are null are left out.
     * If a put throws, the later keys are skipped and the partly filled object is still returned
     * as a string.
     */
    public static String getDeviceId() {
        DeviceId deviceId = Galnofen.getDeviceId();
        JSONObject json = new JSONObject();
        try {
            json.put("androidId", deviceId.getAndroidId());
            json.put("installId", deviceId.getInstallId());
            json.put("telephonyDeviceId", deviceId.getTeleponyDeviceId());
            json.put("serialNo", deviceId.getSerialNo());
            json.put("openUdid", deviceId.getOpenUdid());
            json.put("mac", deviceId.getMacAddress());
            json.put("odin1", deviceId.getOdin1());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns the current opt-out state as a JSON string built by OptOut.toJson.
     */
    public static String getOptOut() {
        OptOut optout = Galnofen.getOptOut();
        JSONObject json = optout.toJson();
        return json.toString();
    }

    /**
     * Each of the three setters changes one flag directly on the OptOut returned by
     * Galnofen.getOptOut and sends nothing back to Unity.
     */
    public static void setOptOutAdTracking(boolean value) {
        OptOut optout = Galnofen.getOptOut();
        optout.setAdTracking(value);
    }

    public static void setOptOutUsageTracking(boolean value) {
        OptOut optout = Galnofen.getOptOut();
        optout.setUsageTracking(value);
    }

    public static void setOptOutLocationTracking(boolean value) {
        OptOut optout = Galnofen.getOptOut();
        optout.setLocationTracking(value);
    }

    public static boolean isReady() {
        return Galnofen.isReady();
    }

    public static String getCargo() {
        return Galnofen.getCargo().toString();
    }

    /**
     * Parses params as a JSON object before running the API. Malformed params only print a stack
     * trace and the API is not run. For example, "{}" runs the method with an empty object.
     */
    public static void executeApi(String method, String params) {
        try {
            JSONObject paramsJson = new JSONObject(params);
            Galnofen.executeApi(method, paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a new handler for apiMethod on every call. Each response or failure becomes a
     * Unity message built from the method name, the callback name, the payload and, for failures
     * only, api.getExceptions(). Responses pass null for the exceptions.
     */
    public static void registerApiHanlder(final String apiMethod) {
        Galnofen.registerApiHandler(new BasicApiHandler() {
            @Override
            public String getApiMethod() {
                return apiMethod;
            }

            @Override
            public void handleResponse(Api api, ApiPayload apiPayload) {
                sendMessageToUnity(UnityMessageFactory.createApiMessage(
                        getApiMethod(),
                        "handleResponse",
                        apiPayload.getPayload(),
                        null));
            }

            @Override
            public void handleFailure(Api api, ApiPayload apiPayload) {
                sendMessageToUnity(UnityMessageFactory.createApiMessage(
                        getApiMethod(),
                        "handleFailure",
                        apiPayload.getPayload(),
                        api.getExceptions()));
            }
        });
    }

    public static class TextMessage {
        /**
         * Returns the object's text, with defaultString passed on to TextMessage.getText. It
         * returns null rather than defaultString when the id is unknown or the stored object is
         * not a Galnofen TextMessage.
         */
        public static String getText(String objectId, String defaultString) {
            Object object = ObjectManager.getInstance().getObject(objectId);
            if (object != null && object instanceof galnofen.android.message.TextMessage) {
                galnofen.android.message.TextMessage textMessage = (galnofen.android.message.TextMessage) object;
                return textMessage.getText(defaultString);
            }
            return null;
        }
    }

    public static class NativeUIView {

        /**
         * Constant names are matched exactly by UIPosition.valueOf in show, so Unity must pass
         * "TOP_CENTER" or "BOTTOM_CENTER".
         */
        public enum UIPosition {
            TOP_CENTER, BOTTOM_CENTER
        }

        /**
         * Created on the UI thread inside show, and created again when the current activity is
         * another one than it was bound to. It fills the content area and is made non-clickable
         * so the container itself takes no taps.
         */
        private static RelativeLayout viewContainer = null;
        /**
         * Runs only inside UI-thread runnables. The context check compares by reference, so every
         * new activity instance gets its own container, even one of the same class.
         */
        private static RelativeLayout getViewContainer() {
            if (viewContainer == null || viewContainer.getContext() != UnityPlayer.currentActivity) {
                final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                viewContainer = new RelativeLayout(UnityPlayer.currentActivity);
                UnityPlayer.currentActivity.addContentView(viewContainer, layoutParams);
                viewContainer.setClickable(false);
            }
            return viewContainer;
        }

        /**
         * Pins the view to the container's bottom-left corner, offset x pixels from the left edge
         * and y pixels from the bottom. For example, x=20, y=40 gives leftMargin 20 and
         * bottomMargin 40. The object lookup runs on the calling thread and the layout change runs
         * later on the UI thread.
         */
        public static void show(String objectId, final int x, final int y) {
            Object obj = ObjectManager.getInstance().getObject(objectId);
            if (obj != null && obj instanceof View) {
                final View view = (View) obj;
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams lp;
                        if (view.getLayoutParams() != null) {
                            // Keeps the view's current width and height but builds new params, so
                            // rules and margins from an earlier show call are dropped.
                            lp = new RelativeLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
                        }
                        else {
                            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        lp.leftMargin = x;
                        lp.bottomMargin = y;
                        view.setLayoutParams(lp);
                        view.setVisibility(View.VISIBLE);
                        // A view that already has a parent only gets its new params and visibility
                        // and is not added a second time.
                        if (view.getParent() == null) {
                            getViewContainer().addView(view);
                        }
                    }
                });
            }
        }

        /**
         * Centres the view horizontally at the top or bottom of the container with no margins, so
         * x/y offsets from an earlier show call are lost. valueOf runs inside the UI-thread
         * runnable and throws IllegalArgumentException there for any unmatched string, such as
         * "top_center".
         */
        public static void show(String objectId, final String uiPosition ) {
            Object obj = ObjectManager.getInstance().getObject(objectId);
            if (obj != null && obj instanceof View) {
                final View view = (View) obj;
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams lp = null;
                        if (view.getLayoutParams() != null) {
                            lp = new RelativeLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
                        }
                        else {
                            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        UIPosition position = UIPosition.valueOf(uiPosition);
                        switch(position) {
                            case TOP_CENTER:
                                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                break;

                            case BOTTOM_CENTER:
                                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                break;

                            default:
                                break;
                        }
                        view.setLayoutParams(lp);
                        view.setVisibility(View.VISIBLE);
                        if (view.getParent() == null) {
                            getViewContainer().addView(view);
                        }
                    }
                });
            }
        }

        /**
         * INVISIBLE keeps the view attached and still taking up layout space, and a later show
         * makes it visible again.
         */
        public static void hide(String objectId) {
            Object obj = ObjectManager.getInstance().getObject(objectId);
            if (obj != null && obj instanceof View) {
                final View view = (View) obj;
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        /**
         * Detaches the view from the container only if it has a parent. The object stays
         * registered in ObjectManager, so a later show can attach it again.
         */
        public static void remove(String objectId) {
            Object obj = ObjectManager.getInstance().getObject(objectId);
            if (obj != null && obj instanceof View) {
                final View view = (View) obj;
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getParent() != null) {
                            getViewContainer().removeView(view);
                        }
                    }
                });
            }
        }
    }
}
