/*
 * WebOfferwallWebView calls these when its page follows the close or feedback link.
 */
package com.nativex.monetization.interfaces;

/** What the web offer wall's page asks of the app. */
public interface OnWebOfferwallEvent {
    void sendFeedback();

    void closeOfferwall();
}
