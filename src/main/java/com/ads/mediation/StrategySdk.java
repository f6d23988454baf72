/*
 * Process-wide entry point of the strategy SDK, created once from the application context. On
 * creation it starts the shared thread executor. It then records the install time and the current
 * app version in common preferences, each only if no value is stored yet. It also keeps the
 * install UTM source, the debug flag, and the stats callback that StrategyStats forwards to.
 */
package com.ads.mediation;

import android.content.Context;

import com.elradex.baseutil.base.thread.ThreadExecutorProxy;
import com.elradex.baseutil.base.util.PrefUtils;
import com.elradex.baseutil.base.util.SdkUtils;

public class StrategySdk {

    private static final String TAG = "StrategySdk";
    private static volatile StrategySdk _this;
    private Context context;
    private static boolean debugMode = false;
    public static StatsCallback statsCallback;

    private StrategySdk(Context ct) {
        this.context = ct;
        recordInstallInfo();
    }

    /**
     * Double-checked locking on a volatile field builds exactly one instance. Later calls ignore
     * the context they pass, but a null context still throws.
     */
    public static StrategySdk getInstance(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is null");
        }
        if (_this != null) {
            return _this;
        }
        synchronized (StrategySdk.class) {
            if (_this != null) {
                return _this;
            }
            _this = new StrategySdk(context.getApplicationContext());
        }
        return _this;
    }

    public static String getVersion() {
        return "2.5.0";
    }

    public static void setDebug(boolean flag) {
        debugMode = flag;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    private void recordInstallInfo() {
        ThreadExecutorProxy.init();
        long oldTime = PrefUtils.getCommonSP(context).getLong("sp_key_install_time", 0L);
        if (oldTime < 1) {
            PrefUtils.setCommonSP(context, "sp_key_install_time", System.currentTimeMillis());
        }

        // The current version is stored only when none is saved; this gives PolicyReqParams the
        // baseline it compares the running version code against.
        int oldVer = PrefUtils.getCommonSP(context).getInt("sp_key_app_previous_version", 0);
        if (oldVer < 1) {
            int currentVer = SdkUtils.getAppVerCode(context);
            PrefUtils.setCommonSP(context, "sp_key_app_previous_version", currentVer);
        }
    }


    /**
     * The request is tagged with the UTM source stored at call time and then handed to a new
     * loader. A source set later is not seen by this request.
     */
    public void requestStrategy(StrategyRequest request) {
        new ServiceStrategyLoader(context, request.setTag(PrefUtils.getCommonSP(context).getString("sp_key_install_utm_source", ""))).start();
    }

    public String getInstallUtmSource() {
        return PrefUtils.getCommonSP(context).getString("sp_key_install_utm_source", "");
    }

    public void setInstallUtmSource(String source) {
        PrefUtils.setCommonSP(context, "sp_key_install_utm_source", source);
    }

    public void setStatsCallback(StatsCallback statsCallback) {
        StrategySdk.statsCallback = statsCallback;
    }
}
