/*
 * Receives a web view's load progress, from 0 to 100, at each change.
 */
package com.nativex.monetization.listeners;

import android.webkit.WebView;

public interface OnWebViewProgressChanged {
    void progressChanged(WebView view, int newProgress);
}
