/*
 * Holds the Application and the given version code as static state for the library and starts its
 * parts once. On a test server it also loads the log configuration, asking for storage read
 * permission first when Android 6.0 or later has not granted it.
 */
package com.elradex.baseutil;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.baseutil.base.util.SdkUtils;

public class ContextUtils {
    public static Application application;
    public static int mVersionCode;

    public static void init(Application context, String appKey, int server, int versionCode) {
        // Later calls return without changing anything, so the first caller's values win.
        if (application != null) return;
        application = context;
        mVersionCode = versionCode;
        SdkUtils.setAppKey(appKey);
        ServerConstant.init(server);
        // Created only after application is set, because GroupManager's init reads preferences
        // through it.
        GroupManager.getInstance();
        if (ServerConstant.isTestServer()) {
            openConfig();
        }

    }

    public static void openConfig() {
        if (ContextCompat.checkSelfPermission(application, Manifest.permission
                .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.M) {
            PermissionActivity.startToMe(application, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        } else {
            LogUtils.init();
        }
    }
}
