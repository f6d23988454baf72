/*
 * Keeps one default interstitial and one default rewarded video loaded. loadInterstitial and
 * loadRewardVideo check for an activity, a ready ad and a load in progress. They then pass the
 * first ad source of the matching mediation group to requestInterstitial or requestRewardVideo.
 * Those methods create the adapter and attach a listener that sends analytics events and retries
 * failures with a growing delay. The listener also schedules a refresh 30 minutes after a fill,
 * and forwards click, impression, close and completion events on the main thread to the listener
 * the group holds under DEFAULT_KEY.
 */
package com.ads.mediation;

import android.os.Handler;

import com.elradex.baseutil.base.database.StatisticsData;
import com.elradex.baseutil.base.thread.ThreadExecutorProxy;
import com.elradex.baseutil.base.util.LogUtils;

public class DefaultAdLoader {
    /**
     * Key used to look up the group's external listener when events are forwarded.
     */
    public static String DEFAULT_KEY = "";

    private static DefaultAdLoader instance;
    /**
     * A no-arg Handler binds to the looper of the thread that builds this object, so the first
     * getInstance call must run on a thread with a looper. This one holds the pending retry after
     * a failed interstitial load.
     */
    private Handler interstitialHandler = new Handler();
    /**
     * Holds the pending retry after a failed reward video load; it is cleared before each new load
     * and on every fill.
     */
    private Handler videoHandler = new Handler();
    /**
     * Counts attempts since the last fill and starts at 1 so that the first retry has no delay;
     * one counter serves every interstitial request.
     */
    private int interstitialRetries = 1;
    private int videoRetries = 1;

    /**
     * Creates the single instance lazily, checking again inside the class lock so that two
     * concurrent first calls build only one object.
     */
    public static DefaultAdLoader getInstance() {
        if (instance == null) {
            synchronized (DefaultAdLoader.class) {
                if (instance == null) {
                    instance = new DefaultAdLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Starts both default loads; each one returns early on its own when there is nothing to do.
     */
    public void loadAll() {
        loadInterstitial();
        loadRewardVideo();
    }

    public void loadInterstitial() {
        // Without an activity nothing loads and no retry is scheduled, so loading only resumes
        // when a caller invokes this again.
        if (AdContextProvider.getActivity() == null) {
            LogUtils.i("DefaultInterstitialAd", "load fail( activity == null)");
            return;
        }
        try {
            // A ready ad or a load in progress means no new request, which keeps refreshes and
            // retries from stacking requests on top of each other.
            AdApi.AdProvider ad = AdContextProvider.getReadyAd("default_interstitial");
            if (ad != null) {
                return;
            }
            if (AdContextProvider.isLoadingAny("default_interstitial")) {
                return;
            }
            // Pending retries are cleared before a fresh request so that an older retry cannot
            // fire a second load.
            interstitialHandler.removeCallbacksAndMessages(null);
            MediationGroup item = StrategyLoader.getInstance().getMediationItem("default_interstitial");
            if (item != null) {
                // Only the source at index 0 of the group is requested here.
                requestInterstitial(AdContextProvider.getAdAt(0, item.getAdSources()));
            }
        } catch (Throwable e) {
            // Any throwable from the lookups is logged and swallowed, and no retry is scheduled.
            LogUtils.w(e);
        }
    }

    /**
     * Same steps as loadInterstitial, using the "default_reward_video" group with its own handler
     * and counter.
     */
    public void loadRewardVideo() {
        if (AdContextProvider.getActivity() == null) {
            LogUtils.i("DefaultRewardAd", "load fail( activity == null)");
            return;
        }
        try {
            AdApi.AdProvider ad = AdContextProvider.getReadyAd("default_reward_video");
            if (ad != null) {
                LogUtils.i("DefaultRewardAd", "load fail( already loading )");
                return;
            }

            if (AdContextProvider.isLoadingAny("default_reward_video")) {
                LogUtils.i("DefaultRewardAd", "load fail( already loading )");
                return;
            }

            videoHandler.removeCallbacksAndMessages(null);
            MediationGroup item = StrategyLoader.getInstance().getMediationItem("default_reward_video");
            if (item != null) {
                requestRewardVideo(AdContextProvider.getAdAt(0, item.getAdSources()));
            }
        } catch (Throwable e) {
            LogUtils.w(e);
        }
    }

    public void requestInterstitial(final PlacementInfo ad) {
        // A null placement or an adapter that cannot be created ends the request quietly, with no
        // analytics events and no retry.
        if (ad == null) {
            return;
        }

        LogUtils.i("DefaultInterstitialAd", "start load!");

        AdApi.AdAdapter manager = AdApi.AdAdapter.getAdapter(ad);
        if (manager == null) return;

        // The listener is attached before loading so that callbacks from a load that completes at
        // once are not lost.
        manager.setAdListener(new AdApi.AdEventListener() {
            @Override
            public void onAdLoaded(final AdApi.AdProvider provider) {
                // A fill resets the counter, so the next run of failures starts again at zero
                // delay.
                interstitialRetries = 1;
                LogUtils.i("DefaultInterstitialAd", " onAdLoaded");

                interstitialHandler.removeCallbacksAndMessages(null);

                //自有平台打点
                SelfAnalytics.sendEvent(new StatisticsData("mediation_group",
                        "fill", ad.getPlanId(), ad.getConfigId(), "", ""));

                SelfAnalytics.sendEvent(new StatisticsData("ad_source",
                        "fill", ad.getPlanId(), ad.getConfigId(), ad.getSource(), ad.getPlacementId()));

                // The timer belongs to the plan. A fill cancels any earlier refresh and schedules
                // a new one after 30 × 60 × 1000 = 1,800,000 ms. When it fires, loadInterstitial
                // returns at once if getReadyAd still finds an ad.
                Handler timer = AdContextProvider.getTimer(ad.getPlanId());
                if (timer != null) {
                    timer.removeCallbacksAndMessages(null);
                    final long start = System.currentTimeMillis();
                    timer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.i("DefaultInterstitialAd",
                                    "retry(" + (System.currentTimeMillis() - start) / 1000 + ")!");
                            loadInterstitial();
                        }
                    }, 30 * 60 * 1000);
                }
            }

            @Override
            public void onAdClicked(final AdApi.AdProvider provider) {
                LogUtils.i("DefaultInterstitialAd", " onAdClicked");

                SelfAnalytics.sendEvent(new StatisticsData("mediation_group",
                        "click", ad.getPlanId(), ad.getConfigId(), "", ""));

                SelfAnalytics.sendEvent(new StatisticsData("ad_source",
                        "click", ad.getPlanId(), ad.getConfigId(), ad.getSource(), ad.getPlacementId()));

                // Analytics are sent on the callback's thread, while the external listener is
                // called on the main thread and skipped when absent.
                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdApi.AdEventListener listener = AdContextProvider.getGroup("default_interstitial").getListener(DEFAULT_KEY);
                        if (listener != null) listener.onAdClicked(provider);
                    }
                });
            }

            @Override
            public void onError(AdApi.AdProvider provider, String error) {
                LogUtils.i("DefaultInterstitialAd", " onError : " + error);

                interstitialHandler.removeCallbacksAndMessages(null);
                // The retry delay is 30 s × (retries − 1), after which the counter rises. The
                // first failure retries after 0 ms, the second after 30,000 ms and the tenth after
                // 270,000 ms. After that the counter is 11, and further failures schedule nothing
                // until a fill resets it.
                if (interstitialRetries <= 10) {
                    interstitialHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadInterstitial();
                        }
                    }, 30 * 1000 * (interstitialRetries - 1));
                    ++interstitialRetries;
                }
            }

            @Override
            public void onLoggingImpression(final AdApi.AdProvider provider) {
                LogUtils.i("DefaultInterstitialAd", " onLoggingImpression");

                SelfAnalytics.sendEvent(new StatisticsData("mediation_group",
                        "impression", ad.getPlanId(), ad.getConfigId(), "", ""));

                SelfAnalytics.sendEvent(new StatisticsData("ad_source",
                        "impression", ad.getPlanId(), ad.getConfigId(), ad.getSource(), ad.getPlacementId()));

                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdApi.AdEventListener listener = AdContextProvider.getGroup("default_interstitial").getListener(DEFAULT_KEY);
                        if (listener != null) listener.onLoggingImpression(provider);
                    }
                });
            }

            @Override
            public void onAdClose(final AdApi.AdProvider provider) {
                // The reload starts first, so a replacement request goes out as soon as the shown
                // ad closes.
                loadInterstitial();
                LogUtils.i("DefaultInterstitialAd", " onAdClose");

                // Closing cancels the pending 30-minute refresh. The close is forwarded, with a
                // delay argument of 50, only when the plan has a timer; with no timer the external
                // listener never hears of the close.
                Handler timer = AdContextProvider.getTimer(ad.getPlanId());
                if (timer != null) {
                    timer.removeCallbacksAndMessages(null);

                    ThreadExecutorProxy.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AdApi.AdEventListener listener = AdContextProvider.getGroup("default_interstitial").getListener(DEFAULT_KEY);
                            if (listener != null) listener.onAdClose(provider);
                        }
                    }, 50);
                }
            }

            @Override
            public void onRewardVideoComplete(AdApi.AdProvider provider) {
                // This listener only logs completion and forwards nothing.
                LogUtils.i("DefaultInterstitialAd", " onRewardVideoComplete");
            }
        });

        // The load result is ignored, and the request events go out after the call whether or not
        // the adapter accepted it.
        manager.loadInterstitialAd(ad);

        SelfAnalytics.sendEvent(new StatisticsData("mediation_group", "request", ad.getPlanId(), ad.getConfigId(), "", ""));
        SelfAnalytics.sendEvent(new StatisticsData("ad_source",
                "request", ad.getPlanId(), ad.getConfigId(), ad.getSource(), ad.getPlacementId()));
    }

    /**
     * Follows requestInterstitial for reward videos; the differences are the refresh target and
     * the handling of completion.
     */
    public void requestRewardVideo(final PlacementInfo ad) {
        if (ad == null) {
            return;
        }

        LogUtils.i("DefaultVideoAd", "start load!");

        AdApi.AdAdapter manager = AdApi.AdAdapter.getAdapter(ad);
        if (manager == null) {
            LogUtils.i("DefaultVideoAd", "can not find adapter");
            return;
        }

        manager.setAdListener(new AdApi.AdEventListener() {
            @Override
            public void onAdLoaded(final AdApi.AdProvider provider) {
                videoRetries = 1;

                LogUtils.i("DefaultVideoAd", " onAdLoaded");

                videoHandler.removeCallbacksAndMessages(null);

                SelfAnalytics.sendEvent(new StatisticsData("mediation_group",
                        "fill", ad.getPlanId(), ad.getConfigId(), "", ""));
                SelfAnalytics.sendEvent(new StatisticsData("ad_source",
                        "fill", ad.getPlanId(), ad.getConfigId(), ad.getSource(), ad.getPlacementId()));

                Handler timer = AdContextProvider.getTimer(ad.getPlanId());
                if (timer != null) {
                    timer.removeCallbacksAndMessages(null);
                    // Here the refresh calls requestRewardVideo with the same placement, so it
                    // skips the activity, ready and loading checks in loadRewardVideo.
                    timer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestRewardVideo(ad);
                        }
                    }, 30 * 60 * 1000);
                }
            }

            @Override
            public void onAdClicked(final AdApi.AdProvider provider) {
                LogUtils.i("DefaultVideoAd", " onAdClicked");

                SelfAnalytics.sendEvent(new StatisticsData("mediation_group",
                        "click", ad.getPlanId(), ad.getConfigId(), "", ""));
                SelfAnalytics.sendEvent(new StatisticsData("ad_source",
                        "click", ad.getPlanId(), ad.getConfigId(), ad.getSource(), ad.getPlacementId()));

                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdApi.AdEventListener listener = AdContextProvider.getGroup("default_reward_video").getListener(DEFAULT_KEY);
                        if (listener != null) listener.onAdClicked(provider);
                    }
                });
            }

            @Override
            public void onError(AdApi.AdProvider provider, String error) {
                LogUtils.i("DefaultVideoAd", this + " onError : " + error);

                videoHandler.removeCallbacksAndMessages(null);
                // Same delay schedule as interstitials, counted in videoRetries: 0, 30, … 270
                // seconds for attempts 1 to 10.
                if (videoRetries <= 10) {
                    videoHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRewardVideo();
                        }
                    }, 30 * 1000 * (videoRetries - 1));
                    ++videoRetries;
                }
            }

            @Override
            public void onLoggingImpression(final AdApi.AdProvider provider) {
                LogUtils.i("DefaultVideoAd", " onLoggingImpression");

                SelfAnalytics.sendEvent(new StatisticsData("mediation_group", "impression", ad.getPlanId(), ad.getConfigId(), "", ""));
                SelfAnalytics.sendEvent(new StatisticsData("ad_source",
                        "impression", ad.getPlanId(), ad.getConfigId(), ad.getSource(), ad.getPlacementId()));

                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdApi.AdEventListener listener = AdContextProvider.getGroup("default_reward_video").getListener(DEFAULT_KEY);
                        if (listener != null) listener.onLoggingImpression(provider);
                    }
                });
            }

            @Override
            public void onAdClose(final AdApi.AdProvider provider) {
                loadRewardVideo();
                LogUtils.i("DefaultVideoAd", " onAdClose");

                Handler timer = AdContextProvider.getTimer(ad.getPlanId());
                if (timer != null) {
                    timer.removeCallbacksAndMessages(null);

                    ThreadExecutorProxy.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AdApi.AdEventListener listener = AdContextProvider.getGroup("default_reward_video").getListener(DEFAULT_KEY);
                            if (listener != null) listener.onAdClose(provider);
                        }
                    }, 50);
                }
            }

            @Override
            public void onRewardVideoComplete(final AdApi.AdProvider provider) {
                LogUtils.i("DefaultVideoAd", " onRewardVideoComplete");

                // Completion is recorded as a "complete" event and then forwarded to the group's
                // listener on the main thread.
                SelfAnalytics.sendEvent(new StatisticsData("mediation_group", "complete", ad.getPlanId(), ad.getConfigId(), "", ""));
                SelfAnalytics.sendEvent(new StatisticsData("ad_source",
                        "complete", ad.getPlanId(), ad.getConfigId(), ad.getSource(), ad.getPlacementId()));

                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdApi.AdEventListener listener = AdContextProvider.getGroup("default_reward_video").getListener(DEFAULT_KEY);
                        if (listener != null) listener.onRewardVideoComplete(provider);
                    }
                });
            }
        });

        manager.loadVideoAd(ad);

        SelfAnalytics.sendEvent(new StatisticsData("mediation_group", "request", ad.getPlanId(), ad.getConfigId(), "", ""));
        SelfAnalytics.sendEvent(new StatisticsData("ad_source", "request", ad.getPlanId(), ad.getConfigId(), ad.getSource(), ad.getPlacementId()));
    }
}
