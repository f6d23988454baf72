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

/**
 * Adapter that keeps one cached Facebook wrapper per plan id, as AdMobAdapter does for AdMob. The
 * first request for a placement creates the wrapper; later requests call load on the same
 * instance.
 */
public class FBAdapter extends AdApi.AdAdapter {
	private AdApi.AdListener2 listener;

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
	 * False when Facebook has no wrapper for the type; otherwise whether the wrapper reports loaded
	 * right after the call, as in AdMobAdapter.
	 */
	private synchronized boolean load(PlacementInfo adSource, int type) {
		AdApi.AdProvider entry = AdContextProvider.findAdInstance(adSource);
		if (entry == null) {
			switch (type) {
				case 0:
					entry = new FacebookInterstitialAd(adSource, listener);
					break;
				case 1:
					entry = new FacebookBannerAd(adSource, listener);
					break;
				case 2:
					entry = new FacebookNativeAd(adSource, listener);
					break;
				case 3:
					entry = new FacebookRewardVideoAd(adSource, listener);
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
