/*
 * String helpers that treat null, blank and the literal text "null" as empty, plus a lookup of the
 * external storage root path.
 */
package com.elradex.baseutil.base.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class Tools {

    /**
     * Example: "  NULL " trims to "NULL", which matches case-insensitively, so it counts as empty.
     */
    public static boolean isEmpty(CharSequence str) {
        String length = "";
        if (!TextUtils.isEmpty(str)) {
            length = str.toString().trim();
        }
        if (TextUtils.isEmpty(length) || length.equalsIgnoreCase("null")) {
            return true;
        }
        return false;
    }

    public static String changeString(String string) {
        return isEmpty(string) ? "" : string.trim();
    }

    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();
        }
        // When storage is not mounted this returns an empty string instead of null.
        return sdDir == null ? "" : sdDir.toString();
    }
}
