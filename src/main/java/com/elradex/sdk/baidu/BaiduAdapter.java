/*
 * Connects the DU ad SDK to the ii.c adapter for interstitial, banner and native ads. Each load
 * call reuses an object found through id.a(config), or builds one and registers it under
 * config.d(), then returns that object's c() result. Set the listener before loading, because each
 * load call passes on the one held at that moment.
 */
package com.elradex.sdk.baidu;

import android.content.Context;
import android.os.Bundle;

import com.x.y.hz;
import com.x.y.ia;
import com.x.y.ib;
import com.x.y.id;
import com.x.y.ii;
import com.x.y.ip;

public class BaiduAdapter extends ii.c {

    /**
     * Stays null until setAdListener runs, and load calls pass it on as is.
     */
    private ii.b_2 listener;

    public BaiduAdapter() throws ClassNotFoundException {
        // Throws if the DU ad SDK is not on the classpath
        Class.forName("com.duapps.ad.base.DuAdNetwork");
    }

    @Override
    public void init(Context context, Bundle extras) {

    }

    @Override
    public boolean loadInterstitialAd(final ip config) {
        ii.a adListener = id.a(config);
        // On the first load for this config, a new object is created and stored under config.d()
        // so that later loads reuse it.
        if (adListener == null) {
            adListener = new ia(config, listener);
            id.a(config.d(), adListener);
        } else {
            // An object that is reused gets the current config and listener, so a listener set
            // since the last load takes effect.
            adListener.a(config, listener);
        }
        return adListener.c();
    }
    
    @Override
    public boolean loadBannerAd(ip config) {

        ii.a adListener = id.a(config);
        if (adListener == null) {
            adListener = new hz(config, listener);
            id.a(config.d(), adListener);
        } else {
            adListener.a(config, listener);
        }
        return adListener.c();
    }

    @Override
    public boolean loadNativeAd(final ip config) {

        ii.a adListener = id.a(config);
        if (adListener == null) {
            adListener = new ib(config, listener);
            id.a(config.d(), adListener);
        } else {
            adListener.a(config, listener);
        }
        return adListener.c();
    }

    @Override
    public void setAdListener(ii.b_2 adListener) {
        listener = adListener;
    }

    @Override
    public boolean loadVideoAd(final ip config) {
        // This adapter offers no video ads and always returns false.
        return false;
    }
}
