/*
 * Static helpers that read device and app facts from a Context or from the network interfaces.
 * They also keep the SDK's app key in one static field shared by every caller.
 */
package com.elradex.baseutil.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.math.BigInteger;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;

/**
 * Device and app facts the SDK sends with its requests.
 */
public class SdkUtils {
    /**
     * getAppKey returns whatever setAppKey last stored.
     */
    private static String appKey = "";

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }

    /** 0 when the package cannot be read. */
    public static int getAppVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getCountry(Context context) {
        // The value follows the configuration's locale, so locale en_US gives "us".
        return context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
    }

    public static String getLanguage(Context context) {
        // This is the language code exactly as the locale reports it; it is not lower-cased here.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id from the settings provider becomes an empty string.
        return id == null ? "" : id;
    }

    /** True while a network interface of a VPN (tun or ppp) is up. */
    public static boolean isVpnUsed() {
        try {
            // Interfaces are matched by name only. Any exception, including a null interface list,
            // is logged and counts as no VPN.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && (ni.getName().startsWith("tun") || ni.getName().startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.w(e);
        }
        return false;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String getMd5Value(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger with sign 1 reads the digest as a positive number, and %032x pads leading
            // zeros, so the result always has 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Any failure, including a NullPointerException from a null text, is rethrown as an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
