/*
 * Fetches the ad strategy JSON for one placement and hands it to the placement's callback. load()
 * records whether the caller is on the main thread and runs loadInBackground through TaskRunner.
 * That method looks for a stored response first in a memory map and then in preferences, and
 * reuses it if it is younger than four hours; otherwise it sends a synchronous GET whose outcome
 * comes back through onResponse or onRequestError. Results and errors are posted to the main
 * thread when load() was called there, and are delivered directly on the worker otherwise.
 * Responses are cached per tap id in both stores, and request durations are logged as analytics
 * events.
 */
package com.ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.elradex.baseutil.PolicyAnalysis;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * 广告加载器
 */
public class AdPlacementLoader extends BaseRequestTask implements HttpTask.ResponseCallback {
    private static final String TAG = AdPlacementLoader.class.getName();
    /**
     * Cache lifetime is 4 × 3600 × 1000 = 14,400,000 ms, four hours: a response stored three hours
     * ago is reused, while one stored five hours ago triggers a new request.
     */
    private static final long CACHE_DURATION_MS = 4 * 3600 * 1000;
    /**
     * Shared by all loaders and keyed by tap id. As a WeakHashMap, its entries may vanish once the
     * key string is no longer strongly held, so the preferences copy is the lasting store and
     * refills this map.
     */
    private static Map<String, String> cache = new WeakHashMap<>();
    private Context context;
    /**
     * Set in load() and read by every delivery path to decide whether callbacks are posted to the
     * main thread.
     */
    private boolean onMainThread;
    private AdPlacement placement;
    private String tapId;
    public AdPlacementLoader(Context context, AdPlacement placement) {
        this.context = context;
        this.placement = placement;
        if(placement != null){
            this.tapId = placement.getTapId();
        }
    }

    public void load() {
        if(placement == null){
            deliver(SdkError.INTERNAL_ERROR);
            return;
        }
        // Must be captured before the task leaves the calling thread, because on the worker
        // Looper.myLooper() would describe that thread instead.
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        TaskRunner.execute(this);
    }
    private void deliver(final SdkError error) {
        if (placement == null || placement.getCallback() == null) {
            return;
        }
        if (onMainThread) {
            TaskRunner.postToMain(new Runnable() {
                @Override
                public void run() {
                    placement.getCallback().onError(error);
                }
            });
        } else {
            placement.getCallback().onError(error);
        }
    }
    @Override
    protected void loadInBackground() throws Throwable {
        // The class lock serializes all loaders, so no two placements read or write the shared
        // cache at the same time. Because the HTTP call below is synchronous, its callbacks also
        // run inside this lock.
        synchronized (AdPlacementLoader.class) {
            String cacheValue = cache.get(tapId);
            if(TextUtils.isEmpty(cacheValue)) {//内存获取不到，再试下更新内存缓存
                cacheValue = PreferenceStore.getCachePrefs(context).getString(tapId, "");
                if(!TextUtils.isEmpty(cacheValue)) {
                    cache.put(tapId, cacheValue);
                }
            }
            if(!TextUtils.isEmpty(cacheValue)) { //有缓存
                CachedResponse cachedResponse = CachedResponse.parse(cacheValue);
                if(cachedResponse != null) { //缓存获取成功
                    if(System.currentTimeMillis() - cachedResponse.getTimestamp() < CACHE_DURATION_MS) { //检查缓存是不是没过期
                        handleCache(cachedResponse.getContent());
                        return;
                    }
                }
            }
            // Stored before the network check so that logTiming can later measure the request's
            // duration from this moment.
            PreferenceStore.put(context, "sp_every_request_adplacement_time", System.currentTimeMillis());
            if(!NetworkChecker.isConnected(context)) {
                deliver(SdkError.NETWORK_ERROR);
                return;
            }
            String url = "https://api.adserver.example/ads?";
            HttpTask httpTask = new HttpTask(url, HttpTask.HttpMethod.GET);
            httpTask.setParams(new PlacementParamsProvider(context, placement));
            httpTask.setCallback(this);
            httpTask.setOnMainThread(onMainThread);
            // Blocks until the request finishes; the result arrives through onResponse or
            // onRequestError.
            httpTask.executeSync();
        }
    }

    /**
     * Any throwable that escapes loadInBackground reaches the callback as an internal error.
     */
    @Override
    protected void onError(Throwable t) {
        deliver(SdkError.INTERNAL_ERROR);
    }

    @Override
    protected void onFinished()     {

    }

    @Override
    public void onResponse(int responseCode, String response) {
        // An empty body counts as a server error and skips the timing log.
        if (TextUtils.isEmpty(response)) {
            deliver(SdkError.SERVER_REQUEST_ERROR);
            return;
        }
        // Timed as a success as soon as a body arrives, before the body is parsed or its tap id is
        // checked.
        logTiming(true);
        handleResponse(response);
    }

    private void cacheResponse(JSONObject data) {
        long timestamp = System.currentTimeMillis();            //缓存当前时间
        String content = data.toString(); //缓存返回数据体
        // The stored string carries the save time, so loadInBackground can test its age against
        // CACHE_DURATION_MS.
        String cacheValue = new CachedResponse(timestamp, content).toString();
        cache.put(tapId, cacheValue);
        PreferenceStore.putString(context, tapId, cacheValue);

    }
    /**
     * Only a response that echoes this loader's tap id is cached and delivered. Any other id
     * yields PLACEMENT_NOT_FOUND, and malformed JSON falls to the catch as a server error.
     */
    private void handleResponse(final String response) {
        try {
            final JSONObject data = new JSONObject(response);
            if (data == null){
                deliver(SdkError.SERVER_REQUEST_ERROR);
            }else if (data.has("tap_id") && tapId.equals(data.getString("tap_id"))) {
                cacheResponse(data);//缓存返回数据体
                if(placement!=null && placement.getCallback()!=null) {
                    if (onMainThread) {
                        TaskRunner.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                placement.getCallback().onSuccess(data);
                            }
                        });
                    } else {
                        placement.getCallback().onSuccess(data);
                    }
                }
            } else {
                deliver(SdkError.PLACEMENT_NOT_FOUND);
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) e.printStackTrace();
            deliver(SdkError.SERVER_REQUEST_ERROR);
        }
    }
    /**
     * Reparses the cached content without checking its tap id or caching it again. A corrupt cache
     * entry is reported as an internal error and is not retried over the network.
     */
    private void handleCache(final String response) {
        try {
            final JSONObject data = new JSONObject(response);
            if(placement != null && placement.getCallback()!=null) {
                if (onMainThread) {
                    TaskRunner.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            placement.getCallback().onSuccess(data);
                        }
                    });
                } else {
                    placement.getCallback().onSuccess(data);
                }
            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) e.printStackTrace();
            deliver(SdkError.INTERNAL_ERROR);
        }
    }

    @Override
    public void onRequestError(int responseCode, Throwable t) {
        // Here the failure is delivered before timing is logged, the reverse of the order in
        // onResponse.
        deliver(SdkError.SERVER_REQUEST_ERROR);
        logTiming(false);
    }


    private void logTiming(boolean success) {
        // Measures the milliseconds since the start time saved in loadInBackground; for example, a
        // start saved at 1,000 and a current time of 1,350 give 350. The measurement is stored
        // under the event name itself.
        long lastTime = PreferenceStore.getPrefs(context).getLong("sp_every_request_adplacement_time", 0);
        String eventName = success ? "ser_t_resp_s_a2" : "ser_t_resp_f_a2";
        Bundle bundle = new Bundle();
        bundle.putLong(eventName, System.currentTimeMillis() - lastTime);
        PolicyAnalysis.getInstance().logEvent(eventName, bundle);
    }
}
