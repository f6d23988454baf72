package com.elradex.sdk.ironsource;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import com.ads.mediation.AdApi;
import com.ads.mediation.AdContextProvider;
import com.ads.mediation.IronSourceBannerAd;
import com.ads.mediation.IronSourceInterstitialAd;
import com.ads.mediation.IronSourceRewardedAd;
import com.ads.mediation.PlacementInfo;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Adapter that keeps one cached ironSource wrapper per plan id, as AdMobAdapter does for AdMob. The
 * first request for a placement creates the wrapper; later requests call load on the same
 * instance.
 */
public class IronSourceAdapter extends AdApi.AdAdapter {
	/**
	 * The plan whose IronSourceInterstitialAd gets the SDK's single interstitial listener's
	 * callbacks: set on each interstitial load and show.
	 */
	public static String currentPlanId;
	private static boolean initialized = false;
	private AdApi.AdListener2 listener;

	public IronSourceAdapter() throws ClassNotFoundException {
		// Throws ClassNotFoundException when the SDK is missing, so no adapter is built.
		Class.forName("com.ironsource.mediationsdk.IronSource");
		init(AdContextProvider.getContext(), null);
	}

	@Override
	public void init(Context context, Bundle config) {
		// ironSource starts on an Activity: until one is in front, each new adapter tries again.
		Activity activity = AdContextProvider.getActivity();
		if (!initialized && activity != null) {
			initialized = true;
			IronSource.init(activity, AdContextProvider.getChannel());
			IronSource.setInterstitialListener(new InterstitialForwarder());
		}
	}

	@Override
	public boolean loadInterstitialAd(PlacementInfo adSource) {
		currentPlanId = adSource.getPlanId();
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
	 * False when ironSource has no wrapper for the type; otherwise whether the wrapper reports loaded
	 * right after the call, as in AdMobAdapter.
	 */
	private synchronized boolean load(PlacementInfo adSource, int type) {
		AdApi.AdProvider entry = AdContextProvider.findAdInstance(adSource);
		if (entry == null) {
			switch (type) {
				case 0:
					entry = new IronSourceInterstitialAd(adSource, listener);
					break;
				case 1:
					entry = new IronSourceBannerAd(adSource, listener);
					break;
				case 3:
					entry = new IronSourceRewardedAd(adSource, listener);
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

	/**
	 * The SDK has one interstitial listener: each callback goes to the IronSourceInterstitialAd
	 * of currentPlanId, if there is one.
	 */
	private static class InterstitialForwarder implements InterstitialListener {
		private static InterstitialListener current() {
			if (currentPlanId != null) {
				for (AdApi.AdProvider ad : AdContextProvider.getGroup(currentPlanId).getAdList(currentPlanId)) {
					if (ad instanceof IronSourceInterstitialAd) {
						return (IronSourceInterstitialAd) ad;
					}
				}
			}
			return null;
		}

		@Override
		public void onInterstitialAdReady() {
			if (current() != null) current().onInterstitialAdReady();
		}

		@Override
		public void onInterstitialAdLoadFailed(IronSourceError error) {
			if (current() != null) current().onInterstitialAdLoadFailed(error);
		}

		@Override
		public void onInterstitialAdOpened() {
			if (current() != null) current().onInterstitialAdOpened();
		}

		@Override
		public void onInterstitialAdClosed() {
			if (current() != null) current().onInterstitialAdClosed();
		}

		@Override
		public void onInterstitialAdShowSucceeded() {
			if (current() != null) current().onInterstitialAdShowSucceeded();
		}

		@Override
		public void onInterstitialAdShowFailed(IronSourceError error) {
			if (current() != null) current().onInterstitialAdShowFailed(error);
		}

		@Override
		public void onInterstitialAdClicked() {
			if (current() != null) current().onInterstitialAdClicked();
		}
	}
}
