/*
 * Layout params for an SDK screen's root inside a RelativeLayout, chosen by the screen class
 * passed in.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

/** The whole screen on a phone; on a larger screen a box of three quarters of it, centred. */
public class MainLayoutParams extends RelativeLayout.LayoutParams {
    public MainLayoutParams(Context context, DeviceScreenSize screenSize) {
        super(MATCH_PARENT, MATCH_PARENT);
        if (screenSize == DeviceScreenSize.TABLET) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Multiplying before dividing keeps integer truncation small: a display of 1600 by
            // 2560 pixels gives 1200 by 1920.
            width = metrics.widthPixels * 3 / 4;
            height = metrics.heightPixels * 3 / 4;
            addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }
}
