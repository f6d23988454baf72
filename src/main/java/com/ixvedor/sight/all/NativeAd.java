/*
 * Loads and tears down ads for one placement. It first fetches that placement's JSON
 * configuration, then hands the ad unit ids in it to the Facebook, AdMob or ironSource SDK. Each
 * load method runs on TaskRunner.execute, calls notifyLoadStart, and builds an AdPlacement whose
 * AdCallback receives either the configuration or an AdError2; AdPlacementLoader then starts the
 * fetch. SDK events become the inherited onAdLoaded, onAdError, onAdClicked, onAdImpression,
 * onAdClose and notifyVideoReward calls, and some also send SelfAnalytics statistics. The loaded
 * SDK object or its wrapper is kept in the shared adObject field, which getAdObject returns and
 * destroy releases; each fetched configuration replaces unitId and each successful load replaces
 * adObject.
 */
package com.ixvedor.sight.all;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ixvedor.sight.all.ad.iinterface.INativeAd;
import com.ixvedor.sight.all.iinterface.IVideoListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.elradex.baseutil.base.database.StatisticsData;
import com.ads.mediation.BaseAd;
import com.ads.mediation.BannerAdapter;
import com.ads.mediation.AdMobNoDestroyNativeAdWrapper;
import com.ads.mediation.FacebookInterstitialAdWrapper;
import com.ads.mediation.AdMobInterstitialAdWrapper;
import com.ads.mediation.IronSourceInterstitialAdWrapper;
import com.ads.mediation.AdMobRewardedVideoAdWrapper;
import com.ads.mediation.AdPlacement;
import com.ads.mediation.AdPlacementLoader;
import com.ads.mediation.AdUtils;
import com.ads.mediation.StringUtils;
import com.ads.mediation.TaskRunner;
import com.ads.mediation.AppLogger;
import com.ads.mediation.AdError2;
import com.ads.mediation.AdCallback;
import com.ads.mediation.SelfAnalytics;

import org.json.JSONObject;

public class NativeAd extends BaseAd {
    /**
     * While false, an AdMob interstitial or banner that fails to load reports through onAdError;
     * when true, the failure calls loadNativeAd instead, which fetches the configuration again and
     * tries a native ad.
     */
    private boolean fallbackToNative = false;
    /**
     * Holds ironsource_id from the latest interstitial configuration; in the interstitial path it
     * decides the ironSource branch and tags its analytics.
     */
    private String ironSourceId = "";
    /**
     * Holds fb_id from the latest interstitial configuration; loadNativeAd reads fb_id into a
     * local variable and leaves this field untouched.
     */
    private String facebookId = "";

    /**
     * The context and placement id go to BaseAd; every load method reads them back as context and
     * placementId.
     */
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Picks one network per configuration in fixed priority: Facebook when fb_id is non-empty,
     * else AdMob when admob_id is non-empty, else ironSource. For example, a configuration with
     * both admob_id "a" and fb_id "f" loads only the Facebook interstitial, although unitId still
     * becomes "a".
     */
    @Override
    public void loadInterstitialAd() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The start is signalled before the configuration fetch begins, so it comes ahead
                // of any load result or error from this call.
                notifyLoadStart();
                AdPlacement adPlacement = new AdPlacement(new AdCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        AppLogger.info(json.toString());
                        // All three ids are assigned on every successful fetch, so ids from an
                        // earlier configuration do not carry into this attempt.
                        unitId = json.optString("admob_id");
                        facebookId = json.optString("fb_id");
                        ironSourceId = json.optString("ironsource_id", "");
                        // When all three ids are empty, the callback returns here.
                        if (StringUtils.isEmpty(unitId) && StringUtils.isEmpty(facebookId) && StringUtils.isEmpty(ironSourceId)) {
                            return;
                        }
                        if (!StringUtils.isEmpty(facebookId)) {
                            AppLogger.info("start load fb ad : " + facebookId);
                            // The simple name InterstitialAd here is the imported Facebook class;
                            // the AdMob class with the same name is written fully qualified in the
                            // next branch.
                            final InterstitialAd interstitialAd = new InterstitialAd(context, facebookId);
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    onAdError(adError.getErrorMessage());
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    // adObject is assigned before onAdLoaded runs, so getAdObject
                                    // already returns the wrapper during that call.
                                    adObject = new FacebookInterstitialAdWrapper(interstitialAd);
                                    // Qualified with NativeAd.this because the listener declares
                                    // its own onAdLoaded, so an unqualified call would resolve
                                    // against the listener and not compile.
                                    NativeAd.this.onAdLoaded();
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    NativeAd.this.onAdClicked();
                                    SelfAnalytics.sendClick(new StatisticsData("", "", placementId, "", "facebook", facebookId));
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    // No qualifier is needed here, since the Facebook listener
                                    // declares no method named onAdImpression.
                                    onAdImpression();
                                    SelfAnalytics.sendImpression(new StatisticsData("", "", placementId, "", "facebook", facebookId));
                                }

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    onAdClose();
                                }
                            });
                            interstitialAd.loadAd();
                        } else if (!StringUtils.isEmpty(unitId)) {
                            AppLogger.info("start load admob ad : " + unitId);
                            // Fully qualified to tell the AdMob interstitial apart from the
                            // imported Facebook one.
                            final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
                            interstitialAd.setAdUnitId(unitId);
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    onAdClose();
                                }

                                @Override
                                public void onAdLoaded() {
                                    adObject = new AdMobInterstitialAdWrapper(interstitialAd);
                                    NativeAd.this.onAdLoaded();
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    // With the fallback on, a failed AdMob interstitial sends no
                                    // error for this failure; the native retry fetches the
                                    // configuration again and reports its own result.
                                    if (fallbackToNative) {
                                        loadNativeAd();
                                    } else {
                                        onAdError(AdUtils.getErrorMessage(i));
                                    }
                                }

                                @Override
                                public void onAdLeftApplication() {
                                    // AdMob's leave-application event counts as the click and
                                    // opening the interstitial counts as the impression; both also
                                    // go to SelfAnalytics tagged with admob and unitId.
                                    NativeAd.this.onAdClicked();
                                    SelfAnalytics.sendClick(new StatisticsData("", "", placementId, "", "admob", unitId));
                                }

                                @Override
                                public void onAdOpened() {
                                    NativeAd.this.onAdImpression();
                                    SelfAnalytics.sendImpression(new StatisticsData("", "", placementId, "", "admob", unitId));
                                }
                            });
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        } else if (!StringUtils.isEmpty(ironSourceId)) {
                            AppLogger.debug("ironSource ad load start");
                            // The listener is set on the static IronSource class rather than on an
                            // ad object, and loadInterstitial takes no id.
                            IronSource.setInterstitialListener(new InterstitialListener() {
                                @Override
                                public void onInterstitialAdReady() {
                                    AppLogger.info("ironsource ad load suc.");
                                    // The wrapper takes no arguments; unqualified onAdLoaded
                                    // reaches this class because InterstitialListener has no
                                    // method of that name.
                                    adObject = new IronSourceInterstitialAdWrapper();
                                    onAdLoaded();
                                }

                                @Override
                                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                                    onAdError(ironSourceError.getErrorMessage());
                                }

                                @Override
                                public void onInterstitialAdOpened() {
                                    // Both opening and clicking the ironSource interstitial call
                                    // onAdClicked, but only the open event sends a SelfAnalytics
                                    // click; the impression is sent from
                                    // onInterstitialAdShowSucceeded.
                                    onAdClicked();
                                    SelfAnalytics.sendClick(new StatisticsData("", "", placementId, "", "ironsource", ironSourceId));
                                }

                                @Override
                                public void onInterstitialAdClosed() {
                                    onAdClose();
                                }

                                @Override
                                public void onInterstitialAdShowSucceeded() {
                                    onAdImpression();
                                    SelfAnalytics.sendImpression(new StatisticsData("", "", placementId, "", "ironsource", ironSourceId));
                                }

                                @Override
                                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

                                }

                                @Override
                                public void onInterstitialAdClicked() {
                                    onAdClicked();
                                }
                            });
                            IronSource.loadInterstitial();
                        }
                    }

                    // A failed configuration fetch goes to onAdError with the AdError2 message,
                    // and no SDK load is started.
                    @Override
                    public void onError(AdError2 error) {
                        onAdError(error.getMessage());
                    }
                }, placementId);
                AppLogger.info("start load adid");
                // The AdPlacement and its callback are fully built before load() starts, so
                // onSuccess or onError can run as soon as the loader has a result.
                new AdPlacementLoader(context, adPlacement).load();
            }
        });
    }

    /**
     * Loads a standard AdMob banner from admob_id; this path reads neither fb_id nor
     * ironsource_id. The AdView is created inside onSuccess and becomes adObject, through a
     * BannerAdapter, only after it has loaded.
     */
    @Override
    public void loadBannerAd() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart();
                AdPlacement adPlacement = new AdPlacement(new AdCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        unitId = json.optString("admob_id");

                        AdRequest adRequest = new AdRequest.Builder().build();
                        final AdView adView = new AdView(context);
                        // AdSize.BANNER fixes the standard banner size; setAdUnitId receives
                        // unitId exactly as read, with no emptiness check in this method.
                        adView.setAdSize(AdSize.BANNER);
                        adView.setAdUnitId(unitId);
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                onAdClose();
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                // Same fallback as the interstitial path: with fallbackToNative
                                // set, a banner load failure becomes a native-ad attempt instead
                                // of an error.
                                if (fallbackToNative) {
                                    loadNativeAd();
                                } else {
                                    onAdError(AdUtils.getErrorMessage(i));
                                }
                            }

                            @Override
                            public void onAdLeftApplication() {
                                // Banner clicks and impressions reach only the inherited
                                // callbacks; unlike the interstitial branches, this method sends
                                // nothing to SelfAnalytics.
                                NativeAd.this.onAdClicked();
                            }

                            @Override
                            public void onAdLoaded() {
                                // adObject holds the BannerAdapter, not the AdView itself.
                                adObject = new BannerAdapter(adView);
                                NativeAd.this.onAdLoaded();
                            }

                            @Override
                            public void onAdOpened() {
                                NativeAd.this.onAdImpression();
                            }
                        });
                        adView.loadAd(adRequest);
                    }

                    @Override
                    public void onError(AdError2 error) {
                        onAdError(error.getMessage());
                    }
                }, placementId);
                new AdPlacementLoader(context, adPlacement).load();
            }
        });
    }

    /**
     * Loads a native ad with AdMob first: admob_id wins when both ids are set, and fb_id is tried
     * only when admob_id is empty. With both ids empty, onSuccess starts nothing and fires no
     * callback.
     */
    @Override
    public void loadNativeAd() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart();
                AdPlacement adPlacement = new AdPlacement(new AdCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        unitId = jsonObject.optString("admob_id");
                        String fbUnitId = jsonObject.optString("fb_id");
                        if (!StringUtils.isEmpty(unitId)) {
                            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                                    .setAdChoicesPlacement(1)
                                    .build();
                            // One AdLoader accepts either a content ad or an app-install ad.
                            // Whichever format AdMob returns is wrapped in
                            // AdMobNoDestroyNativeAdWrapper and stored as adObject before
                            // onAdLoaded.
                            AdLoader loader = new AdLoader.Builder(context, unitId)
                                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                        @Override
                                        public void onContentAdLoaded(NativeContentAd ad) {
                                            adObject = new AdMobNoDestroyNativeAdWrapper(ad);
                                            // Unqualified onAdLoaded reaches this class because
                                            // the format listeners declare no method of that name.
                                            onAdLoaded();
                                        }
                                    })
                                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                        @Override
                                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                            adObject = new AdMobNoDestroyNativeAdWrapper(ad);
                                            onAdLoaded();
                                        }
                                    })
                                    .withAdListener(new AdListener() {
                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            // Each override runs the AdListener base method first,
                                            // then forwards to this class. Clicks and impressions
                                            // need NativeAd.this because AdListener declares
                                            // methods with those same names.
                                            super.onAdFailedToLoad(errorCode);
                                            onAdError(AdUtils.getErrorMessage(errorCode));
                                        }

                                        @Override
                                        public void onAdClicked() {
                                            super.onAdClicked();
                                            NativeAd.this.onAdClicked();
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            onAdClose();
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            super.onAdImpression();
                                            NativeAd.this.onAdImpression();
                                        }
                                    })
                                    .withNativeAdOptions(adOptions == null ? (new NativeAdOptions.Builder()).build() : (NativeAdOptions) adOptions)
                                    .build();
                            AdRequest adRequest = new AdRequest.Builder().build();
                            loader.loadAd(adRequest);
                        } else if (!StringUtils.isEmpty(fbUnitId)) {
                            // Fully qualified because this class's own name, NativeAd, hides the
                            // Facebook class of that name.
                            final com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd(context, fbUnitId);
                            nativeAd.setAdListener(new NativeAdListener() {

                                @Override
                                public void onMediaDownloaded(Ad ad) {

                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    onAdError(adError.getErrorMessage());
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    // Only the callback for this exact instance, compared by
                                    // reference, is accepted; any other Ad leaves adObject
                                    // unchanged and reports nothing.
                                    if (nativeAd == null || nativeAd != ad) {
                                        return;
                                    }
                                    // The Facebook NativeAd is stored without a wrapper, so for
                                    // this network getAdObject returns the SDK object itself.
                                    adObject = nativeAd;
                                    NativeAd.this.onAdLoaded();
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    NativeAd.this.onAdClicked();
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    onAdImpression();
                                }
                            });
                            nativeAd.loadAd();
                        }
                    }

                    @Override
                    public void onError(AdError2 error) {
                        // Unlike the other load methods, a configuration error here skips
                        // onAdError and calls listener.onError directly; it is dropped when
                        // listener is null.
                        if (listener != null) {
                            listener.onError(NativeAd.this, error.getMessage());
                        }
                    }
                }, placementId);
                new AdPlacementLoader(context, adPlacement).load();
            }
        });
    }

    /**
     * Loads an AdMob rewarded video from admob_id, using the instance returned by
     * MobileAds.getRewardedVideoAdInstance for this context. The listener is set on that instance
     * before loadAd is called.
     */
    @Override
    public void loadVideo() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart();
                AdPlacement adPlacement = new AdPlacement(new AdCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        unitId = json.optString("admob_id");
                        final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
                        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                            @Override
                            public void onRewardedVideoAdLoaded() {
                                // The wrapper gets an IVideoListener whose callbacks forward to
                                // this class. Its methods share names with this class's methods,
                                // so each forward is qualified with NativeAd.this; unqualified,
                                // each would call itself.
                                adObject = new AdMobRewardedVideoAdWrapper(rewardedVideoAd, new IVideoListener() {
                                    @Override
                                    public void onAdImpression() {
                                        NativeAd.this.onAdImpression();
                                    }

                                    @Override
                                    public void onAdClose() {
                                        NativeAd.this.onAdClose();
                                    }

                                    @Override
                                    public void onVideoReward() {
                                        notifyVideoReward();
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        NativeAd.this.onAdClicked();
                                    }

                                    @Override
                                    public void onAdError(int i) {
                                        // The wrapper reports errors as int codes, which are
                                        // turned into text with AdUtils.getErrorMessage, as the
                                        // SDK's load failures are.
                                        NativeAd.this.onAdError(AdUtils.getErrorMessage(i));
                                    }
                                });
                                onAdLoaded();
                            }

                            @Override
                            public void onRewardedVideoAdOpened() {
                                onAdImpression();
                            }

                            @Override
                            public void onRewardedVideoStarted() {

                            }

                            @Override
                            public void onRewardedVideoAdClosed() {
                                onAdClose();
                            }

                            @Override
                            public void onRewarded(RewardItem rewardItem) {
                                // Rewards from the SDK listener go to notifyVideoReward, the same
                                // call the wrapper's onVideoReward makes.
                                notifyVideoReward();
                            }

                            @Override
                            public void onRewardedVideoAdLeftApplication() {
                                onAdClicked();
                            }

                            @Override
                            public void onRewardedVideoAdFailedToLoad(int i) {
                                onAdError(AdUtils.getErrorMessage(i));
                            }

                            @Override
                            public void onRewardedVideoCompleted() {

                            }
                        });
                        // The rewarded ad takes unitId as a loadAd argument rather than on the
                        // object; the listener above is already in place when this load starts.
                        rewardedVideoAd.loadAd(unitId, new AdRequest.Builder().build());
                    }

                    @Override
                    public void onError(AdError2 error) {
                        onAdError(error.getMessage());
                    }
                }, placementId);
                new AdPlacementLoader(context, adPlacement).load();
            }
        });
    }

    /**
     * Releases the stored ad inside TaskRunner.execute. Only AdMob types are matched: native
     * content and app-install ads, banners, interstitials and rewarded videos. Objects of any
     * other type match no branch.
     */
    @Override
    public void destroy() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // With no stored ad there is nothing to release, so repeated calls or a destroy
                // before any load simply return.
                if (adObject == null) {
                    return;
                }
                // A stored object that implements INativeAd is replaced in adObject by the object
                // it returns. After destroy, getAdObject yields that inner object, and the type
                // checks below test it rather than the wrapper.
                if (adObject instanceof INativeAd) {
                    adObject = ((INativeAd) adObject).getAdObject();
                }

                // Only the first matching type is released, checked in this order.
                if (adObject instanceof NativeAppInstallAd) {
                    NativeAppInstallAd previousAppInstallAd = (NativeAppInstallAd) adObject;
                    previousAppInstallAd.destroy();
                } else if (adObject instanceof NativeContentAd) {
                    NativeContentAd previousContentAd = (NativeContentAd) adObject;
                    previousContentAd.destroy();
                } else if (adObject instanceof AdView) {
                    AdView adView = (AdView) adObject;
                    // The banner is detached from its parent before it is destroyed, so it no
                    // longer sits in the view hierarchy; a parent that is not a ViewGroup is left
                    // alone.
                    ViewParent viewParent = adView.getParent();
                    if (viewParent != null) {
                        if (viewParent instanceof ViewGroup) {
                            ViewGroup parentViewGroup = (ViewGroup) viewParent;
                            parentViewGroup.removeView(adView);
                        }
                    }

                    // The listener is cleared before destroy, so this instance gets no further
                    // callbacks from the banner.
                    adView.setAdListener(null);
                    adView.destroy();
                } else if (adObject instanceof com.google.android.gms.ads.InterstitialAd) {
                    com.google.android.gms.ads.InterstitialAd interstitialAd = (com.google.android.gms.ads.InterstitialAd) adObject;
                    // The AdMob interstitial is only disconnected from its listener; this branch
                    // does not destroy it.
                    interstitialAd.setAdListener(null);
                } else if (adObject instanceof RewardedVideoAd) {
                    RewardedVideoAd rewardedVideoAd = (RewardedVideoAd) adObject;
                    // The rewarded ad is destroyed with the same inherited context that loadVideo
                    // used to obtain it.
                    rewardedVideoAd.destroy(context);
                }
            }
        });
    }

    /**
     * Returns placementId, the id passed when each load method creates its AdPlacement.
     */
    @Override
    public String getPlacementId() {
        return placementId;
    }

    /**
     * Returns whatever the last successful load stored: a wrapper or a raw Facebook native ad.
     * After destroy, it returns the inner object of an INativeAd instead.
     */
    @Override
    public Object getAdObject() {
        return adObject;

    }
}
