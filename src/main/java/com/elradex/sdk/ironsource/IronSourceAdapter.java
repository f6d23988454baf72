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
import com.ads.mediation.WrapperAdapter;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Builds ironSource's wrappers for WrapperAdapter.
 */
public class IronSourceAdapter extends WrapperAdapter {
	/**
	 * The plan whose IronSourceInterstitialAd gets the SDK's single interstitial listener's
	 * callbacks: set on each interstitial load and show.
	 */
	public static String currentPlanId;
	private static boolean initialized = false;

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
		return super.loadInterstitialAd(adSource);
	}

	@Override
	protected AdApi.AdProvider create(PlacementInfo adSource, int type) {
		switch (type) {
			case INTERSTITIAL:
				return new IronSourceInterstitialAd(adSource, listener);
			case BANNER:
				return new IronSourceBannerAd(adSource, listener);
			case VIDEO:
				return new IronSourceRewardedAd(adSource, listener);
			default:
				return null;
		}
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
