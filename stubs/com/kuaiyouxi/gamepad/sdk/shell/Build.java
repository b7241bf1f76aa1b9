/* Stand-in for the gamepad shell's Build: it hands on the device's model. */
package com.kuaiyouxi.gamepad.sdk.shell;

public class Build {
    public static final String MODEL = android.os.Build.MODEL;
}
