/*
 * The two screen classes that DensityManager picks and the layouts size by.
 */
package com.nativex.monetization.ui;

public enum DeviceScreenSize {
    PHONE, TABLET
}
