/*
 * Supplies the query parameters for a placement request: the placement's tap id and the app key
 * from SdkUtils.
 */
package com.ads.mediation;

import android.content.Context;

import com.elradex.baseutil.base.http.IReqParam;
import com.elradex.baseutil.base.util.SdkUtils;

import java.util.HashMap;
import java.util.Map;

public class PlacementParamsProvider implements IReqParam {
    private Context context;
    private AdPlacement placement;
    public PlacementParamsProvider(Context context, AdPlacement placement) {
        this.context = context;
        this.placement = placement;
    }
    @Override
    public Map<String, Object> getParams() {
        // placement must be non-null; AdPlacementLoader builds this provider only after it has
        // checked that.
        Map<String, Object> params = new HashMap<>();
        params.put("tap_id", placement.getTapId());
        params.put("aid",SdkUtils.getAppKey());
        return params;
    }

}
