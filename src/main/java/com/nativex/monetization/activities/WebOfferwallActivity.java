/*
 * Hosts a web-based offerwall: it loads a URL taken from the launching intent into a
 * WebOfferwallWebView, with a thin progress bar laid over its top edge. As with the native wall, a
 * static flag lets only one instance build its views, and a duplicate finishes at once. Each
 * lifecycle override runs its matching onXxxWebOfferwallActivity step and then the Kiwi hook.
 * Create starts a StatsD timer chosen by wall type, and the progress listener records the elapsed
 * time when loading stops. Destroy tears down the web view, reports the SDK action complete and
 * marks the web wall closed.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amazon.android.Kiwi;
import com.nativex.common.StatsDManager;
import com.nativex.monetization.custom.views.WebOfferwallWebView;
import com.nativex.monetization.interfaces.OnWebOfferwallEvent;
import com.nativex.monetization.listeners.OnWebViewProgressChanged;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.util.SupportMailData;

public class WebOfferwallActivity extends Activity 
{
	/**
	 * Intent extra holding the SDK action id; create cancels that callback and destroy reports it
	 * complete.
	 */
	public static final String EXTRA_ACTION_TYPE = "actionType";
	/**
	 * Intent extra that picks one of the two TYPE_ constants; any other value still builds the
	 * wall but starts and records no StatsD timer.
	 */
	public static final String EXTRA_OFFERWALL_TYPE = "offerwallType";
	
	public static final int TYPE_NON_REWARD_WEB_OFFERWALL = 0;
	public static final int TYPE_REWARD_WEB_OFFERWALL = 1;
	
	/**
	 * Set by the instance that builds the views and cleared only by that instance's destroy.
	 */
	private static boolean instantiated = false; 
	
	/**
	 * A fixed view id, so the progress bar can be aligned to the web view's top.
	 */
	public static final int LAYOUT_WEBVIEW_ID = 344324;
	
	/**
	 * Raw pixels, not scaled by screen density.
	 */
	public static final int PROGRESS_BAR_HEIGHT = 7;//pixels 
	
	private String url;
	
	/**
	 * Defaults to 0 when the intent has no action type extra.
	 */
	private int actionType = 0;
	
	/**
	 * The type of offerwall to load.  This controls what statsd timers should be fired
	 * 
	 */
	private int offerwallType = TYPE_NON_REWARD_WEB_OFFERWALL;
	
	private WebOfferwallWebView webView;
	
	private ProgressBar progressBar;
	
	private RelativeLayout layout;
	
	protected void onCreateWebOfferwallActivity(Bundle savedInstanceState) 
	{
		SDKResultManager.setWebOfferwallOpen(true);
		super.onCreate(savedInstanceState);
		MonetizationSharedDataManager.setContext(getApplicationContext());
		// The action id must be read before cancelCallback, which takes it as its argument.
		actionType = getIntent().getIntExtra(EXTRA_ACTION_TYPE, 0);
		SDKResultManager.cancelCallback(actionType);
		DensityManager.getDeviceScreenSize(this); 
		
		MonetizationSharedDataManager.checkTheme();
		
		// A second instance closes at once. onResume checks webView for null, so the unset fields
		// are tolerated, and onDestroy leaves the open instance's state alone when layout is null.
		if(instantiated)
		{
			finish();
		}
		else
		{
			instantiated = true;

			// The URL comes from the "WebDiscoveryWallUrl" extra and is null if that extra is
			// missing.
			url = getIntent().getStringExtra("WebDiscoveryWallUrl");
			offerwallType = getIntent().getIntExtra(EXTRA_OFFERWALL_TYPE, TYPE_NON_REWARD_WEB_OFFERWALL);
			
			layout = new RelativeLayout(this);
			webView = new WebOfferwallWebView(this);
			// Horizontal style with a max of 100, so the WebView's percentage progress maps
			// directly onto the bar.
			progressBar = new ProgressBar(this,null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setMax(100);
			
			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT); 
			webView.setLayoutParams(webViewParams);
			webView.setId(LAYOUT_WEBVIEW_ID); 
			webView.setBackgroundColor(Color.WHITE);
			
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,PROGRESS_BAR_HEIGHT); 
						
			// ALIGN_TOP lays the bar over the web view's top edge instead of stacking it above the
			// web view.
			progressParams.addRule(RelativeLayout.ALIGN_TOP, LAYOUT_WEBVIEW_ID);
			progressBar.setLayoutParams(progressParams);
						
			layout.addView(webView);
			layout.addView(progressBar);
			
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(); 
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			
			setContentView(layout,params);
			
			webView.setOnProgressChangedListener(onProgressChanged);
			webView.setOnCloseOfferwall(onOfferwallCloseListener);
			
			webView.setOfferwallUrl(url);
			
			// Starts a timer keyed by wall type; progressChanged records it once progress reaches
			// 0 or 100.
			switch(offerwallType){
				case TYPE_NON_REWARD_WEB_OFFERWALL:
					StatsDManager.timestamp("NonRewardWebDiscoveryWall");
					break;
				case TYPE_REWARD_WEB_OFFERWALL:
					StatsDManager.timestamp("RewardWebDiscoveryWall");
					break;
			}
			
		}
	}

	
	
	@Override
	public void onBackPressed() {
		// Back closes the wall only when the web view has no earlier page.
		if(!webView.canGoBack())
			finish();
	}



	/**
	 * Page events: a feedback request opens a support email, and a close request finishes the
	 * activity.
	 */
	private OnWebOfferwallEvent onOfferwallCloseListener = new OnWebOfferwallEvent() 
	{
		@Override
		public void sendFeedback() 
		{
			SupportMailData supportMailData = new SupportMailData();
			supportMailData.sendEmail(WebOfferwallActivity.this);
		}
		
		@Override
		public void closeOfferwall() 
		{
			finish(); 
		}
	};
	
	protected void onResumeWebOfferwallActivity()
	{
		super.onResume();
		// A new session is opened on every resume and ended on every pause.
		SessionManager.createSession();
		// The null check covers a duplicate instance, which finishes in create without building a
		// web view.
		if(webView != null)
		{
			webView.onActivityResume();
		}
		ImageCacheManager.getInstance().stopReleasingCache();// make sure the cache doesn't dropped
	}
	
	protected void onPauseWebOfferwallActivity()
	{
		super.onPause();
		// Close offer session
		SessionManager.endSession();
		// only release bitmaps when finish is called, otherwise assume the
		// activity will resume
		if (isFinishing())
		{
			ImageCacheManager.getInstance().releaseLater();
		}  
	}
	
	protected void onDestroyWebOfferwallActivity()
	{
		// A duplicate that finished from onCreate built no views and leaves the open wall's state alone.
		if(layout == null)
		{
			super.onDestroy();
			return;
		}
		instantiated = false;	
		// Detaches the close callback, destroys the WebView and drops the reference, so the null
		// checks elsewhere skip it.
		if(webView != null)
		{
			webView.setOnCloseOfferwall(null);
			webView.destroy();
	    	webView = null;
		}
    	if(layout != null)
    	{
    		layout.removeAllViews();
    		layout = null;
    	}
    	
		// Completes the action id read in create, pairing with the earlier cancelCallback.
		SDKResultManager.actionCompleteStandardDelay(actionType, true);
    	SessionManager.createSession();
		super.onDestroy();
    	// The web wall is marked closed only after the activity teardown has run.
    	SDKResultManager.setWebOfferwallOpen(false);    	
    	ThemeManager.reset();
	}
	
	@Override
	public void onLowMemory()
	{
		ImageCacheManager.getInstance().releaseLater();
	}
	
	private OnWebViewProgressChanged onProgressChanged = new OnWebViewProgressChanged() 
	{
		@Override
		public void progressChanged(WebView view, int newProgress) 
		{
			// Values from 1 to 99 show and advance the bar; 0 or 100 (a load that has not started
			// or has finished) record the timer and hide the bar.
			if(newProgress > 0 && newProgress < 100)
			{
				if(progressBar != null)
				{
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
			else
			{
				switch(offerwallType){
				case TYPE_NON_REWARD_WEB_OFFERWALL:
					StatsDManager.recordTime("NonRewardWebDiscoveryWall");
					break;
				case TYPE_REWARD_WEB_OFFERWALL:
					StatsDManager.recordTime("RewardWebDiscoveryWall");
					break;
			    }
				if(progressBar != null)
				{
					// Reset to 0 so the next load starts from an empty bar.
					progressBar.setProgress(0);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}; 
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	  	 // Kiwi handles the result first; the Activity default runs only when Kiwi does not.
	  	 if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
	   		 super.onActivityResult(requestCode, resultCode, data);
	   	 }
	}
	
	@Override
	public void onCreate(final Bundle bundle) {
		// The web wall's own create step runs, including its super.onCreate call, before the Kiwi
		// hook.
		onCreateWebOfferwallActivity(bundle);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public Dialog onCreateDialog(final int id) {
		// Falls back to the Activity dialog only when Kiwi returns null.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		// The args bundle reaches only the Activity fallback.
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		onDestroyWebOfferwallActivity();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPauseWebOfferwallActivity();
		Kiwi.onPause(this);
	}
	
	@Override
	public void onResume() {
		onResumeWebOfferwallActivity();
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
