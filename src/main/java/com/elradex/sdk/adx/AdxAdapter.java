/*
 * Plugs Google Ad Manager into WrapperAdapter. The constructor first probes for an SDK class, then
 * calls init, which starts MobileAds once per process through a static flag. create maps each ad
 * type constant to its wrapper, and each wrapper gets the inherited listener.
 */
package com.elradex.sdk.adx;

import android.content.Context;
import android.os.Bundle;

import com.ads.mediation.AdApi;
import com.ads.mediation.AdContextProvider;
import com.ads.mediation.GoogleAdxBannerAd;
import com.ads.mediation.GoogleAdxInterstitialAd;
import com.ads.mediation.GoogleAdxNativeAd;
import com.ads.mediation.GoogleAdxRewardAd;
import com.ads.mediation.PlacementInfo;
import com.ads.mediation.WrapperAdapter;
import com.google.android.gms.ads.MobileAds;

/**
 * Builds Google Ad Manager's wrappers for WrapperAdapter.
 */
public class AdxAdapter extends WrapperAdapter {
	/**
	 * Static, so later adapters skip MobileAds.initialize; it is set before that call, so a
	 * failing start is not retried.
	 */
	private static boolean initialized = false;

	public AdxAdapter() throws ClassNotFoundException {
		// Throws ClassNotFoundException when the SDK is missing, so no adapter is built.
		Class.forName("com.google.android.gms.ads.doubleclick.PublisherInterstitialAd");
		init(AdContextProvider.getContext(), null);
	}

	@Override
	public void init(Context context, Bundle config) {
		if (!initialized) {
			initialized = true;
			// Ignores both arguments and uses the provider's context.
			MobileAds.initialize(AdContextProvider.getContext(), null);
		}
	}

	@Override
	protected AdApi.AdProvider create(PlacementInfo adSource, int type) {
		switch (type) {
			case INTERSTITIAL:
				return new GoogleAdxInterstitialAd(adSource, listener);
			case BANNER:
				return new GoogleAdxBannerAd(adSource, listener);
			case NATIVE:
				return new GoogleAdxNativeAd(adSource, listener);
			case VIDEO:
				return new GoogleAdxRewardAd(adSource, listener);
			default:
				// Any other type gets no wrapper.
				return null;
		}
	}
}
