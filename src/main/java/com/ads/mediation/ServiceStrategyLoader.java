package com.ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.ads.mediation.AdConstants.AdTiming;
import com.elradex.baseutil.PolicyAnalysis;
import com.elradex.baseutil.base.http.HttpUtil;
import com.elradex.baseutil.base.task.SafeRunnable;
import com.elradex.baseutil.base.thread.ThreadExecutorProxy;
import com.elradex.baseutil.base.util.DataTsParse;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.baseutil.base.util.NetUtils;
import com.elradex.baseutil.base.util.PrefUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Loads one request's strategy. It serves a cached copy younger than cacheTtlMs unless forced,
 * otherwise fetches the policy endpoint, caches the service entries and reports on the caller's
 * thread.
 */
public class ServiceStrategyLoader extends SafeRunnable implements HttpUtil.RespCallback {

    private StrategyRequest request;
    private Context context;
    private boolean mainThread;
    private String cacheKey;

    private static final String className = ServiceStrategyLoader.class.getName();
    /**
     * Shared memory layer over the strategy preferences. Weak keys can be dropped by GC, in which
     * case the preference copy is read and put back.
     */
    private static Map<String, String> memoryCache = new WeakHashMap<>();
    public static final String servicePrefix = "service_";

    /**
     * 1000 * 60 * 60 * 4 = 14400000 ms, which is 4 hours.
     */
    private static final long cacheTtlMs = 1000 * 60 * 60 * 4;

    public ServiceStrategyLoader(Context ct, StrategyRequest req) {
        this.context = ct;
        this.request = req;
        if (req != null) {
            // The key is fixed here, so later changes to the request do not affect the lookup. It
            // is the key cacheServiceConfigs stores the request placement's service entry under.
            this.cacheKey = this.request.getMd5KeyFor(req.getPlacement());
        }
    }

    public void start() {
        if (this.request == null) {
            notifyError(SdkError.internalError);
        } else {
            // Recorded so callbacks return to the main thread when start was called there.
            mainThread = Looper.myLooper() == Looper.getMainLooper();
            ThreadExecutorProxy.execute(this);
        }
    }

    @Override
    public void onSuccess(int statusCode, String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            notifyError(SdkError.internalError);
        } else {
            logResponseTime(true);
            handleResponse(responseBody);
        }
    }

    private void handleResponse(String body) {

        try {
            final JSONObject json = new JSONObject(body);
            if (json != null) {
                // The first success time is written once and later sent as "ft".
                long firstStrategyTime = PrefUtils.getCommonSP(context).getLong("strategy_first_server_time", 0);
                if (firstStrategyTime == 0) {// 第一次请求成功
                    PrefUtils.setCommonSP(context, "strategy_first_server_time", System.currentTimeMillis());
                }

                // Runs before the listener. An exception here skips onSuccess and reports
                // internalError. Only service_ entries are cached, each under getMd5KeyFor(its
                // suffix); the one for the request's placement is what cacheKey finds.
                cacheServiceConfigs(json);

                if (request != null && request.getListener() != null) {
                    if (mainThread) {
                        ThreadExecutorProxy.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                request.getListener().onSuccess(json);
                            }
                        });
                    } else {
                        request.getListener().onSuccess(json);
                    }
                }
            } else {
                notifyError(SdkError.internalError);
            }
        } catch (Exception e) {
            if (LogUtils.isDebug()) e.printStackTrace();
            notifyError(SdkError.internalError);
        }
    }

    /**
     * strategy 响应中的 key, 以"service_"开头的缓存到专门的缓存文件
     */
    private void cacheServiceConfigs(JSONObject response) {
        // 响应中 "strategy" 等以外的 JSONObject
        JSONObject serviceObj;

        Iterator<String> iterator = response.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.startsWith(servicePrefix)) {
                serviceObj = response.optJSONObject(key);
                if (serviceObj.has("config")) {
                    if (serviceObj.optJSONObject("config") != null) {
                        // Stored as {"service_x": {...}} wrapped with the current time, so a cache
                        // hit hands the listener the same one-key shape. For example, key
                        // "service_feed" is cached for placement "feed".
                        String cacheStr = "{\"" + key + "\":" + serviceObj + "}";
                        cacheStr = new DataTsParse(System.currentTimeMillis(), cacheStr).toString();
                        String placement = key.substring(servicePrefix.length());

                        memoryCache.put(request.getMd5KeyFor(placement), cacheStr);
                        PrefUtils.setStrategyDataSP(context, request.getMd5KeyFor(placement), cacheStr);
                    }
                }
            }
        }
    }

    private void dispatchResponse(String body) {
        try {
            final JSONObject json = new JSONObject(body);
            // dispatch response
            if (request != null && request.getListener() != null) {
                if (mainThread) {
                    ThreadExecutorProxy.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            request.getListener().onSuccess(json);
                        }
                    });
                } else {
                    request.getListener().onSuccess(json);
                }
            }
        } catch (Exception e) {
            if (LogUtils.isDebug()) e.printStackTrace();
            notifyError(SdkError.internalError);
        }
    }

    @Override
    public void onError(int statusCode, Throwable cause) {
        // The listener is notified before the response time is logged.
        notifyError(SdkError.serverError);
        logResponseTime(false);
    }

    private void notifyError(final SdkError error) {
        if (request != null && request.getListener() != null) {
            if (mainThread) {
                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        request.getListener().onError(error);
                    }
                });
            } else {
                request.getListener().onError(error);
            }
        }
    }

    @Override
    protected void doInBackground() throws Throwable {
        // A class-wide lock serializes every loader, held across the cache reads and executeSync.
        synchronized (ServiceStrategyLoader.class) {
            // 从sharedpreference或者memory里读取
            if (!request.isForce()) {
                String memoryCacheData = memoryCache.get(cacheKey);
                if (TextUtils.isEmpty(memoryCacheData)) {
                    memoryCacheData = PrefUtils.getStrategyDataSDP(context).getString(cacheKey, "");
                    if (!TextUtils.isEmpty(memoryCacheData)) {
                        memoryCache.put(cacheKey, memoryCacheData);
                    }
                }

                if (!TextUtils.isEmpty(memoryCacheData)) {
                    DataTsParse parse = DataTsParse.parse(memoryCacheData);
                    //验证是否过期
                    if (parse != null && (System.currentTimeMillis() - parse.getTs()) < cacheTtlMs) {
                        dispatchResponse(parse.getData());
                        return;
                    }
                }
            }
            // 强制请求网络
            PrefUtils.setCommonSP(context, "sp_every_request_strategy_time", System.currentTimeMillis());
            if (!NetUtils.isNetworkOK(context)) {
                notifyError(SdkError.networkError);
            } else {
                HttpUtil httpUtil = new HttpUtil(ServerConfig.Endpoints.policyUrl, HttpUtil.RequestMethod.GET);
                httpUtil.setParams(new PolicyReqParams(context));
                httpUtil.setRespCallback(this);
                httpUtil.executeSync(mainThread);
            }
        }
    }

    /**
     * Any exception thrown from doInBackground is reported as internalError.
     */
    @Override
    protected void handleError(Throwable e) {
        notifyError(SdkError.internalError);
    }

    @Override
    protected void handleFinally() {

    }

    private void logResponseTime(boolean success) {
        // With no stored start time, the logged duration equals the current epoch milliseconds.
        long lastTime = PrefUtils.getCommonSP(context).getLong("sp_every_request_strategy_time", 0);
        final String event = success ? "ser_t_resp_s_a1" : "ser_t_resp_f_a1";

        Bundle b = new Bundle();
        b.putLong(event, System.currentTimeMillis() - lastTime);
        PolicyAnalysis.getInstance().logEvent(event, b);
    }
}
