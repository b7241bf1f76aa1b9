/*
 * Sends each service call as a GET to the configured server address plus a path and the current
 * session id, run on AsyncTaskManager's single worker. The order of steps matters for sessions:
 * createSession makes the id before its request is built, and endSession builds the end request
 * before clearing the id, so both requests carry it. A click is the one call whose successful
 * reply is opened as an address before the caller's listener runs.
 */
package com.nativex.monetization.communication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SessionManager;

/** The requests to the offer-wall service, each carrying the session id that SessionManager keeps. */
public class ServerRequestManager {
    private static final ServerRequestManager INSTANCE = new ServerRequestManager();

    public static ServerRequestManager getInstance() {
        return INSTANCE;
    }

    public void createSession() {
        // The id must exist first, because send reads it at once on this thread.
        SessionManager.createSession();
        send("session/create", null);
    }

    public void endSession() {
        // send captures the session id here, before endSession clears it, so the end request still
        // names the session.
        send("session/end", null);
        SessionManager.endSession();
    }

    public void getOffers(OnTaskCompletedListener listener) {
        send("offers", listener);
    }

    public void getHistory(OnTaskCompletedListener listener) {
        send("history", listener);
    }

    public void saveOfferClick(Activity activity, OfferBasic offer, int actionType, OnTaskCompletedListener listener) {
        click(activity, offer, actionType, false, listener);
    }

    public void nonRewardSaveOfferClick(Activity activity, OfferBasic offer, int actionType, OnTaskCompletedListener listener) {
        click(activity, offer, actionType, true, listener);
    }

    /** The service answers with the offer's address, which is opened from the activity. */
    private void click(final Activity activity, OfferBasic offer, int actionType, boolean nonReward,
            final OnTaskCompletedListener listener) {
        // Uri.encode keeps an id holding "&" or "=" from breaking the query; actionType and
        // nonReward go in raw. An id "a b" with type 2 and reward gives
        // "click?offer=a%20b&actionType=2&nonReward=false".
        send("click?offer=" + Uri.encode(offer.getId()) + "&actionType=" + actionType + "&nonReward=" + nonReward,
                response -> {
                    if (response != null) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response)));
                    }
                    // Called even when the reply is null, so the caller always hears back.
                    listener.onTaskCompleted(response);
                });
    }

    private void send(String path, final OnTaskCompletedListener listener) {
        // Built on the caller's thread, so the request keeps the session that was current when it
        // was made. A path that already has "?" joins the id with "&".
        final String query = (path.contains("?") ? "&" : "?") + "session=" + SessionManager.getSessionId();
        AsyncTaskManager.execute(() -> {
            // The server address is read when the request runs, not when it is queued.
            String url = MonetizationSharedDataManager.getSetting("nativex.server_url") + path + query;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 throws, which AsyncTaskManager turns into a null result;
            // with no listener, nothing is delivered.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException(url + ": HTTP " + connection.getResponseCode());
            }
            // The whole body is read into memory and decoded as UTF-8.
            return new String(connection.getInputStream().readAllBytes(), "UTF-8");
        }, listener == null ? null : listener::onTaskCompleted);
    }
}
