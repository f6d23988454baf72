/*
 * Application entry point that does its setup only in the main process. There it stores itself as
 * a static instance, starts the lifecycle manager, installs a foreground/background tracker and
 * then initializes two SDKs from manifest meta-data. In each init method the test_server meta-data
 * flag picks test settings. The tracker counts activities that are started and not yet stopped.
 * When that count falls to zero the app is marked as in the background and
 * tapmegaAD.OnApplicationPause(true) is called, and the next activity start reverses this. A
 * nested image loader gives URL image loading to Glide on behalf of the game SDK.
 */
package com.norrivex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.ImageView;

import push.fcm.listener.FCMServiceListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.IImageLoader;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.gamedata.TTInfo;
import com.ixvedor.sight.config.TapConfig;
import com.ixvedor.sight.init.Business;
import com.ixvedor.sight.life.ActivityLifeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class tapmegaApplication extends MultiDexApplication {

    /**
     * Assigned only in the main process, so getInstance returns null in any other process.
     */
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        if (isMainProcess(this)) { // SDK 只在主进程初始化
            // Must be set before initAd, which passes getInstance() to Business.init.
            instance = this;
            ActivityLifeManager.getInstance().onCreate(this);
            // Reset before the callbacks are registered, so starts and stops balance from zero.
            appCount = 0;
            initBackgroundCallBack();

            Log.i("tapmegaAD", "初始化AdSDK");
            initAd();
            initCmGameSdk();

        }
    }

    /**
     * A secondary process such as "pkg:remote" gives false. A null process name also gives false,
     * because String.equals(null) is false.
     */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    /**
     * Finds the entry whose pid matches this process. Returns null if the service or the process
     * list is unavailable, or if no matching entry has a name.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                if (proInfo.processName != null) {
                    return proInfo.processName;
                }
            }
        }
        return null;
    }

    private void initAd() {
        // These defaults remain if the package lookup throws, and in that case test_server stays
        // true.
        String app_key = "";
        String kochava_key = "";
        String ironsource_key = "";
        String mopub_key = "";
        ArrayList<String> tapids = new ArrayList<String>();
        boolean test_server = true;

        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            app_key = appInfo.metaData.getString("tapmega_app_key");
            kochava_key = appInfo.metaData.getString("kochava_key");

            // Bundle.getBoolean returns false for an absent key, so once meta-data is read, only
            // an explicit true selects the test server.
            test_server = appInfo.metaData.getBoolean("test_server");
            String adTapIds = appInfo.metaData.getString("adTapIds");
            ironsource_key = appInfo.metaData.getString("ironsource_key");
            mopub_key = appInfo.metaData.getString("mopub_key");
            // Splits on '#' and drops empty pieces. For example, "a##b#" gives [a, b].
            String[] ids = adTapIds.split("#");
            for (int i = 0; i < ids.length; i++) {
                String str = ids[i];
                if (!str.isEmpty()) {
                    tapids.add(str);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i("tapmegaAD", "初始化AdSDK 参数:   app_key :" + app_key + "  kochava_key:" + kochava_key + "  ironsource_key:" + ironsource_key + "  mopub_key:" + mopub_key + " test_server:" + test_server);
        // The two configurations differ only in the setTestServer() call.
        if (test_server) {

            Business.init(tapmegaApplication.getInstance(), new TapConfig.Builder()
                    .setFCMServiceListener(new FCMServiceListener() {
                        @Override
                        public void onMessageReceived(Object obj) {
                            Log.i("tapmegaAD", "FCM Service Listener onMessageReceived");
                        }
                    })
                    .setAppkey(app_key)
                    .setKochavaKey(kochava_key)
                    .setIronsourceKey(ironsource_key)
                    .setMopubKey(mopub_key)
                    .setTestServer()
                    .setTapIds(tapids)
                    .setKeepAlive(true)
                    .build());
        } else {
            Business.init(tapmegaApplication.getInstance(), new TapConfig.Builder()
                    .setFCMServiceListener(new FCMServiceListener() {
                        @Override
                        public void onMessageReceived(Object obj) {
                            Log.i("tapmegaAD", "FCM Service Listener onMessageReceived");
                        }
                    })
                    .setAppkey(app_key)
                    .setKochavaKey(kochava_key)
                    .setIronsourceKey(ironsource_key)
                    .setMopubKey(mopub_key)
                    .setTapIds(tapids)
                    .setKeepAlive(true)
                    .build());
        }
    }

    private void initCmGameSdk() {

        // Empty strings and a true test_server remain if the lookup throws.
        String cmGame_app_id = "";
        String cmGame_host = "";
        String ttAppId = "";
        String ttBannerId = "";
        String ttInterId = "";
        String ttRewardVideoId = "";
        boolean test_server = true;


        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            cmGame_app_id = appInfo.metaData.getString("cmGame_app_id");
            cmGame_host = appInfo.metaData.getString("cmGame_host");

            ttAppId = appInfo.metaData.getString("ttAppId");
            ttBannerId = appInfo.metaData.getString("ttBannerId");
            ttInterId = appInfo.metaData.getString("ttInterId");
            ttRewardVideoId = appInfo.metaData.getString("ttRewardVideoId");
            // As in initAd, an absent key reads as false.
            test_server = appInfo.metaData.getBoolean("test_server");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CmGameAppInfo ttTmpAppInfo = new CmGameAppInfo();
        ttTmpAppInfo.setAppId(cmGame_app_id);
        ttTmpAppInfo.setAppHost(cmGame_host);
        ttTmpAppInfo.setLanguage(1);


        TTInfo ttInfo = new TTInfo();

        ttInfo.setAppId(ttAppId);
        ttInfo.setRewardVideoId(ttRewardVideoId);
        ttInfo.setBannerId(ttBannerId);
        ttInfo.setInterId(ttInterId);

        // The ad ids reach the SDK only inside this app info object.
        ttTmpAppInfo.setTtInfo(ttInfo);

        // The test_server flag read above is passed as the last argument. A new image loader is
        // created for this call.
        CmGameSdk.INSTANCE.initCmGameSdk(this, ttTmpAppInfo, new CmGameImageLoader(), test_server);
        Log.i("tapmegaAD", "初始化CmGameSdk 参数:   cmGame_app_id :" + cmGame_app_id + "  cmGame_host:" + cmGame_host + "   ttAppId:" + ttAppId + "  ttBannerId:" + ttBannerId + "  ttInterId:" + ttInterId + "  ttRewardVideoId:" + ttRewardVideoId);


    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The lifecycle manager is told after the superclass call, mirroring its start in
        // onCreate.
        ActivityLifeManager.getInstance().onTerminate(this);
    }

    /**
     * True between the stop that brings appCount to zero and the next activity start. Read through
     * IsRunInBackground.
     */
    private boolean isRunInBackground;

    public boolean IsRunInBackground() {
        return isRunInBackground;
    }

    /**
     * Number of activities started and not yet stopped. Only the lifecycle callbacks change it.
     */
    private int appCount;

    private void initBackgroundCallBack() {
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // On first launch the flag is still false, so back2App is not called. It runs only
                // on a return after leaveApp.
                appCount++;
                if (isRunInBackground) {
                    back2App(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: with activities A and B started the count is 2. A stops and it drops to
                // 1, then B stops and it reaches 0, so leaveApp runs once.
                appCount--;
                if (appCount == 0) {
                    leaveApp(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void back2App(Activity activity) {
        // The flag is cleared before the notification, so IsRunInBackground already reads false
        // while OnApplicationPause(false) runs.
        isRunInBackground = false;
        tapmegaAD.OnApplicationPause(false);
    }

    private void leaveApp(Activity activity) {
        // The flag is set before the notification, so IsRunInBackground reads true during
        // OnApplicationPause(true).
        isRunInBackground = true;
        tapmegaAD.OnApplicationPause(true);

    }

    /**
     * Inner, non-static class, so each instance holds a reference to the enclosing application.
     */
    public class CmGameImageLoader implements IImageLoader {

        @Override
        public void loadImage(Context context, String url, ImageView imageView, int defResId) {
            // Caches only the downloaded source data on disk. defResId is shown both while loading
            // and when loading fails.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(defResId).error(defResId).into(new GlideDrawableImageViewTarget(imageView));
        }
    }
}
