/*
 * Reports finished actions through main-looper messages, with the action type as what and the
 * success flag as arg1. When a message fires while any SDK screen is marked open, it is dropped,
 * not retried. The screens set the open flags themselves.
 */
package com.nativex.monetization.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps which SDK screens are open and tells the app's listener when a screen's action ends,
 * after a standard delay, unless the callback is cancelled or an SDK screen is open by then.
 */
public class SDKResultManager {
    public interface ResultListener {
        void onActionComplete(int actionType, boolean success);
    }

    private static final int STANDARD_DELAY = 1000;
    private static ResultListener listener = null;
    private static boolean nativeOfferwallOpen, historyOpen, offerDescriptionOpen, webOfferwallOpen;
    /**
     * Returning true marks every message as handled here.
     */
    private static final Handler mainThread = new Handler(Looper.getMainLooper(), msg -> {
        boolean screenOpen = nativeOfferwallOpen || historyOpen || offerDescriptionOpen || webOfferwallOpen;
        if (listener != null && !screenOpen) {
            // arg1 of 1 means success: actionCompleteStandardDelay(3, true) leads to
            // onActionComplete(3, true) one second later, if no screen is open.
            listener.onActionComplete(msg.what, msg.arg1 == 1);
        }
        return true;
    });

    /**
     * Package-private, so only initialize in this package sets it.
     */
    static void setResultListener(ResultListener resultListener) {
        listener = resultListener;
    }

    public static void setNativeOfferwallOpen(boolean open) {
        nativeOfferwallOpen = open;
    }

    public static void setHistoryOpen(boolean open) {
        historyOpen = open;
    }

    public static void setOfferDescriptionOpen(boolean open) {
        offerDescriptionOpen = open;
    }

    public static void setWebOfferwallOpen(boolean open) {
        webOfferwallOpen = open;
    }

    public static void cancelCallback(int actionType) {
        // Removes every pending message with that what, so all queued results for the action type
        // are cancelled.
        mainThread.removeMessages(actionType);
    }

    public static void actionCompleteStandardDelay(int actionType, boolean success) {
        // obtainMessage(what, arg1, arg2) takes a pooled message; after 1000 ms the handler above
        // checks the screen flags.
        mainThread.sendMessageDelayed(mainThread.obtainMessage(actionType, success ? 1 : 0, 0), STANDARD_DELAY);
    }
}
