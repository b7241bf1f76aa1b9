/*
 * Shows one offer's description full screen and records a click when the user proceeds. The offer
 * arrives through the static transitOffer, which onCreate takes and clears, and the action type
 * arrives through the EXTRA_OFFER_TYPE intent extra. Each resume rebinds the offer and the proceed
 * and close handlers. Proceeding disables clicks globally and sends the click through the
 * non-reward or the regular request, depending on whether the offer is the current featured offer;
 * on completion it finishes the screen and re-enables clicks. Lifecycle overrides run the class's
 * own handler first and then the matching Kiwi hook.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.amazon.android.Kiwi;
import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferClickManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.nonreward.NonRewardManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.ui.DeviceScreenSize;
import com.nativex.monetization.ui.MainLayoutParams;
import com.nativex.monetization.ui.OfferDescriptionLayout;

/**
 * Activity class for the offer description ad units.
 * 
 */
public class OfferDescriptionActivity extends Activity
{
	OfferDescriptionLayout offerDescription = null;
	private RelativeLayout mainLayout = null;
	private DeviceScreenSize screenSize;
	OfferBasic offer = null;
	/**
	 * Hand-off slot that is set before the activity starts. onCreate copies it to offer and sets
	 * it back to null, so each value is used by only one activity.
	 */
	public static OfferBasic transitOffer = null;
	public static final String EXTRA_OFFER_TYPE = "offerType";
	/**
	 * Set in onDestroy so the click-completion listener does not call finish on an activity that
	 * is already destroyed.
	 */
	boolean isFinished = false;
	public boolean proceedClicked = false;
	/**
	 * Stays 0 when the intent lacks EXTRA_OFFER_TYPE.
	 */
	Integer actionType = 0;

	protected void onCreateOfferDescriptionActivity(Bundle savedInstanceState)
	{
		// Marked open even before super.onCreate runs. It is cleared again on proceed and on
		// destroy.
		SDKResultManager.setOfferDescriptionOpen(true);
		super.onCreate(savedInstanceState);
		MonetizationSharedDataManager.setContext(getApplicationContext());
		
		screenSize = DensityManager.getDeviceScreenSize(this);
		MonetizationSharedDataManager.checkTheme();
		
		// Full screen
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		createViews();
		setLayoutParams();

		// If no offer was handed over, offer stays null.
		offer = transitOffer;
		transitOffer = null;

		actionType = getIntent().getIntExtra(EXTRA_OFFER_TYPE, 0);
		// Cancels any pending result callback for this action type; onPause later reports
		// completion for the same type.
		SDKResultManager.cancelCallback(actionType);
		setContentView(mainLayout);
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	protected void onResumeOfferDescriptionActivity()
	{
		super.onResume();
		MonetizationSharedDataManager.setContext(getApplicationContext());
		if (!MonetizationSharedDataManager.isManagerInstantiated())
		{
			AsyncTaskManager.cancelRequests();
			finish();
			return;
		}

		ServerRequestManager.getInstance().createSession();
		ImageCacheManager.getInstance().stopReleasingCache();
		// Rebinding on every resume replaces the earlier listeners, so only one set is active at a
		// time.
		offerDescription.setOffer(offer);
		offerDescription.setOnProceedClicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// OfferClickManager blocks further clicks until the request completes. The
				// listener below re-enables clicks even if this activity has been destroyed.
				if (!OfferClickManager.isClickDisabled())
				{
					OfferClickManager.disableClick();
					proceedClicked = true;
					offerDescription.showProgressDialog();
					

					OnTaskCompletedListener listener = new OnTaskCompletedListener()
					{
						@Override
						public void onTaskCompleted(String response)
						{
							if(offerDescription != null)
								offerDescription.dismissProgressDialog();
							if (!isFinished)
							{
								finish();
							}
							OfferClickManager.enableClick();
						}
					};
					// This is a reference comparison: only the exact featured offer object takes
					// the non-reward path, and any other offer object uses saveOfferClick.
					if(NonRewardManager.getFeaturedOffer() == offer) 
						ServerRequestManager.getInstance().nonRewardSaveOfferClick(OfferDescriptionActivity.this, offer, actionType, listener);
					else
						ServerRequestManager.getInstance().saveOfferClick(OfferDescriptionActivity.this, offer, actionType, listener);
					// Marked closed as soon as the click is sent, before the request completes.
					SDKResultManager.setOfferDescriptionOpen(false);
				}
			}
		});
		offerDescription.setOnCloseListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	protected void onPauseOfferDescriptionActivity()
	{
		super.onPause();
		SessionManager.endSession();
		// Runs on every pause, not only when finishing, so the action is reported complete
		// whenever the screen leaves the foreground.
		SDKResultManager.actionCompleteStandardDelay(actionType, true);
		// Images are released only when the activity is really finishing.
		if (isFinishing())
		{
			ImageCacheManager.getInstance().releaseLater();
		}
	}

	/**
	 * Creates the main layout and attaches all the Views to it.
	 */
	private void createViews()
	{
		mainLayout = new RelativeLayout(this);

		offerDescription = new OfferDescriptionLayout(this, screenSize);
		mainLayout.addView(offerDescription);
	}

	/**
	 * Sets the layout parameters of all the Views present in the activity in order to provide a standard size
	 * across all devices.
	 */
	private void setLayoutParams()
	{
		RelativeLayout.LayoutParams layout = new MainLayoutParams(this, screenSize);
		offerDescription.setLayoutParams(layout);
	}

	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);

		setLayoutParams();
	}

	protected void onDestroyOfferDescriptionActivity()
	{
		super.onDestroy();
		// Set first so a click request that completes during or after teardown sees the activity
		// as finished.
		isFinished = true;
		// Clears the featured offer only if it is this exact object, so a different featured offer
		// set in the meantime is left alone.
		if(offer != null && offer == NonRewardManager.getFeaturedOffer()) {
			NonRewardManager.setFeaturedOffer(null);
		}
		// Exceptions in teardown are logged and do not stop the theme, session and state resets
		// below.
		try
		{
			offerDescription.release();
			mainLayout.removeAllViews();
			ImageCacheManager.getInstance().releaseLater();
		}
		catch (Exception e)
		{
			Log.d("OfferDescriptionActivty: Unexpected exception caught in onDestroy().");
			e.printStackTrace();
		}
		ThemeManager.reset();
		SessionManager.createSession();
		SDKResultManager.setOfferDescriptionOpen(false);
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
		onCreateOfferDescriptionActivity(savedInstanceState);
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
		// The class's own teardown, including setting isFinished, runs before the Kiwi hook.
		onDestroyOfferDescriptionActivity();	
		Kiwi.onDestroy(this);
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		onPauseOfferDescriptionActivity();	
		Kiwi.onPause(this);
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		onResumeOfferDescriptionActivity();	
		Kiwi.onResume(this);
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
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
}
