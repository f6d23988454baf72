// Stand-in for Google Mobile Ads: SDK start and the rewarded video singleton.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import adnetwork.StandIn;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    /**
     * Only logs the application id, while the real call initializes the SDK.
     */
    public static void initialize(Context context, String applicationId) {
        StandIn.track(context);
        Log.i("MobileAds", "initialize " + applicationId);
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
