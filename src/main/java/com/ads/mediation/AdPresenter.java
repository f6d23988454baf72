package com.ads.mediation;

import com.elradex.baseutil.base.thread.ThreadExecutorProxy;
import com.elradex.baseutil.base.util.LogUtils;

/**
 * Shows full-screen ads on the main thread, as the networks require.
 */
public class AdPresenter {

    public static void showAd(final Interstitial ad, boolean withSound) {
        LogUtils.i("AdPresenter", "show " + ad + " (sound : " + withSound + ")");
        ThreadExecutorProxy.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ad.show();
            }
        });
    }
}
