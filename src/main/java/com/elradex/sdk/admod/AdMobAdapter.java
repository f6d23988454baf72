/*
 * Connects Google Mobile Ads to the mediation layer. The SDK is initialized at most once per
 * process, using the application ID read from the app's manifest meta-data. Each load method looks
 * up a registered ad instance for the placement. If there is one, it reloads it with the current
 * listener; if not, it creates a new instance with that listener and registers it under the plan
 * id. It then returns the instance's requestAd result. The listener must be set before a load
 * call, because it is handed to the instance at that point.
 */
package com.elradex.sdk.admod;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.elradex.baseutil.base.util.LogUtils;
import com.ads.mediation.AdContextProvider;
import com.ads.mediation.AdApi;
import com.ads.mediation.AdmobBannerAd;
import com.ads.mediation.AdmobInterstitialAd;
import com.ads.mediation.AdmobNativeAdWrapper;
import com.ads.mediation.AdmobRewardVideoAd;
import com.ads.mediation.PlacementInfo;

public class AdMobAdapter extends AdApi.AdAdapter {
	/**
	 * Static, so it is shared by every adapter instance. It is set before the key lookup, so a
	 * failed lookup is never retried.
	 */
	private static boolean initialized = false;
	private AdApi.AdEventListener listener;

	public AdMobAdapter() throws ClassNotFoundException {
		// Construction fails with ClassNotFoundException when this SDK class is not on the
		// classpath, so the adapter only exists when the SDK is linked.
		Class.forName("com.google.android.gms.ads.InterstitialAd");
		init(AdContextProvider.getContext(), null);
	}

	@Override
	public void init(Context context, Bundle config) {		
		if(!initialized) {
			initialized = true;
			String admobKey = null;

			try {
				// Any failure here, including missing meta-data, is caught and leaves admobKey
				// null. The null key is still passed to initialize below.
				admobKey = AdContextProvider.getContext().getPackageManager().getApplicationInfo(AdContextProvider.getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
				LogUtils.i("admobKey : " +admobKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MobileAds.initialize(AdContextProvider.getContext(), admobKey);
		}
	}

	@Override
	public boolean loadInterstitialAd(PlacementInfo adSource) {
		AdApi.AdProvider admodentry = AdContextProvider.findAdInstance(adSource);
			if (admodentry == null) {
				// A new instance gets the listener through its constructor rather than through
				// load, and is registered under the plan id so the next call finds it and reloads
				// it instead.
				admodentry = new AdmobInterstitialAd(adSource,listener);			
				AdContextProvider.addAdInstance(adSource.getPlanId(), admodentry);
			} else {
				admodentry.load(adSource,listener);
			}
		return admodentry.requestAd();
	}

	@Override
	public boolean loadBannerAd(PlacementInfo adSource) {
		AdApi.AdProvider admodentry = AdContextProvider.findAdInstance(adSource);

			if (admodentry == null) {
				admodentry = new AdmobBannerAd(adSource, listener);
				AdContextProvider.addAdInstance(adSource.getPlanId(), admodentry);
			} else {
				admodentry.load(adSource, listener);
			}

		return admodentry.requestAd();
	}
	
   @Override
	public boolean loadNativeAd(PlacementInfo adSource) {
		AdApi.AdProvider admodentry = AdContextProvider.findAdInstance(adSource);

			if (admodentry == null) {
				admodentry = new AdmobNativeAdWrapper(adSource, listener);
				AdContextProvider.addAdInstance(adSource.getPlanId(), admodentry);
			} else {
				admodentry.load(adSource, listener);
			}

		return admodentry.requestAd();
	}

	@Override
	public synchronized boolean loadVideoAd(PlacementInfo adSource) {
		AdApi.AdProvider admodentry = AdContextProvider.findAdInstance(adSource);

			if (admodentry == null) {
				admodentry = new AdmobRewardVideoAd(adSource, listener);
				AdContextProvider.addAdInstance(adSource.getPlanId(), admodentry);
			} else {
				admodentry.load(adSource, listener);
			}

		return admodentry.requestAd();
	}

	@Override
	public void setAdListener(AdApi.AdEventListener listener) {
		// Only instances created or reloaded after this call receive the new listener.
		this.listener=listener;
	}
}
