/*
 * A WebView that reports page-load progress and intercepts two special links from the offer-wall
 * page. Any other link loads in the view itself. The close and feedback links are consumed and
 * handed to one listener. Both listeners may be set after construction or left null, because the
 * clients check the fields at each event.
 */
package com.nativex.monetization.custom.views;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nativex.monetization.interfaces.OnWebOfferwallEvent;
import com.nativex.monetization.listeners.OnWebViewProgressChanged;

/**
 * Shows the web offer wall. The page asks to close the wall or to send feedback through links to
 * nativex://closeOfferwall and nativex://sendFeedback, which the view passes to its listener.
 */
public class WebOfferwallWebView extends WebView {
    public static final String CLOSE_URL = "nativex://closeOfferwall";
    public static final String FEEDBACK_URL = "nativex://sendFeedback";
    private OnWebViewProgressChanged progressListener = null;
    private OnWebOfferwallEvent offerwallListener = null;

    public WebOfferwallWebView(Context context) {
        super(context);
        // WebChromeClient reports progress from 0 to 100 as the page loads.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The field is read at each event, so a listener set later hears only the progress
                // that follows.
                if (progressListener != null) {
                    progressListener.progressChanged(view, newProgress);
                }
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only exact matches count; a query or trailing slash makes the link load like any
                // other.
                if (!url.equals(CLOSE_URL) && !url.equals(FEEDBACK_URL)) {
                    return false;
                }
                // Either special link is consumed even without a listener, so the view never tries
                // to load the custom scheme.
                if (offerwallListener != null && url.equals(CLOSE_URL)) {
                    offerwallListener.closeOfferwall();
                } else if (offerwallListener != null) {
                    offerwallListener.sendFeedback();
                }
                // true tells the WebView that the link was handled and must not be loaded.
                return true;
            }
        });
    }

    public void setOfferwallUrl(String url) {
        loadUrl(url);
    }

    public void setOnProgressChangedListener(OnWebViewProgressChanged listener) {
        progressListener = listener;
    }

    public void setOnCloseOfferwall(OnWebOfferwallEvent listener) {
        offerwallListener = listener;
    }

    public void onActivityResume() {
        // Only forwards to WebView.onResume, under a name that fits the activity's lifecycle.
        onResume();
    }
}
