/*
 * Reports two facts about the runtime environment as strings: the screen's density and pixel size,
 * and the device's first IPv4 address.
 */
package com.brivovia.payment.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 运行环境：屏幕与 IP
 */
public class EnvUtil {

    /** "density|widthxheight", e.g. "2.0|720x1280". */
    public static String getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density + "|" + dm.widthPixels + "x" + dm.heightPixels;
    }

    /** The first non-loopback IPv4 address, "" when none. */
    public static String getIpAddress(Context context) {
        // Any failure, including a null interface list, ends in the "" fallback.
        try {
            // Interfaces and their addresses are walked in the order the platform lists them, and
            // the first match wins. With Wi-Fi and mobile both up, the result depends on that
            // order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // A raw address of 4 bytes means IPv4; 16-byte IPv6 addresses and loopback
                    // addresses are skipped.
                    if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address
        }
        return "";
    }
}
