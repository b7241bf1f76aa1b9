/*
 * Sorts the screen by its layout size bucket: large and extra-large count as TABLET, small and
 * normal as PHONE.
 */
package com.nativex.monetization.manager;

import android.content.Context;
import android.content.res.Configuration;

import com.nativex.monetization.ui.DeviceScreenSize;

public class DensityManager {
    public static DeviceScreenSize getDeviceScreenSize(Context context) {
        // The mask keeps only the size bits; the undefined size, 0, maps to PHONE.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DeviceScreenSize.TABLET : DeviceScreenSize.PHONE;
    }
}
