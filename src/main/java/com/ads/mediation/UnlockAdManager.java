/*
 * Static controller for the unlock-scene ad. It keeps one pending ad request, that request's cache
 * key and the frequency limiter in static fields shared by all callers. init or setup must run
 * first. preload then subscribes to strategy config for this app, applies that config to the
 * limiter and flags, and loads an ad into AdCache when every condition passes. When the load
 * finishes on an unlocked screen, or later when the tracker calls show, the cached ad is displayed
 * once, and the impression callback removes it from the cache.
 */
package com.ads.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.ixvedor.sight.R;
import com.ixvedor.sight.adrequest.ADisplay;
import com.ixvedor.sight.all.NativeAd;
import com.ixvedor.sight.all.iinterface.Ad;
import com.ixvedor.sight.all.iinterface.AdListener;
import com.ixvedor.sight.sr.SBR;

/**
 * 应用解锁屏幕广告
 */
public class UnlockAdManager {
    /**
     * Cleared by setup and set when preload starts a load; show and hasCachedAd look up the ad by
     * this key.
     */
    private static String cacheKey;
    private static String currentTapId;
    private static AdFrequencyLimiter loader;
    private static boolean initialized = false;
    private static boolean enabled = true;
    private static int triggerAction = 1;
    private static String sceneKey;
    /**
     * Works as a one-time permit: preload and the tracker set it true, and show clears it before
     * displaying, so a second show call does nothing until the flag is set again.
     */
    public static boolean showing = true;
    /**
     * Reused across config events and rebuilt only when none exists or when the tap id or SDK type
     * changes, so its listener and load state carry over between events.
     */
    private static AdCache.AdRequest2 pendingPlacement;
    private static String sdkType = "AdSDK";
    public static void init(final String tapId) {
        setup(tapId, AdFrequencyLimiter.createStandard(AppConfig.instance.getDefaultIntervalMs(), true));
    }
    /**
     * Resets cacheKey and pendingPlacement, so a previously cached ad can no longer be reached
     * through show or hasCachedAd.
     */
    public static void setup(String tapId, AdFrequencyLimiter limiter) {
        loader = limiter;
        sceneKey = tapId;
        currentTapId = sceneKey;
        initialized = true;
        cacheKey = null;
        pendingPlacement = null;
    }

    /**
     * Checks enabled, initialized, a non-empty cache key, a cached ad and the permit flag, in that
     * order; only then does it consume the permit and display the ad.
     */
    public static void show(final Context context) {
        if (!enabled) {
            DebugLog.log("应用解锁屏幕广告关闭，不展示广告");
            return;
        }
        if(!initialized){
            DebugLog.log("应用解锁屏幕广告没初始化，不展示广告");
            return;
        }
        if(TextUtils.isEmpty(cacheKey)){
            DebugLog.log("应用解锁屏幕广告缓存key为空，不展示广告");
            return;
        }
        if (!AdCache.getInstance().isCached(cacheKey)) {
            DebugLog.log("应用解锁屏幕广告没有缓存，不展示广告");
            return;
        }
        if (!showing) {
            DebugLog.log("应用解锁屏幕广告正在展示，不展示广告");
            return;
        }
        showing = false;
        Object ad = AdCache.getInstance().getAd(cacheKey);
        // A NativeAd that wraps the particular native wrapper type checked here is shown in the
        // native style layout; any other cached ad opens the interstitial activity.
        if(ad != null && ad instanceof NativeAd && ((NativeAd) ad).getAdObject() instanceof FacebookNativeAdWrapper) {
            new ADisplay.Builder(context, NativeAdDisplayStyle.class)
                    .setFromCache(true)
                    .setCacheKey(cacheKey)
                    .setLayout(R.layout.commercialize_ad_style_5)
                    .setTriggerAction(triggerAction)
                    .setScene("unlock_scene_ad")
                    .show(ad,"unlock_scene_ad");
        }else {
            new ADisplay.Builder(context, InterstitialAdActivity.class)
                    .setFromCache(true)
                    .setCacheKey(cacheKey)
                    .setLayout(R.layout.commercialize_ad_style_2)
                    .setTriggerAction(triggerAction)
                    .setScene("unlock_scene_ad")
                    .show(ad,"unlock_scene_ad");
        }
        // Clearing the request makes the next config event build a new one with a fresh listener.
        pendingPlacement = null;
    }

    public static void preload(final Context context) {
        showing = true;
        // Subscribed with this app's id. The listener may run more than once, and each run
        // reapplies the config.
        ConfigDispatcher.getInstance().subscribe(new ConfigDispatcher.EventListener() {
            @Override
            public <TConfig extends ConfigGroup.BaseConfig> void onEvent(TConfig config) {
                if (config == null) {
                    return;
                }
                final Context appContext = context.getApplicationContext();

                boolean triggered;
                // Starts from the tap id set by setup or by the last config, so a strategy without
                // a tap_id keeps that id.
                String adId = currentTapId;
                AdFrequencyLimiter server = loader;

                AdStrategy.AdStrategyConfig localConfig = (AdStrategy.AdStrategyConfig) config;

                long interval = 60 * 60 * 1000L;
                int maxCount;

                if (localConfig != null) {
                    localConfig.setAppId(AppConfig.instance.getAppId());
                    adId = localConfig.getTapIdOrDefault(adId);
                    String curSdkType = localConfig.getSdkType();
                    // triggered marks a change of tap id or SDK type, which forces a new request
                    // below.
                    triggered = !TextUtils.equals(adId, currentTapId) ||
                                !TextUtils.equals(curSdkType, sdkType);
                    if (triggered) {
                        currentTapId = adId;
                        sdkType = curSdkType;
                    }
                    enabled = localConfig.isAdEnabled();

                    interval = localConfig.getAdIntervalMillis();
                    triggerAction = localConfig.getTriggerAction();
                    maxCount = localConfig.getAdMax();
                } else {
                    maxCount = 3;
                    triggered = false;
                }

                // ad_interval minutes become the retry delay, for example 30 becomes 1,800,000 ms,
                // and ad_max caps shows within a 24-hour window of 86,400,000 ms.
                server.setRetryDelay(interval);
                server.setWindowLimit(maxCount, 24 * 3600 * 1000L);
                server.setPaused(false);

                // Excluded users stop here, after the limiter has already been reconfigured.
                if(!UserFilter.isAllowed(localConfig.getExcludes())){
                    DebugLog.log("解锁全屏广告屏蔽用户，不去加载广告");
                    return;
                }
                if (!enabled) {
                    DebugLog.log("解锁全屏广告关闭，不去加载广告");
                    return;
                }

                if (!initialized) {
                    return;
                }

                if(TextUtils.isEmpty(adId)){
                    DebugLog.log("解锁全屏广告tapId为空，不去加载广告");
                    return;
                }
                if (pendingPlacement == null || triggered) {
                    pendingPlacement = AdCache.getInstance().newRequest();
                    pendingPlacement.setTimestamp(AppConfig.instance.getAppId());
                    pendingPlacement.setListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, String errorMessage) {
                            server.recordAttempt();
                        }
                        @Override
                        public void onAdLoaded(Ad ad) {
                            // A loaded ad is shown at once only when the screen is unlocked;
                            // otherwise it waits in the cache for the tracker's onScreenUnlocked.
                            server.recordShown();
                            if (!SBR.isScreenLocked(AppContext.getContext())) {
                                show(appContext);
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // The listener reads the static cacheKey at call time, so it always
                            // targets the key of the most recent load.
                            AdCache.getInstance().removeCachedAd(cacheKey);
                        }

                        @Override
                        public void onAdClose(Ad ad) {

                        }
                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Reports the impression before the ad is removed, because the report
                            // looks up the ad by cacheKey.
                            ADisplay.reportImpression(AdCache.getInstance().getAd(cacheKey),appContext,"unlock_scene_ad");
                            AdCache.getInstance().removeCachedAd(cacheKey);
                            AdFlags.showing = AdModeConfig.mode == 3;
                        }
                    });

                }
                // Checked after the request exists but before anything loads, so a limited run
                // leaves the previous cached ad and key in place.
                if (!server.canShow(localConfig, appContext, "unlock_scene_ad")) {
                    DebugLog.log("解锁全屏广告条件不满足，不去加载广告");
                    return;
                }
                if(AdCache.getInstance().isCached(pendingPlacement.getCacheKey())){
                    DebugLog.log("解锁全屏广告 缓存中有广告，不去加载");
                    return;
                }
                // Skips loading while the request is in state 1, which the log reports as a load
                // already in progress.
                if(pendingPlacement.getState() == 1){
                    DebugLog.log("解锁全屏广告正在加载广告，不去加载");
                    return;
                }
                pendingPlacement.setPlacementId(adId);
                pendingPlacement.setStrategyConfig(localConfig);
                // The key is derived only after the tap id and config are set on the request, and
                // it is stored so that show and hasCachedAd can find this load's ad.
                cacheKey = pendingPlacement.generateCacheKey();
                AdCache.getInstance().loadAd(appContext, pendingPlacement);
            }
        }, new int[]{AppConfig.instance.getAppId()});
    }

    public static boolean hasCachedAd(){
        // Looks up the ad of the most recent load by the current cacheKey.
        return AdCache.getInstance().isCached(cacheKey);
    }
}
