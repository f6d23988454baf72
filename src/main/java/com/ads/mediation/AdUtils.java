/*
 * Provides a hashed device identifier and short text for numeric ad error codes.
 */
package com.ads.mediation;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class AdUtils {


    /**
     * Hashes ANDROID_ID with MD5 and formats it as 32 uppercase hex digits; %032X zero-pads
     * because BigInteger drops leading zeros. A missing ID, or a device name starting with
     * generic, returns the fixed text emulator. MD5 is looked up at most twice, and null comes
     * back only if both lookups throw.
     */
    public static String getDeviceId(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String androidID = contentResolver == null ? null :
                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidID) || Build.DEVICE.startsWith("generic")) {
            return "emulator";
        }
        int retries = 2;
        for (int i = 0; i < retries; i++) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(androidID.getBytes());
                return String.format(Locale.US, "%032X", new BigInteger(1, messageDigest.digest()));
            } catch (NoSuchAlgorithmException ignored) {
            }
        }
        return null;
    }

    /**
     * Codes 0 to 3 map to internal error, invalid request, network error and no fill; any other
     * value gives unknown error.
     */
    public static String getErrorMessage(int error) {
        switch (error) {
            case 1:
                return "invalid request";
            case 2:
                return "network error";
            case 0:
                return "internal error";
            case 3:
                return "no fill";
            default:
                return "unknown error";
        }
    }
}
