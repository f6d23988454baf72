package com.elradex.sdk.fb;

import android.content.Context;
import android.os.Bundle;

import com.ads.mediation.AdApi;
import com.ads.mediation.AdContextProvider;
import com.ads.mediation.FacebookBannerAd;
import com.ads.mediation.FacebookInterstitialAd;
import com.ads.mediation.FacebookNativeAd;
import com.ads.mediation.FacebookRewardVideoAd;
import com.ads.mediation.PlacementInfo;
import com.ads.mediation.WrapperAdapter;

/**
 * Builds Facebook's wrappers for WrapperAdapter.
 */
public class FBAdapter extends WrapperAdapter {

	public FBAdapter() throws ClassNotFoundException {
		// Throws ClassNotFoundException when the SDK is missing, so no adapter is built.
		Class.forName("com.facebook.ads.InterstitialAd");
		init(AdContextProvider.getContext(), null);
	}

	@Override
	public void init(Context context, Bundle config) {
		// The Audience Network needs no start call before its first load.
	}

	@Override
	protected AdApi.AdProvider create(PlacementInfo adSource, int type) {
		switch (type) {
			case INTERSTITIAL:
				return new FacebookInterstitialAd(adSource, listener);
			case BANNER:
				return new FacebookBannerAd(adSource, listener);
			case NATIVE:
				return new FacebookNativeAd(adSource, listener);
			case VIDEO:
				return new FacebookRewardVideoAd(adSource, listener);
			default:
				return null;
		}
	}
}
