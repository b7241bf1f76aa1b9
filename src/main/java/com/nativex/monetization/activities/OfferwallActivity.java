/*
 * Hosts the native offerwall screen and lets only one instance be live at a time, using the static
 * instantiated flag. Each lifecycle override first runs its matching onXxxOfferwallActivity step,
 * which calls the Activity super method and the SDK managers, and then calls the Kiwi hook. Create
 * builds an OfferwallLayout inside a RelativeLayout. Resume opens a server session and downloads
 * offers, unless the orientation has just changed, and pause ends that session. Destroy releases
 * the layout, tells SDKResultManager the wall is closed, and schedules a static handler to purge
 * cached offers five seconds later, unless a new instance resumes first and cancels that message.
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
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.android.Kiwi;
import com.nativex.common.Log;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.ui.DeviceScreenSize;
import com.nativex.monetization.ui.MainLayoutParams;
import com.nativex.monetization.ui.OfferwallLayout;

public class OfferwallActivity extends Activity {
	/**
	 * Shared by all instances: the instance that builds the wall sets it and clears it on destroy,
	 * so a second launch while a wall is open finishes at once.
	 */
	protected static boolean instantiated = false;
	private static final int MSG_PURGE_OFFERS = 33003;
	/**
	 * Delay in milliseconds (5000) between the wall's destruction and the offer purge.
	 */
	private static final int OFFERS_PURGE_CYCLE = 5 * 1000;
	/**
	 * Static so that a pending purge outlives the destroyed activity; the handler sets it to null
	 * after purging, and the next create builds a new one.
	 */
	private static OffersPurgerHandler purgeHandler = null;
	private static final String KEY_ORIENTATION = "orientation";
	private DeviceScreenSize screenSize;
	private RelativeLayout offerwallLayout = null;
	private OfferwallLayout offerwall = null;
	/**
	 * True when the orientation in the saved state differs from the current one; resume reads it
	 * and then resets it.
	 */
	private boolean orientationChange = false;

	protected void onCreateOfferwallActivity(Bundle savedInstanceState) {
		// Marks the wall open and cancels the pending callback for action id 1, the same id that
		// destroy later reports complete.
		SDKResultManager.setNativeOfferwallOpen(true);
		SDKResultManager.cancelCallback(1);

		super.onCreate(savedInstanceState);
		MonetizationSharedDataManager.setContext(getApplicationContext());

		if (instantiated) {
			// if there is another instance of the activity, finish it
			finish();
		}

		else {
			// Created lazily because the handler nulls the static field once it has purged.
			if (purgeHandler == null) {
				purgeHandler = new OffersPurgerHandler();
			}

			// detect whether the orientation changed since the state was saved
			int defaultOrientation = -100;
			int orientation = getResources().getConfiguration().orientation;
			if (savedInstanceState != null) {
				// Example: a saved orientation of 1 with a current orientation of 2 gives true; a
				// bundle without the key returns -100, which equals no real orientation constant,
				// so that also counts as a change.
				orientationChange = savedInstanceState.getInt(KEY_ORIENTATION, defaultOrientation) != orientation;
			} else {
				savedInstanceState = new Bundle();
			}

			savedInstanceState.putInt(KEY_ORIENTATION, orientation);

			// mark this activity as created
			instantiated = true;
			screenSize = DensityManager.getDeviceScreenSize(this);
			MonetizationSharedDataManager.checkTheme();

			offerwallLayout = new RelativeLayout(this);
			offerwall = new OfferwallLayout(this, screenSize);
			offerwall.setRewardsSelected();

			// Applied here and again on each configuration change, so the wall keeps tracking the
			// screen.
			setLayoutParams();

			offerwallLayout.addView(offerwall);
			setContentView(offerwallLayout);
			offerwall.setHistoryListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The history button opens the history screen and closes this wall, which runs
					// destroy and schedules the purge.
					ActivityManager.startHistoryActivity(OfferwallActivity.this);
					finish();
				}
			});
			offerwall.setCloseListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_ORIENTATION, getResources().getConfiguration().orientation);
	}

	private void setLayoutParams() {
		ViewGroup.LayoutParams mainParams = new MainLayoutParams(this, screenSize);
		offerwall.setLayoutParams(mainParams);
	}

	/**
	 * Runs after create and after every pause; if the shared data manager was never instantiated,
	 * pending async requests are cancelled and the wall closes instead of loading.
	 */
	protected void onResumeOfferwallActivity() {
		super.onResume();

		MonetizationSharedDataManager.setContext(getApplicationContext());
		ImageCacheManager.getInstance().stopReleasingCache();// make sure the cache doesn't dropped

		if (!MonetizationSharedDataManager.isManagerInstantiated()) {
			AsyncTaskManager.cancelRequests();
			finish();
		} else {
			// after an orientation change, refresh the layout instead of downloading the offers again
			if (orientationChange) {
				// After a rotation, the offers already loaded are redrawn rather than fetched
				// again.
				offerwall.refresh();
			} else {
				// Open offer session
				ServerRequestManager.getInstance().createSession();
				offerwall.downloadOffers();
			}

			// Cancels a purge scheduled by an earlier wall's destroy, so the offers stay in memory
			// while this wall is visible.
			if (purgeHandler != null)
				purgeHandler.removeMessages(MSG_PURGE_OFFERS);

			// Cleared so that a later resume after a plain pause downloads offers again.
			orientationChange = false;
		}
	}

	protected void onPauseOfferwallActivity() {
		super.onPause();
		// Close offer session
		ServerRequestManager.getInstance().endSession();
		// only release bitmaps when finish is called, otherwise assume the activity will
		// resume
		if (isFinishing()) {
			ImageCacheManager.getInstance().releaseLater();
		}
	}

	protected void onDestroyOfferwallActivity() {
		// A duplicate that finished from onCreate built no layout and leaves the open wall's state alone.
		if (offerwall == null) {
			super.onDestroy();
			return;
		}
		// Cleared before the teardown below, so the next launch can build a wall.
		instantiated = false;
		super.onDestroy();
		// clean up all layout and UI references
		if (offerwall != null)
			offerwall.release();

		SessionManager.createSession();

		if (purgeHandler != null) {
			// Clear all the offers in memory after a period of time
			purgeHandler.sendEmptyMessageDelayed(MSG_PURGE_OFFERS, OFFERS_PURGE_CYCLE);
		}

		ThemeManager.reset();

		// notify the SDK that we are done
		SDKResultManager.setNativeOfferwallOpen(false);
		// Reports action 1 complete after the standard delay, pairing with the cancelCallback in
		// create.
		SDKResultManager.actionCompleteStandardDelay(1, true);
	}

	@Override
	public void onLowMemory() {
		// Only schedules a cache release; the offers held by OfferManager stay until the purge.
		ImageCacheManager.getInstance().releaseLater();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("OfferwallActivity: configuration changed");
		// Reapplies the main layout params when a configuration change is handled without
		// recreating the activity.
		setLayoutParams();
	}

	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that ran
	 * create.
	 */
	private static class OffersPurgerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PURGE_OFFERS) {
				OfferManager.getInstance().clear();
				SelectedCurrencyManager.getInstance().release();
				// Nulling the static field makes the next create build a fresh handler.
				purgeHandler = null;
			}
		}
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	  	 // Kiwi sees the result first; the Activity default runs only when Kiwi reports the result
	  	 // unhandled.
	  	 if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
	   		 super.onActivityResult(requestCode, resultCode, data);
	   	 }
	}
	
	@Override
	public void onCreate(final Bundle bundle) {
		// Every lifecycle override follows this order: this class's own step, which calls the
		// Activity super method, then the matching Kiwi hook.
		onCreateOfferwallActivity(bundle);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public Dialog onCreateDialog(final int id) {
		// Kiwi's dialog takes precedence; the Activity default is used only when Kiwi returns
		// null.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(final int id, final Bundle args) {
		// The args bundle reaches only the Activity fallback; Kiwi gets just the id.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		onDestroyOfferwallActivity();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPauseOfferwallActivity();
		Kiwi.onPause(this);
	}
	
	@Override
	public void onResume() {
		onResumeOfferwallActivity();
		Kiwi.onResume(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
}
