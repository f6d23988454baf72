package com.ads.mediation;

/**
 * Adapter that keeps one cached wrapper per plan id, as AdMobAdapter does for AdMob. The first
 * request for a placement creates the network's wrapper; later requests call load on the same
 * instance.
 */
public abstract class WrapperAdapter extends AdApi.AdAdapter {
	protected static final int INTERSTITIAL = 0;
	protected static final int BANNER = 1;
	protected static final int NATIVE = 2;
	protected static final int VIDEO = 3;
	protected AdApi.AdEventListener listener;

	/**
	 * The network's new wrapper of the type for the source, built with the current listener, or
	 * null when the network has none.
	 */
	protected abstract AdApi.AdProvider create(PlacementInfo adSource, int type);

	@Override
	public boolean loadInterstitialAd(PlacementInfo adSource) {
		return load(adSource, INTERSTITIAL);
	}

	@Override
	public boolean loadBannerAd(PlacementInfo adSource) {
		return load(adSource, BANNER);
	}

	@Override
	public boolean loadNativeAd(PlacementInfo adSource) {
		return load(adSource, NATIVE);
	}

	@Override
	public boolean loadVideoAd(PlacementInfo adSource) {
		return load(adSource, VIDEO);
	}

	/**
	 * False when the network has no wrapper for the type; otherwise whether the wrapper reports
	 * loaded right after the call, as in AdMobAdapter.
	 */
	private synchronized boolean load(PlacementInfo adSource, int type) {
		AdApi.AdProvider entry = AdContextProvider.findAdInstance(adSource);
		if (entry == null) {
			entry = create(adSource, type);
			if (entry == null) {
				return false;
			}
			AdContextProvider.addAdInstance(adSource.getPlanId(), entry);
		} else {
			entry.load(adSource, listener);
		}
		return entry.requestAd();
	}

	/**
	 * Wrappers receive the listener that is current when they are created or loaded, so set it
	 * before calling a load method.
	 */
	@Override
	public void setAdListener(AdApi.AdEventListener listener) {
		this.listener = listener;
	}
}
