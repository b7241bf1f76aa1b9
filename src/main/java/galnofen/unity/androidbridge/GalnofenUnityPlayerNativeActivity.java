package galnofen.unity.androidbridge;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.android.Kiwi;
import com.unity3d.player.UnityPlayerNativeActivity;

import galnofen.android.Galnofen;

/**
 * Unity activity that forwards each lifecycle callback to Galnofen first and then to Kiwi.
 */
public class GalnofenUnityPlayerNativeActivity extends UnityPlayerNativeActivity {

	/**
	 * Startup hooks call super before Galnofen and teardown hooks call Galnofen before super. This
	 * way Galnofen sees the activity only after it is set up and before it is torn down.
	 */
	protected void onCreateGalnofenUnityPlayerNativeActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Galnofen.onCreate(this, savedInstanceState);
    }

    protected void onDestroyGalnofenUnityPlayerNativeActivity() {
        Galnofen.onDestroy(this);
        super.onDestroy();
    }

    protected void onPauseGalnofenUnityPlayerNativeActivity() {
        Galnofen.onPause(this);
        super.onPause();
    }

    protected void onResumeGalnofenUnityPlayerNativeActivity() {
        super.onResume();
        Galnofen.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Galnofen.onRestart(this);
    }

    protected void onStopGalnofenUnityPlayerNativeActivity() {
        Galnofen.onStop(this);
        super.onStop();
    }

    protected void onStartGalnofenUnityPlayerNativeActivity() {
        super.onStart();
        Galnofen.onStart(this);
    }

    protected void onActivityResultGalnofenUnityPlayerNativeActivity(int requestCode, int resultCode, Intent data) {
        Galnofen.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Galnofen.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the result first. Galnofen and super see it only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            onActivityResultGalnofenUnityPlayerNativeActivity(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Galnofen is initialised before Kiwi, and onDestroy tears them down in the same order.
        onCreateGalnofenUnityPlayerNativeActivity(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Kiwi may supply the dialog for this id. Null means the id is not Kiwi's and the default
        // applies.
        Dialog dialog =  Kiwi.onCreateDialog(this, id);
        if (dialog != null) {
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Kiwi is not given args. Only the fallback receives them.
        Dialog dialog =  Kiwi.onCreateDialog(this, id);
        if (dialog != null) {
            return dialog;
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy() {
        onDestroyGalnofenUnityPlayerNativeActivity();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        onPauseGalnofenUnityPlayerNativeActivity();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
            onResumeGalnofenUnityPlayerNativeActivity();
            Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        onStartGalnofenUnityPlayerNativeActivity();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        onStopGalnofenUnityPlayerNativeActivity();
        Kiwi.onStop(this);
    }
}
