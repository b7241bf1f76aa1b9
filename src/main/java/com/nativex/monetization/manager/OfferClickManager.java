/*
 * A single static switch that disableClick sets and enableClick clears. It starts enabled and is
 * shared by every screen.
 */
package com.nativex.monetization.manager;

/** Whether offer clicks are disabled while one is under way. */
public class OfferClickManager {
    private static boolean clickDisabled = false;

    public static boolean isClickDisabled() {
        return clickDisabled;
    }

    public static void disableClick() {
        clickDisabled = true;
    }

    public static void enableClick() {
        clickDisabled = false;
    }
}
