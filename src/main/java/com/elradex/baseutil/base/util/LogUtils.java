/*
 * Routes logging and debug toasts through one static debug flag, which stays off until init reads
 * it from a JSON file on external storage. Every log and toast method checks that flag first, and
 * all but the throwable variants also drop empty messages. All output goes under the single tag
 * TeamLog, and a caller's tag is folded into the message as "[tag] ". showLogCompletion splits
 * long text into chunks sent through i, so it is also silent unless debug is on. init checks the
 * permission against ContextUtils.application, so that must be set before init is called.
 */
package com.elradex.baseutil.base.util;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elradex.baseutil.ContextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {

    private static String TAG = "TeamLog";
    /**
     * Public and mutable, so callers can also set it directly; init overwrites it only when the
     * config file is read and parsed.
     */
    public static boolean debug = false;


    public static boolean isDebug() {
        return debug;
    }

    public static void v(String info) {
        if (!TextUtils.isEmpty(info) && isDebug()) {
            Log.v(TAG, info);
        }

    }

    public static void d(String info) {
        if (!TextUtils.isEmpty(info) && isDebug()) {
            Log.d(TAG, info);
        }

    }

    public static void i(String info) {

        if (!TextUtils.isEmpty(info) && isDebug()) {
            Log.i(TAG, info);
        }

    }


    // for exception
    public static void w(String info, Throwable t) {
        // No empty check here: a null info shows up as "[null] " before the stack trace.
        if (isDebug()) {
            Log.w(TAG, "[" + info + "] " + Log.getStackTraceString(t));
        }
    }


    public static void w(Throwable t) {
        if (isDebug()) {
            Log.w(TAG, Log.getStackTraceString(t));
        }
    }


    public static void w(String info) {

        if (!TextUtils.isEmpty(info) && isDebug()) {
            Log.w(TAG, info);
        }

    }

    public static void e(String info) {
        if (!TextUtils.isEmpty(info) && isDebug()) {
            Log.e(TAG, info);
        }
    }

    public static void out(String info) {
        if (!TextUtils.isEmpty(info) && isDebug()) {
            // Uses print, not println, so consecutive calls run together on one line of standard
            // output.
            System.out.print(info);
        }
    }

    public static void v(String tag, String info) {
        if (!TextUtils.isEmpty(info) && isDebug()) {
            Log.v(TAG, "[" + tag + "] " + info);
        }
    }

    public static void d(String tag, String info) {
        if (!TextUtils.isEmpty(info) && isDebug()) {
            Log.d(TAG, "[" + tag + "] " + info);
        }
    }

    public static void i(String tag, String info) {
        if (!TextUtils.isEmpty(info) && isDebug()) {
            Log.i(TAG, "[" + tag + "] " + info);
        }
    }


    public static void w(String tag, String info) {
        if (!TextUtils.isEmpty(info) && isDebug()) {
            Log.w(TAG, "[" + tag + "] " + info);
        }
    }

    public static void e(String tag, String info) {
        if (!TextUtils.isEmpty(info) && isDebug()) {
            Log.e(TAG, "[" + tag + "] " + info);
        }
    }

    public static void showShortToast(Context context, String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug() && context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug()) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Logs msg in pieces of at most edge characters. Example: length 10 with edge 4 logs
     * characters 0-3 and recurses on the 6-character rest. That call logs characters 4-7 and then
     * the last 2 directly, since 2 is not more than 4.
     */
    public static void showLogCompletion(String msg, int edge) {
        if (!TextUtils.isEmpty(msg)) {
            int length = msg.length();
            if (length > edge) {
                LogUtils.i(msg.substring(0, edge) + "");
                // Recurses only while more than one full chunk remains; a shorter tail is logged
                // directly.
                if (length - edge > edge) {
                    showLogCompletion(msg.substring(edge, length), edge);
                } else {
                    LogUtils.i(msg.substring(edge, length) + "");
                }
            } else {
                LogUtils.i(msg + "");
            }
        }
    }

    public static void init() {
        // Without read permission the method returns and debug is left unchanged.
        if (ContextCompat.checkSelfPermission(ContextUtils.application, permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            // Looks for the config at the external storage root returned by Tools.getSDPath.
            File config = new File(Tools.getSDPath() + "/mediation_config.json");
            StringBuilder sb = new StringBuilder();
            InputStream is = null;
            try {
                is = new FileInputStream(config);
                byte[] buffer = new byte[1024];
                int len;
                // Reads 1024-byte blocks and turns each block into text with the platform default
                // charset before appending it.
                while ((len = is.read(buffer, 0, 1024)) != -1) {
                    sb.append(new String(buffer, 0, len));
                }

                JSONObject jsonObject = new JSONObject(sb.toString());
                // A missing "debug" key sets the flag to false.
                debug = jsonObject.optBoolean("debug", false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
