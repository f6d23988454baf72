/*
 * Sends ad statistics to fixed HTTP endpoints and keeps failed mediation events for a later retry.
 * sendEvent posts one event on its own pool and stores it through StatisticsDao when the request
 * fails. scheduleReupload re-sends all stored events on another executor and re-arms itself
 * through a Handler every five minutes. sendClick and sendImpression go through HttpUtil.execute
 * and are not stored on failure. Two parameter builders add app, device and event fields to each
 * request.
 */
package com.ads.mediation;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elradex.baseutil.base.database.StatisticsData;
import com.elradex.baseutil.base.database.daos.StatisticsDao;
import com.elradex.baseutil.base.http.HttpUtil;
import com.elradex.baseutil.base.http.IReqParam;
import com.elradex.baseutil.base.thread.ThreadExecutorProxy;
import com.elradex.baseutil.base.thread.ThreadPoolManager;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.baseutil.base.util.SdkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class SelfAnalytics {
    /**
     * Pool used only by sendEvent, built with the given sizes and a 30-second keep-alive.
     */
    private static ThreadPoolManager executor = ThreadPoolManager.buildInstance("SelfAnalyticsUtils", 10, 128, 30L, TimeUnit.SECONDS);
    private static final String TAG = "SelfAnalyticsUtils";
    private static final String MEDIATION_URL = "https://stat.adsdk.example/mediation";
    /**
     * volatile because the calling thread sets it and the worker clears it; it keeps a second pass
     * from starting while one is running.
     */
    private static volatile boolean reuploading = false;

    /**
     * Each message re-enters scheduleReupload, which posts the next one, giving the five-minute
     * loop.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scheduleReupload();
        }
    };

    public static void sendEvent(final StatisticsData data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil httpUtil = new HttpUtil(MEDIATION_URL, HttpUtil.RequestMethod.GET);
                httpUtil.setParams(new EventParams(data));
                httpUtil.setShowLog(false);
                httpUtil.setRespCallback(new HttpUtil.RespCallback() {
                    @Override
                    public void onSuccess(int code, String bodyStr) {
                        LogUtils.i(TAG, "send event(success): " + data.toString());
                    }

                    @Override
                    public void onError(int code, Throwable error) {
                        LogUtils.i(TAG, "send event(fail， code : " + code + ") : " + data.toString());
                        // Only failed events are stored, and the next scheduleReupload pass picks
                        // them up.
                        StatisticsDao.insert(data);
                    }
                });
                httpUtil.executeSync(false);
            }
        });
    }

    // Re-sends events stored after failed uploads and reschedules itself every five minutes.
    public static void scheduleReupload() {
        // Any pending tick is dropped before the next is posted, so repeated calls keep a single
        // timer.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, 5 * 60 * 1000L);
        // The timer is re-armed even when a pass is already running; only the pass itself is
        // skipped.
        if (!reuploading) {
            reuploading = true;
            ThreadExecutorProxy.execute(new Runnable() {
                @Override
                public void run() {
                    // The class lock keeps two passes from overlapping.
                    synchronized (SelfAnalytics.class) {
                        // CopyOnWriteArrayList iterates over a snapshot, so list.remove in
                        // onSuccess does not disturb the loop.
                        final CopyOnWriteArrayList<StatisticsData> list = new CopyOnWriteArrayList<StatisticsData>(StatisticsDao.queryAll());
                        // With nothing stored, the flag is cleared here, because the early return
                        // skips the clear at the end.
                        if (list.isEmpty()) {
                            reuploading = false;
                            return;
                        }
                        LogUtils.i("start reUpload StatisticsData!");
                        for (final StatisticsData item : list) {
                            HttpUtil httpUtil = new HttpUtil(MEDIATION_URL, HttpUtil.RequestMethod.GET);
                            httpUtil.setParams(new EventParams(item));
                            httpUtil.setShowLog(false);
                            httpUtil.setRespCallback(new HttpUtil.RespCallback() {
                                @Override
                                public void onSuccess(int code, String bodyStr) {
                                    // A successful send removes the event from the list; failed
                                    // ones stay.
                                    list.remove(item);
                                }

                                @Override
                                public void onError(int code, Throwable error) {

                                }
                            });
                            httpUtil.executeSync(false);
                        }
                        // The events still in the list are handed to StatisticsDao.add: of 5
                        // stored events with 3 sent, 2 are passed on.
                        StatisticsDao.add(list);
                        reuploading = false;
                    }
                }
            });
        }
    }

    /**
     * No response callback is set, so a failed click is neither stored nor retried.
     */
    public static void sendClick(StatisticsData data) {
        HttpUtil httpUtil = new HttpUtil("https://stat.adsdk.example/click", HttpUtil.RequestMethod.GET);
        httpUtil.setParams(new BasicParams(data));
        httpUtil.execute(false);
    }

    public static void sendImpression(StatisticsData data) {
        HttpUtil httpUtil = new HttpUtil("https://stat.adsdk.example/impression", HttpUtil.RequestMethod.GET);
        httpUtil.setParams(new BasicParams(data));
        httpUtil.execute(false);
    }

    /**
     * Query fields for click and impression requests: app package, a fixed sv value, app version,
     * country, Android ID, tap id, and the network under the key source.
     */
    static class BasicParams implements IReqParam {

        StatisticsData data;

        public BasicParams(StatisticsData data) {
            this.data = data;
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("pkg", SdkUtils.getPackageName(AdContextProvider.getContext()));
            params.put("sv", 55);
            params.put("v", SdkUtils.getAppVerCode(AdContextProvider.getContext()));
            params.put("c", data.getCountry());
            params.put("android_id", SdkUtils.getAndroidId(AdContextProvider.getContext()));
            params.put("tap_id", data.getTapId());
            params.put("source", data.getNetWork());
            return params;
        }
    }

    /**
     * Same base fields as BasicParams plus action, mg_id and type; the network goes under network
     * here rather than source.
     */
    static class EventParams implements IReqParam {

        StatisticsData data;

        public EventParams(StatisticsData data) {
            this.data = data;
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("pkg", SdkUtils.getPackageName(AdContextProvider.getContext()));
            params.put("sv", 55);
            params.put("v", SdkUtils.getAppVerCode(AdContextProvider.getContext()));
            params.put("c", data.getCountry());
            params.put("android_id", SdkUtils.getAndroidId(AdContextProvider.getContext()));
            params.put("action", data.getAction());
            params.put("tap_id", data.getTapId());
            params.put("mg_id", data.getMg_Id());
            params.put("type", data.getType());
            // network and ad_id are added only when non-empty, so a blank value is left out rather
            // than sent empty.
            if (!TextUtils.isEmpty(data.getNetWork())) {
                params.put("network", data.getNetWork());
            }
            if (!TextUtils.isEmpty(data.getAdId())) {
                params.put("ad_id", data.getAdId());
            }
            return params;
        }
    }
}
