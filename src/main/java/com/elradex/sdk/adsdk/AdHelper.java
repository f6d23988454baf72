/*
 * Runs the waterfall for one tapId over the sources of its mediation group. loadAd builds a
 * mediating callback that looks up the app's listener for the tapId at event time, forwards each
 * event on the main thread and logs analytics. If a ready or default ad exists, loadAd delivers it
 * at once; otherwise it arms an overall timeout message. It then starts load at index 0. load
 * requests one source through its adapter and schedules the next index after requestGapMillis on
 * the tapId's AdTimer. A source error can advance the chain early. mRecord keeps the highest index
 * started per tapId, so each index runs once per round even when the timer and an error both
 * advance it.
 */
package com.elradex.sdk.adsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elradex.baseutil.PolicyAnalysis;
import com.elradex.baseutil.base.database.StatisticsData;
import com.elradex.baseutil.base.thread.ThreadExecutorProxy;
import com.elradex.baseutil.base.util.LogUtils;
import com.ads.mediation.AdContextProvider;
import com.ads.mediation.AdApi;
import com.ads.mediation.AdTimer;
import com.ads.mediation.MediationPolicyManager;
import com.ads.mediation.MediationGroup;
import com.ads.mediation.PlacementInfo;
import com.ads.mediation.SelfAnalytics;
import com.ads.mediation.StrategyLoader;
import com.ads.mediation.StrategySdk;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 真正执行广告的加载与展示逻辑类
 */
class AdHelper {
	/**
	 * Maps each tapId to the highest source index started in the current round. loadAd resets it
	 * to -1 before each round.
	 */
	private ConcurrentHashMap<String, Integer> mRecord = new ConcurrentHashMap<>();

	public void init(Context context, Bundle config) {
		// The strategy is loaded before StrategySdk is created for the context.
		StrategyLoader.getInstance().loadStrategy();
		StrategySdk.getInstance(context);
	}

	public void loadAd(final String tapId, final boolean isUseDefaultIfUnavailable) {
		final Handler handler = AdContextProvider.getInstance().getHandler(tapId);
		final Message message = Message.obtain();
		final MediationGroup group = StrategyLoader.getInstance().getMediationItem(tapId);

		// With no mediation group for the tapId, the app's listener gets an error and nothing is
		// requested or registered.
		if (group == null) {
			LogUtils.w("unknown group(tapId : " + tapId + ")");
			AdApi.AdEventListener listener = AdContextProvider.getGroup(tapId).getListener(tapId);
			if (listener != null) {
				listener.onError(null, "unknown group(tapId : " + tapId + ")");
			}

			return;
		}

		// 中介对象
		final AdApi.AdEventListener callBack=new AdApi.AdEventListener() {
			long requestStartTime = System.currentTimeMillis();
			// Set on the main thread when an error reaches the app. After that, later fills are
			// ignored for this round.
			boolean errorDelivered = false;
			int isClick=0;//上报关闭广告时是否点击过，点击过为1，未点击过为0

			@Override
			public void onAdLoaded(final AdApi.AdProvider adEntry) {

				// AdHelperProxy sets enabled to false before the round, and the first fill flips
				// it to true. A later fill, such as a waterfall fill after a cached ad was
				// delivered, is therefore not forwarded a second time. The pending timeout message
				// is also dropped.
				if (!errorDelivered && !AdContextProvider.isEnabled(tapId)) {
					AdContextProvider.setEnabled(tapId, true);
					if (handler != null) handler.removeCallbacksAndMessages(null);

					if(adEntry != null) {
						LogUtils.i("onAdLoaded(" + adEntry.getConfig().getSource() + "," + adEntry.getConfig().getGroupId() + "), tapId : " + tapId + " , id : " + adEntry.getConfig().getPlacementId());
					} else {
						LogUtils.i("onAdLoaded");
					}

					ThreadExecutorProxy.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							// The listener is looked up when the runnable runs, so the one
							// registered for the tapId at that moment receives the event.
							AdApi.AdEventListener listener = AdContextProvider.getGroup(tapId).getListener(tapId);
							if (listener != null) {
								listener.onAdLoaded(adEntry);
							}
						}
					});

					// The group fill event is sent only when the tapId has a ready ad and this
					// entry was not served from the cache.
					if (AdContextProvider.getReadyAd(tapId) != null && adEntry != null && !adEntry.isFromCache()) {
						// 非插屏才上报
						SelfAnalytics.sendEvent(new StatisticsData("mediation_group", "fill", tapId, "" + group.getMgId(), "", ""));

					}
				}
			}

			@Override
			public void onAdClicked(final AdApi.AdProvider adEntry) {
				ThreadExecutorProxy.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						AdApi.AdEventListener listener = AdContextProvider.getGroup(tapId).getListener(tapId);
						if (listener != null) {
							listener.onAdClicked(adEntry);
						}
					}
				});
				
				// Remembered so that onAdClose reports if_click as 1 for this round.
				isClick=1;
				// The gap is 0 when no earlier click is stored, otherwise the time since that
				// click. For example, a click stored 4000 ms ago gives 4000. The stored time is
				// updated only after both events are logged.
				long lastClickTime = MediationPolicyManager.getInstance().getLastClickTime(tapId);
				Bundle adEventBundle = new Bundle();
				adEventBundle.putString("ad_source", adEntry.getConfig().getSource());
				adEventBundle.putString("tap_id", tapId);
				adEventBundle.putLong("click_gap_time", lastClickTime == 0 ? 0 : System.currentTimeMillis() - lastClickTime);
				PolicyAnalysis.getInstance().logEvent("inad_in_all_click", adEventBundle);
				Bundle bundle = new Bundle();
				bundle.putString("ad_source", adEntry.getConfig().getSource());
				bundle.putLong("click_gap_time", lastClickTime == 0 ? 0 : System.currentTimeMillis() - lastClickTime);
				PolicyAnalysis.getInstance().logEvent("inad_" + tapId + "_click", bundle);
				MediationPolicyManager.getInstance().setLastClickTime(tapId);
			}


			@Override
			public void onError(final AdApi.AdProvider adWrapper, final String msg) {
				if (handler != null) handler.removeCallbacksAndMessages(null);//清除handler，已经去找了默认广告就不等handler了

				// Falls back to a ready default ad of the group's type. It goes through
				// onAdLoaded, so the single-delivery check still applies, and no error is sent.
				if (isUseDefaultIfUnavailable) {

					if ("interstitial".equals(group.getType())) {
						AdApi.AdProvider defaultAd = AdContextProvider.getReadyAd("default_interstitial");
						if (defaultAd != null) {
							onAdLoaded(defaultAd);
							return;
						}
					} else if ("reward_video".equals(group.getType())) {
						AdApi.AdProvider defaultAd = AdContextProvider.getReadyAd("default_reward_video");
						if (defaultAd != null) {
							onAdLoaded(defaultAd);
							return;
						}
					}
				}

				ThreadExecutorProxy.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						AdApi.AdEventListener listener = AdContextProvider.getGroup(tapId).getListener(tapId);
						// errorDelivered is checked and set on the main thread, so at most one
						// error reaches the app per round.
						if (listener != null && !errorDelivered) {
							errorDelivered = true;
							listener.onError(adWrapper, "load error(tapId : " + tapId + " , msg : " + msg + ")");
						}
					}
				});
			}

			@Override
			public void onLoggingImpression(final AdApi.AdProvider ad) {
				ThreadExecutorProxy.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						AdApi.AdEventListener listener = AdContextProvider.getGroup(tapId).getListener(tapId);
						if (listener != null) {
							listener.onLoggingImpression(ad);
						}
					}
				});
				if (ad != null && ad.getConfig() != null) {//上报并记录广告显示
					// The show count is incremented first. The gap is computed from the previous
					// show time, and that time is updated only after logging.
					MediationPolicyManager.getInstance().incrementShowCount(tapId);
					long lastShowTime = MediationPolicyManager.getInstance().getLastShowTime(tapId);
					Bundle adEventBundle = new Bundle();
					adEventBundle.putString("ad_source", ad.getConfig().getSource());
					adEventBundle.putString("tap_id", tapId);
					adEventBundle.putLong("show_gap_time", lastShowTime == 0 ? 0 : System.currentTimeMillis() - lastShowTime);
					PolicyAnalysis.getInstance().logEvent("inad_all_show", adEventBundle);
					Bundle bundle = new Bundle();
					bundle.putString("ad_source", ad.getConfig().getSource());
					bundle.putLong("show_gap_time", lastShowTime == 0 ? 0 : System.currentTimeMillis() - lastShowTime);
					PolicyAnalysis.getInstance().logEvent("inad_" + tapId + "_show", bundle);
					MediationPolicyManager.getInstance().setLastShowTime(tapId);
				}
			}

			@Override
			public void onAdClose(final AdApi.AdProvider adEntry) {
				ThreadExecutorProxy.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						AdApi.AdEventListener listener = AdContextProvider.getGroup(tapId).getListener(tapId);
						if (listener != null) {
							listener.onAdClose(adEntry);
						}
					}
				});
				Bundle bundle = new Bundle();
				bundle.putString("ad_source", adEntry.getConfig().getSource());
				bundle.putString("tap_id", tapId);
				// isClick is 1 only if onAdClicked ran earlier on this same callback.
				bundle.putInt("if_click", isClick);
				PolicyAnalysis.getInstance().logEvent("inad_in_all_close", bundle);
			}

			@Override
			public void onRewardVideoComplete(final AdApi.AdProvider adEntry) {
				ThreadExecutorProxy.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						AdApi.AdEventListener listener = AdContextProvider.getGroup(tapId).getListener(tapId);
						if (listener != null) {
							listener.onRewardVideoComplete(adEntry);
						}
					}
				});
			}
		};

		// 默认广告
		if ("interstitial".equals(group.getType())) {
			// Registers this callback on the default group under this tapId, so default-ad events
			// reach it; getDefaultAdIfLoaded returns a default only when this registration exists.
			// Any type other than interstitial uses the reward video default group.
			AdContextProvider.getGroup("default_interstitial").putListener(tapId, callBack);
		} else {
			AdContextProvider.getGroup("default_reward_video").putListener(tapId, callBack);
		}

		// 若该tapId的in广告可用
		AdApi.AdProvider adEntry = AdContextProvider.getReadyAd(tapId);
		if (adEntry != null) {
			// A ready ad is marked as from the cache and delivered at once. The source chain below still starts.
			adEntry.setFromCache(true);
			callBack.onAdLoaded(adEntry);
		}
		// 否则
		else {
			// 若存在可用的默认广告
			if (isUseDefaultIfUnavailable) {
				// A default ad is offered only when the tapId has no ready ad of its own, and a
				// request is still made below.
				AdApi.AdProvider readyDefAd = AdHelperProxy.getDefaultAdIfLoaded(tapId);
				if (readyDefAd != null) {
					callBack.onAdLoaded(readyDefAd);
				}
			}
			// 调用请求
			group.incrementRequestCount();
			if (handler != null) {//超时后由handler回调

				LogUtils.i("set over time handler (" + group.getRequestCount() + ")");
				message.arg1= "interstitial".equals(group.getType())?1: "reward_video".equals(group.getType())?2:0;//1表示插屏，2表示激励

				// arg2 holds the group's request count at the moment the timeout is armed.
				message.arg2= group.getRequestCount();
				message.obj = callBack;
				// Earlier pending messages are cleared, so only one timeout is pending per
				// handler.
				handler.removeCallbacksAndMessages(null);
				// The timeout is 20 s plus one request gap for each source. For example, 3 sources
				// with a 5000 ms gap give 20000 + 15000 = 35000 ms.
				handler.sendMessageDelayed(message, 20 * 1000 + group.getAdSources().size() * group.getRequestGapMillis());
			} else {
				LogUtils.w("AdHelper","There is no default handler (tapId : "+tapId+" )");
			}


		}
		// Counted for every round that has a group, including rounds that delivered a ready ad at
		// once.
		MediationPolicyManager.getInstance().incrementRequestCount(tapId);

		// 从第一个广告源开始依次加载
		mRecord.put(tapId, -1);
		// Because the record was just reset to -1, index 0 passes the guard in load.
		load(tapId, group, callBack, 0);
	}

	private synchronized void load(final String tapId, final MediationGroup group, final AdApi.AdEventListener callBack, final int index) {
		// 多线程调用时，只让index最开始的那个去执行加载
		if (mRecord.get(tapId) >= index)
			return;
		// Recorded before any request. If the timer and an error both call load for index 2, the
		// second call sees 2 >= 2 and returns.
		mRecord.put(tapId, index);

		// When no source is returned for the index, nothing happens and the chain ends.
		final PlacementInfo adSource = AdContextProvider.getAdAt(index, group.getAdSources());
		if (adSource != null) {
			AdApi.AdProvider adEntry = AdContextProvider.findAdInstance(adSource);
			if (adEntry == null || !adEntry.isReady() || index != 0) {
				LogUtils.i("loadAd", index + "[index : " + group.getRequestCount() + "] tapId : " + tapId + ", type : " + adSource.getGroupId() + ", source  : " + adSource.getSource() + ", placement_id : " + adSource.getPlacementId());
			}

			final AdTimer timer = AdContextProvider.getTimer(tapId);

			// An already ready instance is delivered at once. The timer is cancelled, so no later
			// source is requested.
			if (adEntry != null && adEntry.isReady()) {
				timer.removeCallbacksAndMessages(null);
				callBack.onAdLoaded(adEntry);
			} else {
				final AdApi.AdAdapter adapter = AdApi.AdAdapter.getAdapter(adSource);
				// 若找不到适配器则跳过当前平台
				if (adapter == null) {
					timer.removeCallbacksAndMessages(null);
					// Removing the source shifts every later source down by one index in the
					// group's list.
					group.getAdSources().remove(adSource);//去除当前广告的配置，判定剩下的是否有其他源可以请求
					//广告对应tapid去重中map里的广告总数相等，找一个未失败的广告没找到，报错加载失败
					if(AdContextProvider.getInstance().getAdMap().get(tapId).getAds().size()== group.getAdSources().size()){
						boolean hasUnfailed = false;
						for (AdApi.AdProvider info : AdContextProvider.getInstance().getAdMap().get(tapId).getAds()) {
							if (!info.isFailed()) {
								hasUnfailed = true;
								break;
							}
						}
						if(!hasUnfailed){
							timer.removeCallbacksAndMessages(null);
							callBack.onError(null,"");
							return;
						}
					}
					// The next source has moved up to this index.
					mRecord.put(tapId, index - 1);
					// Lowering the record to index - 1 lets this same index pass the guard. For
					// example, with no adapter at index 1, the record becomes 0 and load(1) now
					// reaches the source that was at index 2.
					load(tapId, group, callBack, index);
					return;
				}
				timer.removeCallbacksAndMessages(null);

				// The next source is scheduled whether or not this one answers, so the waterfall
				// keeps moving after requestGapMillis.
				timer.schedule(adSource, new Runnable() {
					@Override
					public void run() {
						load(tapId, group, callBack, index + 1);
					}
				}, group.getRequestGapMillis());

				// Set before loadAd because AdMobAdapter passes its stored listener to the ad
				// instance at load time.
				adapter.setAdListener(new AdApi.AdEventListener() {
					// Captured just before the request, and used for req_time in the success and
					// failure events.
					private long requestStartTime = System.currentTimeMillis();


					@Override
					public void onAdLoaded(final AdApi.AdProvider adEntry) {
						// Only null or valid wrappers are forwarded and stop the timer. Other
						// fills are only recorded as fill_timeout.
						if(adEntry!= null && !adEntry.isValid()){
							// The timer is not cancelled here, so the next scheduled source still
							// runs.
							SelfAnalytics.sendEvent(new StatisticsData("ad_source", "fill_timeout", tapId, "" + group.getMgId(), adSource.getSource(), adSource.getPlacementId()));


						}else{

							if (callBack != null) {
								callBack.onAdLoaded(adEntry);
							}
							// Cancelling the timer after delivery stops the waterfall at this
							// source.
							timer.removeCallbacksAndMessages(null);
							// req_time is cast to int milliseconds, and load_suc is logged only
							// for null entries or entries that were not served from the cache.
							if (adEntry == null || !adEntry.isFromCache()) {
								Bundle bundle = new Bundle();
								bundle.putString("ad_source", adSource.getSource());
								bundle.putInt("req_time", (int)(System.currentTimeMillis() - requestStartTime));
								PolicyAnalysis.getInstance().logEvent("inad_" + tapId + "_load_suc",bundle);
								SelfAnalytics.sendEvent(new StatisticsData("ad_source", "fill", tapId, "" + group.getMgId(), adSource.getSource(), adSource.getPlacementId()));
							}

						}
					}

					@Override
					public void onAdClicked(AdApi.AdProvider adEntry) {
						if (callBack != null) {
							callBack.onAdClicked(adEntry);
						}

						// Sends group and source click events, and then one click record with the
						// source but no placement id.
						SelfAnalytics.sendEvent(new StatisticsData("mediation_group", "click", tapId, group.getMgId() + "", "", ""));
						SelfAnalytics.sendEvent(new StatisticsData("ad_source", "click", tapId, group.getMgId() + "", adSource.getSource(), adSource.getPlacementId()));
						SelfAnalytics.sendClick(new StatisticsData("mediation_group", "click", tapId, group.getMgId() + "", adSource.getSource(), ""));

					}

					@Override
					public void onError(final AdApi.AdProvider ad, final String msg) {
						ThreadExecutorProxy.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								String firstAdError = "";
								// On the last source, fails the round when every ad under this
								// tapId has failed. The first ad's last error becomes the error
								// text.
								if (index == group.getAdSources().size() - 1) {
									boolean hasUnfailed = false;
									// The loop stops at the first ad that has not failed.
									// firstAdError is read only from the ad at position 0.
									for (int i = 0; i < AdContextProvider.getInstance().getAdMap().get(tapId).getAds().size(); i++) {
										AdApi.AdProvider adWrapper = AdContextProvider.getInstance().getAdMap().get(tapId).getAds().get(i);
										if (i == 0)
											firstAdError = adWrapper.getLastError();

										if (!adWrapper.isFailed()) {
											hasUnfailed = true;
											break;
										}
									}

									if (!hasUnfailed) {
										timer.removeCallbacksAndMessages(null);
										callBack.onError(ad, firstAdError);
										return;
									}
								}

								// 当前广告正在加载，且属于超时失败程序，则继续后面的加载
								if (timer.getAdSource() == adSource) {
									// Clearing the source makes a repeated error for it fail this
									// check, so the chain advances only once.
									timer.clearAdSource();
									timer.removeCallbacksAndMessages(null);
									load(tapId, group, callBack, index + 1);
								}
							}
						});

						// The failure event name depends on the source. For tapId "home", an admob
						// source logs "inad_home_loadadm_fail"; unlisted sources also carry
						// ad_source.
						Bundle bundle = new Bundle();
						bundle.putInt("req_time", (int)(System.currentTimeMillis() - requestStartTime));
						bundle.putString("req_fail_error", msg);
						if ("facebook".equals(adSource.getSource())) {
							PolicyAnalysis.getInstance().logEvent("inad_" + tapId + "_loadfb_fail",bundle);
						} else if ("admob".equals(adSource.getSource())) {
							PolicyAnalysis.getInstance().logEvent("inad_" + tapId + "_loadadm_fail",bundle);
						} else {
							bundle.putString("ad_source", adSource.getSource());
							PolicyAnalysis.getInstance().logEvent("inad_" + tapId + "_loadoth_fail",bundle);
						}
					}

					@Override
					public void onLoggingImpression(AdApi.AdProvider adEntry) {//上报系统广告显示
						if (callBack != null) {
							callBack.onLoggingImpression(adEntry);
						}
						SelfAnalytics.sendEvent(new StatisticsData("mediation_group", "impression", tapId, group.getMgId() + "", "", ""));
						SelfAnalytics.sendEvent(new StatisticsData("ad_source", "impression", tapId, group.getMgId() + "", adSource.getSource(), adSource.getPlacementId()));
						SelfAnalytics.sendImpression(new StatisticsData("mediation_group", "impression", tapId, group.getMgId() + "", adSource.getSource(), ""));
					}

					@Override
					public void onAdClose(AdApi.AdProvider adEntry) {
						if (callBack != null) {
							callBack.onAdClose(adEntry);
						}
					}

					@Override
					public void onRewardVideoComplete(AdApi.AdProvider ad) {
						if (callBack != null) {
							callBack.onRewardVideoComplete(ad);
						}
						SelfAnalytics.sendEvent(new StatisticsData("mediation_group", "complete", tapId, group.getMgId() + "","",""));
						SelfAnalytics.sendEvent(new StatisticsData("ad_source", "complete", tapId, group.getMgId() + "", adSource.getSource(), adSource.getPlacementId()));
					}
				});

				try {
					// The group request event is sent once per round, on the first source only.
					if (index == 0) {
						SelfAnalytics.sendEvent(new StatisticsData("mediation_group", "request", tapId, group.getMgId() + "", "", ""));
					}

					boolean isloaded = adapter.loadAd(adSource);
					if (isloaded) {
						// The source request event is sent only when the adapter reports that the
						// request started.
						SelfAnalytics.sendEvent(new StatisticsData("ad_source", "request", tapId, group.getMgId() + "", adSource.getSource(), adSource.getPlacementId()));
					}

				} catch (Exception e) {
					LogUtils.w("loadAd", "loadAd error!");
					// An exception cancels the timer and fails the whole round through the
					// callback, which may still fall back to a default ad.
					timer.removeCallbacksAndMessages(null);
					callBack.onError(null, Log.getStackTraceString(e));
					LogUtils.w(e);
				}
			}
		}
	}

	public void loadInterstitialAd(String tapId, AdApi.AdEventListener listener) {
	}

	public void loadBannerAd(String tapId, AdApi.AdEventListener listener) {
	}

	public void loadNativeAd(String tapId, AdApi.AdEventListener listener) {
	}

	public void loadVideoAd(String tapId, AdApi.AdEventListener listener) {
	}

	public boolean isLoaded(String tapId) {
		// Checks only the tapId's own ready ad, not default ads.
		return AdContextProvider.getReadyAd(tapId) != null;
	}

	public void show(String tapId, boolean isMuted, AdApi.AdEventListener listener) {
		AdApi.AdProvider adEntry = AdContextProvider.getReadyAd(tapId);
		if (adEntry != null) {
			adEntry.show(isMuted);
		}
	}

	public void show(String tapId, boolean isMuted) {
		AdApi.AdProvider adEntry = AdContextProvider.getReadyAd(tapId);
		// Does nothing when the tapId has no ready ad.
		if (adEntry != null) {
			adEntry.show(isMuted);
		}
	}

}
