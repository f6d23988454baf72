/*
 * Static entry point for loading and showing ads by tapId, backed by one lazily created AdHelper.
 * init sets up the SDK and starts queued requests once the strategy finishes loading. loadAd
 * checks the load policy, queues the request while the first strategy load is running, and rejects
 * a tapId that is already loading. It then resets the tapId's state, registers the app listener
 * and hands the round to AdHelper. isLoaded and show can fall back to a ready default ad of the
 * tapId's type. A default is offered only when AdHelper registered a listener for that tapId.
 */
package com.elradex.sdk.adsdk;

import android.app.Application;
import android.os.Bundle;

import com.elradex.baseutil.PolicyAnalysis;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.sdk.mopub.MopubAdapter;
import com.ads.mediation.AdInitializer;
import com.ads.mediation.AdContextProvider;
import com.ads.mediation.AdApi;
import com.ads.mediation.DefaultAdLoader;
import com.ads.mediation.MediationPolicyManager;
import com.ads.mediation.MediationGroup;
import com.ads.mediation.SelfAnalytics;
import com.ads.mediation.StrategyLoader;

/**
 * 广告功能的代理类
 */
class AdHelperProxy {

	private static final AdHelperProxy instance = new AdHelperProxy();
	private static AdHelper mAdHelper;  

	/**
	 * Double-checked lazy creation, so a single AdHelper serves every static call.
	 */
	private static AdHelper getInstance() {
		if (mAdHelper == null) {
			synchronized (AdHelperProxy.class) {
				if (mAdHelper == null) {
					mAdHelper = new AdHelper();
				}
			}
		}
		return mAdHelper;
	}

	public static AdHelperProxy init(Application application) {
		// 广告初始化
		AdInitializer.init(application);
		getInstance().init(application, null);
		SelfAnalytics.scheduleReupload();
		// Once the strategy is ready, the queued DelayTasks are launched.
		StrategyLoader.getInstance().setOnInitedListener(new AdApi.InitListener() {
			@Override
			public void onInited() {
				DelayTaskManager.launch();
			}
		});
		MopubAdapter.register();

		return instance;
	}

	/**
	 * 加载广告，若该tapId已有加载好的广告则直接回调。
	 * @param tapId 广告位id
	 * @param callBack 回调
	 */
	public static void loadAd(final String tapId, AdApi.AdEventListener callBack) {
		loadAd(tapId, callBack, true);
	}

	public static void loadAd(String tapId, AdApi.AdEventListener callBack, boolean isUseDefaultIfUnavailable) {
		LogUtils.i("loadAd , tapId : "+tapId);
		//检查策略是否允许加载
		int checkLoadResult = MediationPolicyManager.getInstance().checkLoadAllowed(tapId);
		if (checkLoadResult != 0) {
			Bundle bundle = new Bundle();
			bundle.putString("tap_id", tapId);
			if (checkLoadResult == 1) {
				LogUtils.w("ad("+tapId+") load fail. msg : req_off_fail.");
				if (callBack != null) {
					callBack.onError(null, "req_off_fail.");
				}
				PolicyAnalysis.getInstance().logEvent("inad_in_req_off_fail",bundle);
			} else if (checkLoadResult == 2) {
				LogUtils.w("ad("+tapId+") load fail. msg : req_lim_fail.");
				if (callBack != null) {
					callBack.onError(null, "req_lim_fail.");
				}
				PolicyAnalysis.getInstance().logEvent("inad_in_req_lim_fail",bundle);
			} else if (checkLoadResult == 3) {
				LogUtils.w("ad("+tapId+") load fail. msg : no_first.");
				if (callBack != null) {
					callBack.onError(null, "no_first.");
				}
			} else if (checkLoadResult == 4) {
				LogUtils.w("ad("+tapId+") load fail. msg : frequency_limit.");
				if (callBack != null) {
					callBack.onError(null, "frequency_limit.");
				}
			}
			return;
		}
		// While the first strategy load runs, the request is queued. DelayTask.start later calls
		// this method again with the same flag, so the policy checks run again.
		if(StrategyLoader.getInstance().isFirstLoad()){
			LogUtils.i("task(tapId : "+tapId+") join the queue.");
			DelayTaskManager.addTask(tapId, new DelayTask(tapId,callBack,isUseDefaultIfUnavailable));
			return;
		}

		//判断此tapid是否有loading的广告
		if (AdContextProvider.isLoadingAny(tapId)) {
			if (callBack != null) {
				callBack.onError(null, "ad(tapId : "+tapId+") is already loading!");
			}
			LogUtils.i("loadAd", "the ad("+tapId+") is already loading!");
			return;
		}

		// The order matters. The group must exist before getGroup. Enabled is reset so the first
		// fill is delivered. The listener is registered first because AdHelper looks it up when
		// each event arrives.
		AdContextProvider.prepareGroup(tapId);
		AdContextProvider.setEnabled(tapId, false);
		AdContextProvider.getGroup(tapId).putListener(tapId, callBack);
		getInstance().loadAd(tapId, isUseDefaultIfUnavailable);
	}

	public static boolean isLoaded(String tapId, boolean isUseDefaultIfUnavailable) {
		// True when an own or default ad is ready and the show policy then returns 0.
		boolean loaded = getInstance().isLoaded(tapId) || (isUseDefaultIfUnavailable && getDefaultAdIfLoaded(tapId) != null);
		if (loaded) {
			int checkShowResult = MediationPolicyManager.getInstance().checkShowAllowed(tapId);
			loaded = checkShowResult == 0;
		}
		return loaded;
	}

	/**
	 * 展示广告
	 * @param tapId 广告位id
	 */
	public static void show(String tapId, boolean isUseDefaultIfUnavailable) {
		LogUtils.i("showAd , tapId : "+tapId);
		if(!getInstance().isLoaded(tapId)){
			if (isUseDefaultIfUnavailable) {
				checkAndShowDefault(tapId);
			}
		}else{
			getInstance().show(tapId, isUseDefaultIfUnavailable);
		}
	}

	public static void setListener(AdApi.AdEventListener listener) {
		// 空实现
	}

	static AdApi.AdProvider getDefaultAdIfLoaded(String tapId) {
		MediationGroup group = StrategyLoader.getInstance().getMediationItem(tapId);
		if (group == null) {
			return null;
		}
		String defTapId = "";
		if ("interstitial".equals(group.getType())) {
			defTapId = "default_interstitial";
		} else if ("reward_video".equals(group.getType())) {
			defTapId = "default_reward_video";
		}

		AdApi.AdProvider ad = AdContextProvider.getReadyAd(defTapId);
		// A default is returned only if this tapId registered a listener on the default group,
		// which happens in AdHelper.loadAd.
		if (ad != null && AdContextProvider.getGroup(defTapId).getListener(tapId) == null) {
			ad = null;
		}

		return ad;
	}

	private static void checkAndShowDefault(String tapId) {
		AdApi.AdProvider ad = getDefaultAdIfLoaded(tapId);
		if (ad != null) {
			// The default ad is shown unmuted and then removed from the instance registry under
			// its plan id.
			DefaultAdLoader.DEFAULT_KEY = tapId;
			ad.show(false);
			AdContextProvider.removeAdInstance(ad.getConfig().getPlanId(), ad);
		}
	}

	public static void setOnInitListener(final AdApi.InitListener listener) {
		// Queued requests still start before the app's listener is called.
		StrategyLoader.getInstance().setOnInitedListener(new AdApi.InitListener() {
			@Override
			public void onInited() {
				DelayTaskManager.launch();
				listener.onInited();
			}
		});
	}
}
