/*
 * Gathers the device's identifiers once, in the constructor, and exposes them through getters. Two
 * ids are made by the SDK and kept in the "galnofen.ids" preferences, so they stay the same across
 * starts. The others come from the platform and are null where it refuses them. odin1 is derived
 * from the Android id.
 */
package galnofen.android.core.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

/** The device's ids, read once. Each is null where the device has none or does not allow it. */
public class DeviceId {
    private final String androidId, installId, telephonyDeviceId, serialNo, openUdid, macAddress, odin1;

    public DeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("galnofen.ids", Context.MODE_PRIVATE);
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A fresh UUID is always generated, but kept stores it only when no value was saved
        // before; later starts return the saved one.
        installId = kept(prefs, "installId", UUID.randomUUID().toString());
        // Hex without leading zeros, so the length varies: 255 gives "ff", while any negative long
        // gives 16 digits.
        openUdid = kept(prefs, "openUdid", Long.toHexString(new SecureRandom().nextLong()));
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String telephonyId = null, serial = null;
        // Reading this id needs a permission. Without it the SecurityException is swallowed and
        // the id stays null.
        try {
            telephonyId = telephony.getDeviceId();
        } catch (SecurityException e) {
            // not allowed on this device
        }
        try {
            serial = Build.getSerial();
        } catch (SecurityException e) {
            // not allowed on this device
        }
        telephonyDeviceId = telephonyId;
        // The platform reports a serial it cannot give as Build.UNKNOWN. That value is turned into
        // null, so callers only have to check for null.
        serialNo = Build.UNKNOWN.equals(serial) ? null : serial;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a wifi service the MAC address is null.
        macAddress = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
        // Hashed only when an Android id exists; otherwise odin1 is null too.
        odin1 = androidId == null ? null : sha1(androidId);
    }

    private static String kept(SharedPreferences prefs, String key, String fresh) {
        String value = prefs.getString(key, null);
        if (value == null) {
            value = fresh;
            // apply writes to disk in the background, but the in-memory preferences update at
            // once. A DeviceId built right afterwards therefore reads the same value.
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Hex digest of the UTF-8 bytes: 20 bytes become 40 lowercase characters. "%02x" keeps
            // leading zeros and prints a byte of -1 as "ff".
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide SHA-1 and UTF-8, so this only wraps checked
            // exceptions to satisfy the compiler.
            throw new IllegalStateException(e);
        }
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getInstallId() {
        return installId;
    }

    public String getTeleponyDeviceId() {
        return telephonyDeviceId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getOpenUdid() {
        return openUdid;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getOdin1() {
        return odin1;
    }
}
