/*
 * Three ways to get the Wi-Fi MAC address, each suited to a different Android release: the
 * WifiManager connection info, the wlan0 sysfs file and the wlan0 network interface. Every method
 * catches any exception, prints it and falls back to DEFAULT_MAC, so callers always get a string.
 * Choosing the method by release is left to the caller.
 */
package com.cyrilix.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Each method answers "02:00:00:00:00:00" (the value Android hands out in place of a hidden
 * address) when it finds nothing.
 */
final public class MacAddressUtil {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * Below Android 6: WifiManager still reports the real address.
     */
    @SuppressWarnings("MissingPermission")
    public static String getMacAddressLegacy(Context context) {
        try {
            // A null WifiManager or any other failure throws into the catch below and yields
            // DEFAULT_MAC.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }

    /**
     * Android 6: read from the wlan0 sysfs entry.
     */
    public static String getMacAddress() {
        try {
            String mac = new String(Files.readAllBytes(new File("/sys/class/net/wlan0/address").toPath()),
                    StandardCharsets.UTF_8).trim();
            if (!mac.isEmpty()) {
                return mac;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }

    /**
     * Android 7 and up: the hardware address of the wlan0 interface, upper-case, colon separated.
     */
    public static String getMacAddressNougat() {
        try {
            // Only the first interface named wlan0, in any letter case, is used. With none, the
            // loop ends and the default is returned.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    return DEFAULT_MAC;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X on a Byte prints its unsigned value, so (byte) 0xa0 gives "A0" and 0x05
                    // gives "05".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }
}
