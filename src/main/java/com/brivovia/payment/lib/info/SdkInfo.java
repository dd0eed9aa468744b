/*
 * Holds the shell version in a public static field, null until assigned.
 */
package com.brivovia.payment.lib.info;

/**
 * 壳的版本（register 时传入）
 */
public class SdkInfo {
    public static String version;
}
