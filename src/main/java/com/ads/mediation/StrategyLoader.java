package com.ads.mediation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ads.mediation.AdConstants.AdTiming;
import com.elradex.baseutil.PolicyAnalysis;
import com.elradex.baseutil.base.http.HttpUtil;
import com.elradex.baseutil.base.thread.ThreadExecutorProxy;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.baseutil.base.util.NetUtils;
import com.elradex.baseutil.base.util.PrefUtils;

import org.json.JSONObject;

/**
 * Loads the mediation strategy from cache or network, reloads it when it expires, and retries
 * failed loads.
 */
public class StrategyLoader {
    private final String strategyUrl = "https://api.mediation.example/mediation";

    private static StrategyLoader instance;

    private StrategyGroupSet strategy;

    private int retryCount = 0;

    private int requestCount = 0;

    private boolean firstLoad = true;

    /**
     * Set while a load runs, so repeated calls do nothing. applyStrategy and onLoadFailed clear
     * it.
     */
    private boolean loading = false;

    private long requestStartTime;

    public static StrategyLoader getInstance() {
        if (instance == null) {
            synchronized (StrategyLoader.class) {
                if (instance == null) {
                    instance = new StrategyLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Both handlers use the no-argument constructor, so they run on the looper of the thread that
     * creates the singleton.
     */
    @SuppressLint("HandlerLeak")
    private Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            retry();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler networkRetryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (NetUtils.isNetworkOK(AdContextProvider.getContext())) {
                loadStrategy();
            } else {
                // While offline, checks again every 30 seconds instead of requesting.
                sendEmptyMessageDelayed(0, 30 * 1000);
            }
        }
    };

    private AdApi.InitListener pendingInitListener;

    /**
     * The listener is called at once if a strategy is already loaded; otherwise it is kept until
     * the first applyStrategy. Only one listener is kept, and a later call replaces it.
     */
    public void setOnInitedListener(AdApi.InitListener listener) {
        if (strategy != null) {
            listener.onInited();
        } else {
            pendingInitListener = listener;
        }
    }

    public void loadStrategy() {
        if (!loading) {
            loading = true;
            LogUtils.i("start loading Strategy!");
            try {
                long cacheTime = PrefUtils.getStrategyDataSDP(AdContextProvider.getContext()).getLong("strategy_data_cache_time", 0);
                String cacheStrategy = PrefUtils.getStrategyDataSDP(AdContextProvider.getContext()).getString("strategy_data_cache", "");
                // A cached strategy is reused while younger than its update frequency. For
                // example, a frequency of 3,600,000 ms and a cache 600,000 ms old leave 3,000,000
                // ms, logged as 3000s.
                if (cacheTime > 0 && !TextUtils.isEmpty(cacheStrategy)) {
                    // StrategyGroupSet keeps what it could parse, so a corrupt cache throws here.
                    new JSONObject(cacheStrategy);
                    StrategyGroupSet strategy = new StrategyGroupSet(cacheStrategy);
                    long validTime = System.currentTimeMillis() - cacheTime;

                    if (validTime < strategy.getUpdateFrequency()) {
                        validTime = strategy.getUpdateFrequency() - validTime;

                        LogUtils.i("use cache strategy (valid time :" + validTime / 1000 + "s)");

                        strategy.setUpdateFrequency((int) (validTime / 1000));
                        applyStrategy(strategy);
                        return;
                    }
                }
            } catch (Exception e) {
                // A cache that fails to parse is logged and the load goes on to the network.
                LogUtils.w(e);
            }

            // Captured before the increment, so req_num is 1 only for the first network request.
            final int requestIndex = this.requestCount;

            Bundle bundle = new Bundle();
            bundle.putInt("req_num", requestIndex == 0 ? 1 : 0);
            PolicyAnalysis.getInstance().logEvent("med_str_req", bundle);

            requestCount++;
            requestStartTime = System.currentTimeMillis();
            HttpUtil httpUtil = new HttpUtil(strategyUrl, HttpUtil.RequestMethod.GET);
            httpUtil.setParams(new PolicyReqParams(AdContextProvider.getContext()));
            httpUtil.setRespCallback(new HttpUtil.RespCallback() {
                @Override
                public void onSuccess(int code, String data) {
                    LogUtils.i("load strategy success.");

                    // An empty body counts as a failure and is retried like a network error.
                    if (TextUtils.isEmpty(data)) {
                        loading = false;
                        onLoadFailed("strategy is empty.");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("req_num", requestIndex == 0 ? 1 : 0);
                        bundle.putDouble("req_time", (System.currentTimeMillis() - requestStartTime) / 1000.0f);
                        PolicyAnalysis.getInstance().logEvent("med_str_got", bundle);

                        applyStrategy(new StrategyGroupSet(data));

                        // Saved with the current time, which starts the validity window checked
                        // above.
                        PrefUtils.setStrategyDataSP(AdContextProvider.getContext(), "strategy_data_cache_time", System.currentTimeMillis());
                        PrefUtils.setStrategyDataSP(AdContextProvider.getContext(), "strategy_data_cache", data);
                    }
                }

                @Override
                public void onError(int code, Throwable msg) {
                    onLoadFailed(msg.getMessage());
                }
            });
            httpUtil.execute(false);
        }
    }

    private void applyStrategy(StrategyGroupSet data) {
        loading = false;
        // Retry backoff starts over after any successful load.
        retryCount = 0;

        strategy = data;
        // Clears any pending reload so only one is queued. Then schedules the next load 1 second
        // after the strategy's update frequency.
        networkRetryHandler.removeCallbacksAndMessages(null);
        networkRetryHandler.sendEmptyMessageDelayed(0, getCacheTime() + 1000);

        // Loading all ads and notifying the pending listener happen only once, on the main thread.
        if (firstLoad) {
            firstLoad = false;

            ThreadExecutorProxy.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    DefaultAdLoader.getInstance().loadAll();
                    if (pendingInitListener != null) {
                        pendingInitListener.onInited();
                        pendingInitListener = null;
                    }
                }
            });
        }
    }

    private void onLoadFailed(String errorType) {
        Bundle bundle = new Bundle();
        // requestCount was already incremented for this request, so 1 marks the first one.
        bundle.putInt("req_num", requestCount == 1 ? 1 : 0);
        bundle.putDouble("req_time", (System.currentTimeMillis() - requestStartTime) / 1000.0f);
        bundle.putString("load_error_type", errorType);
        PolicyAnalysis.getInstance().logEvent("med_str_fail", bundle);

        loading = false;
        LogUtils.e("load strategy fail. (msg : " + errorType + ")");

        // 前3次失败30秒后重试，之后10分钟后重试
        if (retryCount < 3) {
            retryHandler.sendEmptyMessageDelayed(0, 30000L);
        } else {
            retryHandler.sendEmptyMessageDelayed(0, 600000L);
        }
    }

    public MediationGroup getMediationItem(String placeId) {
        if (strategy == null || strategy.getMediations() == null) {
            return null;
        }
        return strategy.getMediations().get(placeId);
    }

    /**
     * Requires a loaded strategy.
     */
    public int getCacheTime() {
        return strategy.getUpdateFrequency();
    }


    /**
     * retryCount counts failures since the last success and picks the delay in onLoadFailed.
     */
    public synchronized void retry() {
        retryCount++;
        loadStrategy();
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }
}
