package com.elradex.sdk.mopub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import com.ads.mediation.AdApi;
import com.ads.mediation.AdContextProvider;
import com.ads.mediation.MopubBannerAdWrapper;
import com.ads.mediation.MopubInterstitialAdWrapper;
import com.ads.mediation.PlacementInfo;
import com.elradex.sdk.adsdk.Mediation;
import com.mopub.common.MoPub;

/**
 * Adapter that keeps one cached MoPub wrapper per plan id, as AdMobAdapter does for AdMob. The
 * first request for a placement creates the wrapper; later requests call load on the same
 * instance.
 */
public class MopubAdapter extends AdApi.AdAdapter {
	/**
	 * The activity in front, which MoPub interstitials are built on; kept by the SDK's activity
	 * callbacks.
	 */
	public static Activity activity;
	private static boolean initialized = false;
	private AdApi.AdListener2 listener;

	public MopubAdapter() throws ClassNotFoundException {
		// Throws ClassNotFoundException when the SDK is missing, so no adapter is built.
		Class.forName("com.mopub.mobileads.MoPubInterstitial");
		init(AdContextProvider.getContext(), null);
	}

	@Override
	public void init(Context context, Bundle config) {
		register();
	}

	/**
	 * Starts the MoPub SDK with the app's MoPub ad unit id, once.
	 */
	public static synchronized void register() {
		if (!initialized) {
			initialized = true;
			MoPub.initializeSdk(AdContextProvider.getContext(), Mediation.mMopubId);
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
	 * False when MoPub has no wrapper for the type; otherwise whether the wrapper reports loaded
	 * right after the call, as in AdMobAdapter.
	 */
	private synchronized boolean load(PlacementInfo adSource, int type) {
		AdApi.AdProvider entry = AdContextProvider.findAdInstance(adSource);
		if (entry == null) {
			switch (type) {
				case 0:
					entry = new MopubInterstitialAdWrapper(adSource, listener);
					break;
				case 1:
					entry = new MopubBannerAdWrapper(adSource, listener);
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
