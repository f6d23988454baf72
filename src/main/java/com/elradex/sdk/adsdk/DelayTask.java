package com.elradex.sdk.adsdk;

import android.text.TextUtils;

import com.elradex.baseutil.base.util.LogUtils;
import com.ads.mediation.AdApi;

public class DelayTask {
    private AdApi.AdEventListener mAdListener;
    private String mTapId;
    private boolean mUseDefault;

    public  DelayTask(String tapId, AdApi.AdEventListener adListener, boolean isUseDefaultIfUnavailable){
        mTapId = tapId;
        mAdListener = adListener;
        mUseDefault = isUseDefaultIfUnavailable;
    }

    /**
     * Replays a queued request with its own default flag. An empty tapId or a null listener drops it
     * without a callback.
     */
    public void start(){
        LogUtils.i("task(tapId : "+mTapId+") restart.");
        if(!TextUtils.isEmpty(mTapId) && null!=mAdListener){
            AdHelperProxy.loadAd(mTapId,mAdListener,mUseDefault);
        }
    }
}
