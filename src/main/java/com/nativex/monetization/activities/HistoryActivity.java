/*
 * Shows the earnings history screen inside a RelativeLayout. Each lifecycle override first calls
 * the class's own onXHistoryActivity method, which calls the framework super, and then the
 * matching Kiwi hook. On create it marks history as open with SDKResultManager and builds a
 * HistoryLayout. On resume it checks the shared manager state, opens a server session, and either
 * refreshes or downloads the history depending on whether the orientation changed. On destroy it
 * releases views, resets the theme, reports completion and schedules a delayed purge of
 * HistoryManager through a static Handler, which the next resume cancels.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.amazon.android.Kiwi;
import com.nativex.common.Log;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.HistoryManager;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.ui.DeviceScreenSize;
import com.nativex.monetization.ui.HistoryLayout;
import com.nativex.monetization.ui.MainLayoutParams;

/**
 * Activity class for the History/Earning page of the SDK.
 * 
 */
public class HistoryActivity extends Activity
{
	public static final String KEY_ORIENTATION = "orientation";
	/**
	 * Delay in ms between destroy and the purge of cached history. Reopening the screen within
	 * this window keeps the cache.
	 */
	private static final int PURGE_CYCLE = 5000; // 5 seconds
	private static final int MSG_PURGE = 4214;
	
	/**
	 * Static so it outlives single activity instances. It sets itself to null after purging, and
	 * onCreate then builds a new one.
	 */
	private static HistoryPurger purger = null;

	private RelativeLayout mainLayout = null;
	private HistoryLayout history = null;

	/**
	 * True when the activity is recreated with an orientation different from the saved one.
	 * onResume uses it to choose between refresh and download.
	 */
	private boolean orientationChange = false;

	protected void onCreateHistoryActivity(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MonetizationSharedDataManager.setContext(getApplicationContext());
		SDKResultManager.setHistoryOpen(true);
		// Uses the same action type value, 1, that onDestroy later passes to
		// actionCompleteStandardDelay.
		SDKResultManager.cancelCallback(1);
		OfferwallActivity.instantiated = false;
		createLayout();
		setContentView(mainLayout);
		// Built on the thread running onCreate, so its delayed messages are handled on that
		// thread's Looper.
		if(purger == null)
			purger = new HistoryPurger();
		int currentOrientation = getResources().getConfiguration().orientation;
		if(savedInstanceState == null)
		{
			savedInstanceState = new Bundle();
		}
		else
		{
			// A saved state without the key yields -100, which never equals a real orientation, so
			// it counts as a change. For example, saved portrait and now landscape gives true,
			// while portrait both times gives false.
			orientationChange = savedInstanceState.getInt(KEY_ORIENTATION, -100) == currentOrientation ? false : true;
		}
		savedInstanceState.putInt(KEY_ORIENTATION, currentOrientation);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the orientation that onCreate compares against after the activity is recreated.
		outState.putInt(KEY_ORIENTATION, getResources().getConfiguration().orientation);
	}

	/**
	 * Creates the different layouts and attaches them.
	 */
	private void createLayout()
	{
		DeviceScreenSize screenSize = DensityManager.getDeviceScreenSize(this);
		MonetizationSharedDataManager.checkTheme();
		mainLayout = new RelativeLayout(this);

		history = new HistoryLayout(this, screenSize);
		mainLayout.addView(history);

		// Layout params depend on screen size, so they are set after the view is added and set
		// again on every configuration change.
		setHistoryLayout(screenSize);

		history.setOnCloseClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		history.setOnRewardClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the offer wall and closes this screen so the two are not stacked.
				ActivityManager.startOfferWallActivity(HistoryActivity.this);
				finish();
			}
		});
	}

	/**
	 * Helper method for setting the layout of the HistoryLayout.
	 * 
	 * @param screenSize
	 *            The screen size.
	 */
	private void setHistoryLayout(DeviceScreenSize screenSize)
	{
		RelativeLayout.LayoutParams layout = new MainLayoutParams(this, screenSize);
		history.setLayoutParams(layout);
	}

	/**
	 * Resets the size of the HistoryLayout upon orientation change.
	 */
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		// Screen size is read again because the old value no longer matches the new configuration.
		setHistoryLayout(DensityManager.getDeviceScreenSize(this));
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	protected void onStartHistoryActivity()
	{
		super.onStart();
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	protected void onResumeHistoryActivity()
	{
		super.onResume();
		if(purger != null)
			purger.removeMessages(MSG_PURGE);
		MonetizationSharedDataManager.setContext(getApplicationContext());
		// If the shared managers are not set up, pending requests are cancelled and the screen
		// closes instead of loading.
		if (!MonetizationSharedDataManager.isManagerInstantiated())
		{
			AsyncTaskManager.cancelRequests();
			finish();
			return;
		}

		ServerRequestManager.getInstance().createSession();
		// Stops any delayed cache release requested by an earlier pause or destroy.
		ImageCacheManager.getInstance().stopReleasingCache();
		Log.d("HistoryActivity: History is being refreshed");
		if (orientationChange)
		{
			// After rotation the existing data is only redrawn; otherwise the history is
			// downloaded again.
			history.refresh();
		}
		else
		{
			history.downloadHistory();
		}
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	protected void onPauseHistoryActivity()
	{
		super.onPause();
		ServerRequestManager.getInstance().endSession();
		// Images are released only when the activity is really finishing, not on an ordinary
		// pause.
		if (isFinishing())
			ImageCacheManager.getInstance().releaseLater();
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroyHistoryActivity()
	{
		super.onDestroy();

		// Failures during teardown are swallowed so the purge, session, theme and result steps
		// below still run.
		try
		{
			history.release();
			ImageCacheManager.getInstance().releaseLater();
			mainLayout.removeAllViews();
		}
		catch (Exception e)
		{
		}
		if(purger != null)
			purger.sendEmptyMessageDelayed(MSG_PURGE, PURGE_CYCLE);
		// Dereference theme manager
		ThemeManager.reset();
		SessionManager.createSession();
		SDKResultManager.setHistoryOpen(false);
		// Reports the history action as complete after the standard delay, pairing with
		// cancelCallback(1) in onCreate.
		SDKResultManager.actionCompleteStandardDelay(1, true);
	}

	/**
	 * @see android.app.Activity#onLowMemory()
	 */
	@Override
	public void onLowMemory()
	{
		ImageCacheManager.getInstance().releaseLater();
	}
	
	/**
	 * Handle activity results from other activities
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Kiwi handles the result first, and super is called only when Kiwi reports it unhandled.
	    if (Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
	        // activity result was handled by Kiwi, don't pass this
	        // onto super.onActivityResult()
	    } else {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateHistoryActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
	    Dialog dialog = Kiwi.onCreateDialog(this, id);
	    if(dialog != null) {
	        return dialog;
	    }
	    return super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
	    // Only the id is passed to Kiwi; args reach only the framework fallback.
	    Dialog dialog = Kiwi.onCreateDialog(this, id);
	    if(dialog != null) {
	        return dialog;
	    }
	    return super.onCreateDialog(id, args);
	}
	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// The class's own teardown runs before the Kiwi hook, the same order as the other
		// lifecycle overrides.
		onDestroyHistoryActivity();	
		Kiwi.onDestroy(this);
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		onPauseHistoryActivity();	
		Kiwi.onPause(this);
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		onResumeHistoryActivity();	
		Kiwi.onResume(this);
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		onStartHistoryActivity();	
		Kiwi.onStart(this);
	}
	
	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
	
	private static class HistoryPurger extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Clears the cached history and drops the static reference, so the next onCreate
			// creates a new purger.
			if(msg.what == MSG_PURGE)
			{
				HistoryManager.getInstance().clear();
				purger = null;
			}
		}
	}
}
