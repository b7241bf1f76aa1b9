package galnofen.unity.androidbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import galnofen.unity.androidbridge.core.GalnofenBridge;

@RunWith(RobolectricTestRunner.class)
public class GalnofenUnityPlayerNativeActivityTest {
    @Test
    public void launcherComesUpBehindTheRefusalDialog() throws InterruptedException {
        GalnofenUnityPlayerNativeActivity game = Robolectric.buildActivity(GalnofenUnityPlayerNativeActivity.class).setup().get();
        assertSame(game, UnityPlayer.currentActivity);
        assertTrue(GalnofenBridge.isReady());
        game.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals("onActivityResult 7 -1 GalnofenUnityPlayerNativeActivity", ShadowLog.getLogsForTag("Galnofen").get(3).msg);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idleUntil(game::isFinishing);
    }
}
