package com.elradex.sdk.mopub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ads.mediation.AdApi;
import com.ads.mediation.AdContextProvider;
import com.ads.mediation.MopubBannerAdWrapper;
import com.ads.mediation.MopubInterstitialAdWrapper;
import com.ads.mediation.PlacementInfo;
import com.ads.mediation.WrapperAdapter;
import com.elradex.sdk.adsdk.Mediation;
import com.mopub.common.MoPub;

/**
 * Builds MoPub's wrappers for WrapperAdapter.
 */
public class MopubAdapter extends WrapperAdapter {
	/**
	 * The activity in front, which MoPub interstitials are built on; kept by the SDK's activity
	 * callbacks.
	 */
	public static Activity activity;
	private static boolean initialized = false;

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
	protected AdApi.AdProvider create(PlacementInfo adSource, int type) {
		switch (type) {
			case INTERSTITIAL:
				return new MopubInterstitialAdWrapper(adSource, listener);
			case BANNER:
				return new MopubBannerAdWrapper(adSource, listener);
			default:
				return null;
		}
	}
}
