/*
 * Defines the contract between the mediation layer and the code for each ad network. An adapter
 * subclass is looked up by a placement's source name, given an event listener, then asked to load.
 * loadAd picks the load method from the placement's group id. Loaded ads surface as AdProvider
 * objects through AdEventListener callbacks, and banner or native ads hand over their view through
 * AdViewHolder.
 */
package com.ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ads.mediation.AdConstants.AdTiming;
import com.elradex.baseutil.base.util.LogUtils;

public interface AdApi {

    /**
     * Single callback for when an initialization step finishes.
     */
    interface InitListener {
        void onInited();
    }

    interface AdEventListener {
        void onAdLoaded(AdProvider ad);

        void onAdClicked(AdProvider ad);

        void onError(AdProvider ad, String error);

        void onLoggingImpression(AdProvider ad);

        void onAdClose(AdProvider ad);

        void onRewardVideoComplete(AdProvider ad);
    }

    interface AdViewHolder {
        View getView();

        void destroy();
    }

    /**
     * One ad instance from a network: its load, readiness and show state, its last error, and the
     * placement config it came from.
     */
    interface AdProvider {
        boolean isReady();

        void load(PlacementInfo config, AdEventListener listener);

        boolean isRewarded();

        boolean requestAd();

        boolean isFromCache();

        boolean isLoading();

        boolean isValid();

        boolean isFailed();

        void show(boolean muted);

        void setFromCache(boolean fromCache);

        String getLastError();

        String getAdType();

        Object getRawAd();

        PlacementInfo getConfig();

        boolean isShowing();

        AdViewHolder getViewHolder();
    }

    abstract class AdAdapter {
        /**
         * Maps the source name to a fully qualified class name and creates that class by
         * reflection, so an adapter module only has to be on the classpath. An unknown source
         * leaves the name empty, Class.forName then throws, and the catch returns null. A missing
         * class, a failing no-arg constructor or a null source (the string switch throws) also
         * return null, so callers must check for null. For example "admob" yields an AdMobAdapter
         * instance.
         */
        public static AdAdapter getAdapter(PlacementInfo ad) {
            String source = ad.getSource();
            AdAdapter adapter = null;
            try {
                String adapterName = "";
                switch (source) {
                    case "facebook":
                        adapterName = "com.elradex.sdk.fb.FBAdapter";
                        break;
                    case "admob":
                        adapterName = "com.elradex.sdk.admod.AdMobAdapter";
                        break;
                    case "googleadx":
                        adapterName = "com.elradex.sdk.adx.AdxAdapter";
                        break;
                    case "mopub":
                        adapterName = "com.elradex.sdk.mopub.MopubAdapter";
                        break;
                    case "ironsource":
                        adapterName = "com.elradex.sdk.ironsource.IronSourceAdapter";
                        break;
                    default:
                        break;
                }
                Class<?> instance = Class.forName(adapterName);
                adapter = (AdAdapter) instance.newInstance();
            } catch (Exception e) {
                LogUtils.w(e);
            }
            return adapter;
        }

        public abstract void setAdListener(AdEventListener listener);

        public abstract boolean loadInterstitialAd(PlacementInfo ad);

        public abstract boolean loadBannerAd(PlacementInfo ad);

        public abstract boolean loadNativeAd(PlacementInfo ad);

        public abstract boolean loadVideoAd(PlacementInfo ad);

        public abstract void init(Context context, Bundle flagParams);

        /**
         * Routes on the group id, so "reward_video" calls loadVideoAd and "native" calls
         * loadNativeAd, and returns that method's result. An unknown group is logged and returns
         * false. A null group id throws NullPointerException from the switch, and nothing here
         * catches it.
         */
        public boolean loadAd(PlacementInfo ad) {
            boolean result = false;
            switch (ad.getGroupId()) {
                case "interstitial":
                    result = loadInterstitialAd(ad);
                    break;
                case "reward_video":
                    result = loadVideoAd(ad);
                    break;
                case "native":
                    result = loadNativeAd(ad);
                    break;
                case "banner":
                    result = loadBannerAd(ad);
                    break;
                default:
                    LogUtils.w("loadAd", "unknown type : " + ad.getGroupId());
            }
            return result;
        }
    }

}
