/*
 * Stand-in for the Unity engine's player, which is not rebuilt here. UnitySendMessage logs each
 * message under the tag "Unity", so that a run shows what the game's scripts would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
