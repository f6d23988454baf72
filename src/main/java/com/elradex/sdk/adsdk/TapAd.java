/*
 * Bridges one placement to the SDK's interfaces.AdListener, passing the same mAd object to every
 * callback. Interstitial and video loads go through AdHelperProxy with mListener, while banners
 * use an AdMob AdView directly. Each load records its kind in mType, which later decides what
 * getAdObject returns. setAdListener must be called so that mListener is registered with the
 * placement's group.
 */
package com.elradex.sdk.adsdk;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elradex.sdk.adsdk.interfaces.Ad;
import com.elradex.sdk.adsdk.interfaces.IBanner;
import com.elradex.sdk.adsdk.interfaces.IInterstitialAd;
import com.elradex.sdk.adsdk.interfaces.IVideoAd;
import com.ads.mediation.AdApi;
import com.ads.mediation.AdContextProvider;

/**
 * 广告桥接类
 */
public class TapAd {

    private String mPlacementId;
    private Context mContext;
    private AdView mAdView;
    private com.elradex.sdk.adsdk.interfaces.AdListener mAdListener;
    /**
     * Holds 0 until a load starts, then 1 for interstitial, 2 for video or 3 for banner. It is
     * overwritten by each load, so getAdObject reflects the last load called.
     */
    private int mType;

    /**
     * The Ad handed to listeners. Its load methods do nothing; destroy releases the banner view.
     * Only the placement id and getAdObject carry data.
     */
    private Ad mAd = new Ad() {

        @Override
        public void loadInterstitialAd() {}

        @Override
        public void loadBannerAd() {}

        @Override
        public void loadNativeAd() {}

        @Override
        public void loadVideo() {}

        @Override
        public void destroy() {
            if (mAdView != null) mAdView.destroy();
        }

        @Override
        public String getPlacementId() {
            return mPlacementId;
        }

        @Override
        public Object getAdObject() {
            return TapAd.this.getAdObject();
        }
    };

    /**
     * Translates mediation events into AdListener calls carrying mAd. Reward completion becomes
     * onVideoReward.
     */
    private AdApi.AdEventListener mListener = new AdApi.AdEventListener() {


        @Override
        public void onAdLoaded(AdApi.AdProvider adWrapper) {
            if (mAdListener != null) {
                mAdListener.onAdLoaded(mAd);
            }
        }

        @Override
        public void onAdClicked(AdApi.AdProvider adWrapper) {
            if (mAdListener != null) {
                mAdListener.onAdClicked(mAd);
            }
        }

        @Override
        public void onError(AdApi.AdProvider adWrapper, String s) {
            if (mAdListener != null) {
                mAdListener.onError(mAd, s);
            }
        }

        @Override
        public void onLoggingImpression(AdApi.AdProvider adWrapper) {
            if (mAdListener != null) {
                mAdListener.onLoggingImpression(mAd);
            }
        }

        @Override
        public void onAdClose(AdApi.AdProvider adWrapper) {
            if (mAdListener != null) {
                mAdListener.onAdClose(mAd);
            }
        }

        @Override
        public void onRewardVideoComplete(AdApi.AdProvider adWrapper) {
            if (mAdListener != null) {
                mAdListener.onVideoReward(mAd);
            }
        }
    };

    public TapAd(Context context, String placementId) {
        mPlacementId = placementId;
        mContext = context;
    }

    public void setAdListener(com.elradex.sdk.adsdk.interfaces.AdListener adListener) {
        mAdListener = adListener;
        // Registers mListener again on every call; the listener field itself is swapped
        // immediately.
        AdContextProvider.getGroup(mPlacementId).putListener(mPlacementId, mListener);
    }

    public void loadInterstitialAd() {
        mType = 1;
        // Interstitial and video use the same loadAd call, so only mType tells them apart.
        AdHelperProxy.loadAd(mPlacementId, mListener);
    }

    public void loadVideo() {
        mType = 2;
        AdHelperProxy.loadAd(mPlacementId, mListener);
    }

    public void loadBannerAd() {
        mType = 3;
        // Banners bypass AdHelperProxy; the placement id is used directly as the AdMob ad unit id.
        // Each call destroys the previous AdView and creates a new one, and the IBanner from
        // getAdObject then returns the new one.
        if (mAdView != null) mAdView.destroy();
        mAdView = new AdView(mContext);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(mPlacementId);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                if (mAdListener != null) {
                    mAdListener.onAdClose(mAd);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (mAdListener != null) {
                    // The numeric AdMob code is passed as text; code 3 yields "errCode : 3".
                    mAdListener.onError(mAd, "errCode : " + i);
                }
            }

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(mAd);
                }
            }

            @Override
            public void onAdClicked() {
                if (mAdListener != null) {
                    mAdListener.onAdClicked(mAd);
                }
            }

            @Override
            public void onAdImpression() {
                if (mAdListener != null) {
                    mAdListener.onLoggingImpression(mAd);
                }
            }
        });
        // Starts an AdMob request with default options; its results come back only through the
        // listener set above.
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * 是否有缓存有效
     * @return true 有效 false 无效
     */
    public boolean isValid() {
        // Passes true as the second argument, as do the show calls below. AdController passes
        // false for the same methods.
        return AdHelperProxy.isLoaded(mPlacementId, true);
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    /**
     * Builds a new wrapper on every call according to mType, and returns null before any load.
     * Interstitial and video wrappers are identical: both show through AdHelperProxy and report
     * isValid. For example, after loadInterstitialAd followed by loadBannerAd, this returns the
     * banner wrapper.
     */
    public Object getAdObject() {
        switch (mType) {
            case 1:
                return new IInterstitialAd() {
                    @Override
                    public void show() {
                        AdHelperProxy.show(mPlacementId, true);
                    }
                    @Override
                    public boolean isLoaded() {
                        return isValid();
                    }
                };
            case 2:
                return new IVideoAd() {
                    @Override
                    public void show() {
                        AdHelperProxy.show(mPlacementId, true);
                    }
                    @Override
                    public boolean isLoaded() {
                        return isValid();
                    }
                };
            case 3:
                return new IBanner() {
                    @Override
                    public View getAdView() {
                        return mAdView;
                    }
                };
            default:
                return null;
        }
    }
}
