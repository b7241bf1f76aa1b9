/*
 * Theme colours as a static array that is null until load. load always installs the same four
 * fixed ints at the positions BACKGROUND through SELECTED, and reset drops them so checkTheme
 * reloads.
 */
package com.nativex.monetization.theme;

/** The colours that the SDK's screens use, indexed by the constants below. */
public class ThemeManager {
    public static final int BACKGROUND = 0, TEXT = 1, BUTTON = 2, SELECTED = 3;
    private static int[] colors = null;

    public static void load() {
        colors = new int[] {0xFF1E2A38, 0xFFFFFFFF, 0xFF3D5A80, 0xFF2A9D8F};
    }

    /** Null where no theme is loaded. */
    public static int[] getColors() {
        return colors;
    }

    public static void reset() {
        colors = null;
    }
}
