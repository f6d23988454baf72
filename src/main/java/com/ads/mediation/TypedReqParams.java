/*
 * Builds the basic query parameters for a request: package, app version, the fixed SDK version 55,
 * country and Android id, plus the type given at construction.
 */
package com.ads.mediation;

import android.content.Context;

import com.elradex.baseutil.base.http.IReqParam;
import com.elradex.baseutil.base.util.SdkUtils;

import java.util.HashMap;
import java.util.Map;

public class TypedReqParams implements IReqParam {

    private Context context;
    private int type;

    public TypedReqParams(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        int verCode = SdkUtils.getAppVerCode(context);
        params.put("pkg", SdkUtils.getPackageName(context));
        params.put("v", verCode);
        params.put("sv", 55);
        params.put("c", SdkUtils.getCountry(context));
        params.put("android_id", SdkUtils.getAndroidId(context));
        // Type is sent only when it is positive; 0 or a negative value leaves the key out.
        if (type > 0) {
            params.put("type", type);
        }
        return params;
    }

}
