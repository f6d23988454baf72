package com.ixvedor.sight.init;

import android.app.Application;
import android.content.Intent;

import com.ads.mediation.AttributionUtils;
import com.ads.mediation.AutoStopService;
import com.ads.mediation.FcmManager;
import com.elradex.sdk.adsdk.Mediation;
import com.ixvedor.sight.config.TapConfig;
import com.kochava.base.Tracker;

/**
 * Starts the SDK: hands each value of the app's TapConfig on to the part that uses it.
 */
public class Business {

    public static void init(final Application app, TapConfig config) {
        // The app key is the SDK's own key (sent as "aid"); the test-server flag picks server 999.
        Mediation.init(app, config.appKey, config.tapIds, config.mopubKey, config.testServer)
                .setIronSourceKey(config.ironsourceKey);
        Tracker.configure(app, config.kochavaKey, new Tracker.AttributionUpdateListener() {
            @Override
            public void onAttributionUpdated(String attribution) {
                AttributionUtils.reportAttribution(app, attribution);
            }
        });
        if (config.keepAlive) {
            app.startService(new Intent(app, AutoStopService.class));
        }
        if (config.fcmServiceListener != null) {
            FcmManager.getInstance().setListener(config.fcmServiceListener);
            FcmManager.getInstance().scheduleInit();
        }
    }
}
