/*
 * Stand-in for the Unity engine's activity: it makes itself UnityPlayer's current activity and
 * shows a plain dark surface where the game would render.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerNativeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        View surface = new View(this);
        surface.setBackgroundColor(Color.DKGRAY);
        setContentView(surface);
    }
}
