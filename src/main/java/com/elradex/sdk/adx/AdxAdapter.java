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
import com.google.android.gms.ads.MobileAds;

/**
 * Adapter that keeps one cached Google Ad Manager wrapper per plan id, as AdMobAdapter does for AdMob. The
 * first request for a placement creates the wrapper; later requests call load on the same
 * instance.
 */
public class AdxAdapter extends AdApi.AdAdapter {
	private static boolean initialized = false;
	private AdApi.AdListener2 listener;

	public AdxAdapter() throws ClassNotFoundException {
		// Throws ClassNotFoundException when the SDK is missing, so no adapter is built.
		Class.forName("com.google.android.gms.ads.doubleclick.PublisherInterstitialAd");
		init(AdContextProvider.getContext(), null);
	}

	@Override
	public void init(Context context, Bundle config) {
		if (!initialized) {
			initialized = true;
			MobileAds.initialize(AdContextProvider.getContext(), null);
		}
	}

	@Override
	public boolean loadInterstitialAd(PlacementInfo adSource) {
		return load(adSource, 0);
	}

	@Override
	public boolean loadBannerAd(PlacementInfo adSource) {
		return load(adSource, 1);
	}

	@Override
	public boolean loadNativeAd(PlacementInfo adSource) {
		return load(adSource, 2);
	}

	@Override
	public boolean loadVideoAd(PlacementInfo adSource) {
		return load(adSource, 3);
	}

	/**
	 * False when Google Ad Manager has no wrapper for the type; otherwise whether the wrapper reports loaded
	 * right after the call, as in AdMobAdapter.
	 */
	private synchronized boolean load(PlacementInfo adSource, int type) {
		AdApi.AdProvider entry = AdContextProvider.findAdInstance(adSource);
		if (entry == null) {
			switch (type) {
				case 0:
					entry = new GoogleAdxInterstitialAd(adSource, listener);
					break;
				case 1:
					entry = new GoogleAdxBannerAd(adSource, listener);
					break;
				case 2:
					entry = new GoogleAdxNativeAd(adSource, listener);
					break;
				case 3:
					entry = new GoogleAdxRewardAd(adSource, listener);
					break;
				default:
					return false;
			}
			AdContextProvider.addAdInstance(adSource.getPlanId(), entry);
		} else {
			entry.load(adSource, listener);
		}
		return entry.isLoaded();
	}

	/**
	 * Wrappers receive the listener that is current when they are created or loaded, so set it
	 * before calling a load method.
	 */
	@Override
	public void setAdListener(AdApi.AdListener2 listener) {
		this.listener = listener;
	}
}
