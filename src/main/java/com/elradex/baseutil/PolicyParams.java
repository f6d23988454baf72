/*
 * Builds the common request parameters. They are the app key, the app version, the version code
 * given to ContextUtils.init, country, Android id, the stored install source, the server, days
 * since install and VPN use. They also include the first policy time from the given preference
 * file, and the groups and ids passed to the constructor.
 */
package com.elradex.baseutil;

import android.text.TextUtils;

import com.elradex.baseutil.base.http.IReqParam;
import com.elradex.baseutil.base.util.PrefUtils;
import com.elradex.baseutil.base.util.SdkUtils;
import com.elradex.baseutil.base.util.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 全球投放接口公共参数
 */


public class PolicyParams implements IReqParam{
    private String groups;
    private String mSP;
    private String ids;
    public PolicyParams(String groups,String SP,String ids){
        this.groups = groups;
        this.mSP = SP;
        this.ids = ids;
    }
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        int version = SdkUtils.getAppVerCode(ContextUtils.application);
        params.put("aid", SdkUtils.getAppKey());
        params.put("v", version);
        params.put("sv", ContextUtils.mVersionCode);
        params.put("c", SdkUtils.getCountry(ContextUtils.application));
        params.put("android_id", SdkUtils.getAndroidId(ContextUtils.application));

        String utm_source = "";
        try {
            String value = PrefUtils.getCommonSP(ContextUtils.application).getString(
                    "sp_key_install_utm_source", "");
            if (!TextUtils.isEmpty(value)){
                // The stored install source holds fields joined by "####"; only the first goes
                // into chn. Any failure leaves chn empty.
                String[] tmps = value.split("####");
                utm_source = Tools.changeString( tmps[0]);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        params.put("chn", utm_source);
        params.put("e", ServerConstant.getServer());
        long installTime = PrefUtils.getCommonSP(ContextUtils.application).getLong("sp_key_install_time", 0);
        long between = installTime>0?System.currentTimeMillis() - installTime :0;
        // Days since install, rounded up. For example, 25 hours gives 1 + 1 = 2, exactly 48 hours
        // gives 2, and no recorded install time gives 0.
        int days = (int) (between / (24 * 60 * 60 * 1000))+((between % (24 * 60 * 60 * 1000)) > 0 ? 1 : 0);
        params.put("d", days);
        params.put("uv", SdkUtils.isVpnUsed() ? 1 : 0);
        // Read from the preference file named by the constructor's SP argument, and 0 when absent.
        params.put("ft",PrefUtils.getSP(mSP, ContextUtils.application).getLong("first_get_policy",0));
        params.put("audience",groups);
        params.put("ids",ids);
        return params;
    }
}
