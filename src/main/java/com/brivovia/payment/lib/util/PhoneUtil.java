/*
 * Reads the registered network operator code from the telephony service and the app's first
 * install time from the package manager. Any failure becomes a fixed fallback string.
 */
package com.brivovia.payment.lib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机运营商与安装信息
 */
public class PhoneUtil {

    /** The operator's MCC+MNC, e.g. "40445"; "" when unknown. */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // This is the operator of the registered network, which can differ from the SIM's
            // operator when roaming. It can be empty when the device is not registered.
            String operator = tm.getNetworkOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    /** The app's first install time in milliseconds, "0" when unknown. */
    public static String getInstallTime(Context context) {
        try {
            // firstInstallTime is in milliseconds since the epoch and stays the same across app
            // updates.
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (Exception e) {
            return "0";
        }
    }
}
