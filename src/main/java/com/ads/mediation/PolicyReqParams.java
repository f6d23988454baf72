/*
 * Builds the query parameters for a strategy request: app package and version, a fixed SDK version
 * of 55, country, server, days since install, an upgrade flag, a VPN flag, the Android id, and the
 * time of the first server strategy. Install time, previous version and install UTM source are
 * read from the common preferences that StrategySdk writes. Each getParams() call also queues a
 * background task that sends the device, version, channel and flag values as user properties to
 * PolicyAnalysis.
 */
package com.ads.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.ads.mediation.AdConstants.AdTiming;
import com.elradex.baseutil.PolicyAnalysis;
import com.elradex.baseutil.ServerConstant;
import com.elradex.baseutil.base.http.IReqParam;
import com.elradex.baseutil.base.thread.ThreadExecutorProxy;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.baseutil.base.util.PrefUtils;
import com.elradex.baseutil.base.util.SdkUtils;
import com.elradex.baseutil.base.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class PolicyReqParams implements IReqParam {

    private Context context;
    private StrategyRequest request;
    private String campaign;
    private String channel;
    private String creative;
    private String subChannel;

    private static final int oneDayMs = 1000 * 60 * 60 * 24;

    public PolicyReqParams(Context context) {
        this.context = context;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<String, Object>();

        int verCode = SdkUtils.getAppVerCode(context);// app code
        params.put("pkg", SdkUtils.getPackageName(context));
        params.put("v", verCode);
        params.put("sv", 55);
        params.put("c", SdkUtils.getCountry(context));
        params.put("e", ServerConstant.getServer());

        try {
            // The stored source holds four parts joined by "####": channel, sub-channel, campaign
            // and creative. Fewer parts throw ArrayIndexOutOfBoundsException, which is logged, and
            // the fields after the missing part keep their earlier values.
            String install_utm_source = PrefUtils.getCommonSP(context).getString("sp_key_install_utm_source", "");
            if (!TextUtils.isEmpty(install_utm_source)) {
                String[] utms = install_utm_source.split("####");
                channel = Tools.changeString(utms[0]);
                subChannel = Tools.changeString(utms[1]);
                campaign = Tools.changeString(utms[2]);
                creative = Tools.changeString(utms[3]);
            }
        } catch (Exception e) {
            LogUtils.w(e);
        }
        long install_time = PrefUtils.getCommonSP(context).getLong("sp_key_install_time", 0);
        // 安装到当前的天数
        long during = 0;
        if (install_time > 0) {
            during = System.currentTimeMillis() - install_time;
        }
        // Rounds up to whole days: 1.5 days gives 1 + 1 = 2, exactly one day gives 1, and a
        // missing install time gives 0.
        int d = (int) (during / oneDayMs) + (during % oneDayMs > 0 ? 1 : 0);
        params.put("d", d);

        int oldVerCode = PrefUtils.getCommonSP(context).getInt("sp_key_app_previous_version", 0);
        // uu is 0 only when a previous version is stored and the current version code is higher.
        // No stored version, or an equal or lower one, gives 1.
        int uu = 0;
        if (oldVerCode < 1) {
            uu = 1;
        }
        if (oldVerCode > 0) {
            if (verCode > oldVerCode) {
                uu = 0;
            } else {
                uu = 1;
            }
        }
        // 是否用户升级
        params.put("uu", uu);
        // 是否为vpn用户
        boolean isVpnUsed = SdkUtils.isVpnUsed();
        int uv = 1;
        if (!isVpnUsed) {
            uv = 0;
        }
        params.put("uv", uv);
        params.put("android_id", SdkUtils.getAndroidId(context));

        long firstStrategyTime = PrefUtils.getCommonSP(context).getLong("strategy_first_server_time", 0);
        params.put("ft", firstStrategyTime);

        // These copies are needed for the anonymous class. channel is a field, so the task reads
        // whatever it holds when the task runs, which may be null if no source was parsed.
        final int finalUu = uu;
        final int finalUv = uv;
        ThreadExecutorProxy.runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                PolicyAnalysis.getInstance().sendUserProperty("gro_and_id", SdkUtils.getAndroidId(context));
                PolicyAnalysis.getInstance().sendUserProperty("gro_geo", SdkUtils.getCountry(context));
                PolicyAnalysis.getInstance().sendUserProperty("gro_lang", SdkUtils.getLanguage(context));
                PolicyAnalysis.getInstance().sendUserProperty("gro_sd_ver", "55");
                PolicyAnalysis.getInstance().sendUserProperty("gro_app_ver", SdkUtils.getAppVerCode(context) + "");
                PolicyAnalysis.getInstance().sendUserProperty("gro_chn", channel);
                PolicyAnalysis.getInstance().sendUserProperty("gro_uu", finalUu + "");
                PolicyAnalysis.getInstance().sendUserProperty("gro_uv", finalUv + "");
            }
        });
        return params;
    }

}
