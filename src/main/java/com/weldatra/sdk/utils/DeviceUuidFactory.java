package com.weldatra.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * Device identifiers. Each source that is unavailable (no permission, no telephony, a restricted
 * API) gives "unknown"; the MAC gives the placeholder "02:00:00:00:00:00". The device UUID is
 * created once and kept in SharedPreferences, so it is the same on every call and every start.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static final String UNKNOWN = "unknown";
    private static final String MAC_PLACEHOLDER = "02:00:00:00:00:00";
    // The same Android ID shipped on many old devices and emulators: it identifies nothing.
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (!TextUtils.isEmpty(id)) {
                uuid = UUID.fromString(id);
            } else {
                String androidId = getAndroidId(context);
                uuid = UNKNOWN.equals(androidId)
                        ? UUID.randomUUID()
                        : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
                prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }

    /**
     * A name-based UUID of seed, so the same seed always gives the same UUID. An empty seed gives
     * the device UUID.
     */
    public UUID getUUID(String seed) {
        if (TextUtils.isEmpty(seed)) {
            return uuid;
        }
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getPhoneIMEI(Context context) {
        TelephonyManager tm = telephony(context);
        if (tm == null) return UNKNOWN;
        try {
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return TextUtils.isEmpty(imei) ? UNKNOWN : imei;
        } catch (Exception e) {
            // Android 10 and later refuse device identifiers to ordinary apps.
            return UNKNOWN;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceId(Context context) {
        TelephonyManager tm = telephony(context);
        if (tm == null) return UNKNOWN;
        try {
            String id = tm.getDeviceId();
            return TextUtils.isEmpty(id) ? UNKNOWN : id;
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId(Context context) {
        if (context == null) return UNKNOWN;
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return TextUtils.isEmpty(id) || BAD_ANDROID_ID.equals(id) ? UNKNOWN : id;
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    /**
     * The wlan0 hardware address. Android 6.0 and later hide it, and then the placeholder
     * "02:00:00:00:00:00" is returned, as the system itself does.
     */
    public String getAdresseMAC(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) break;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // falls through to the placeholder
        }
        return MAC_PLACEHOLDER;
    }

    /**
     * Null when there is no context, no telephony service or no READ_PHONE_STATE permission.
     */
    private TelephonyManager telephony(Context context) {
        if (context == null) return null;
        if (!AppUtil.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) return null;
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
