/*
 * Holds process-wide ad state: the current activity, the app channel, and per-plan lists of ad
 * providers kept in two AdStateStore instances, one for the default placement ids and one for all
 * others. init must run first: it initializes ContextUtils, starts the heartbeat report and
 * registers lifecycle callbacks that track the latest activity and count started ones. The static
 * helpers all go through the singleton and groupFor, which picks the store by plan id and then
 * asks it for the list, timer, handler or enabled flag.
 */
package com.ads.mediation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ads.mediation.AdConstants.AdTiming;
import com.ads.mediation.AdConstants.DefaultAdIds;
import com.ads.mediation.AdApi.AdAdapter;
import com.ads.mediation.AdApi.AdProvider;
import com.elradex.baseutil.ContextUtils;
import com.elradex.baseutil.PolicyAnalysis;
import com.elradex.baseutil.base.http.HttpUtil;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.baseutil.base.util.SdkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdContextProvider {
    private static AdContextProvider instance;
    private Activity mActivity;
    /**
     * Holds the started activities. Its size going from 0 to 1 marks a move to the foreground.
     */
    private Set<Activity> activities = new HashSet<>();
    private static String channel = "";

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        AdContextProvider.channel = channel;
    }

    /**
     * Creates the singleton on the first call. The second check inside the class lock lets only
     * one of two racing threads build it. The heartbeat Handler is created with the instance and
     * binds to the calling thread's Looper, so the first call must come from a thread that has
     * one.
     */
    public static AdContextProvider getInstance() {
        if (instance == null) {
            synchronized (AdContextProvider.class) {
                if (instance == null) {
                    instance = new AdContextProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Must run once with the Application before the other helpers. getContext returns the
     * application stored by ContextUtils, and activity tracking only starts once the callbacks are
     * registered here. The constant 55 is passed to ContextUtils as it is.
     */
    public static void init(Application app, String channelName, int packageId) {
        ContextUtils.init(app, channelName, packageId, 55);
        AdContextProvider.getInstance().registerActivityCallbacks(app);
    }

    public static Context getContext() {
        return ContextUtils.application;
    }

    /**
     * Returns null until an activity has been created or resumed, and again after the tracked
     * activity is destroyed.
     */
    public static Activity getActivity() {
        return AdContextProvider.getInstance().getCurrentActivity();
    }

    public static String getAppKey() {
        return SdkUtils.getAppKey();
    }

    /**
     * Appends without a duplicate check, so a provider added twice sits in the list twice.
     */
    public static void addAdInstance(String id, AdProvider provider) {
        ArrayList<AdProvider> ads = AdContextProvider.getInstance().getAdList(id);
        if (ads != null) {
            ads.add(provider);
        }
    }

    /**
     * Matches with PlacementInfo.equals against each provider's config. The first match wins; null if
     * none match.
     */
    public static AdProvider findAdInstance(PlacementInfo config) {
        ArrayList<AdProvider> ads = AdContextProvider.getInstance().getAdList(config.getPlanId());
        if (ads != null) {
            Iterator<AdProvider> iterator = ads.iterator();
            while (iterator.hasNext()) {
                AdProvider provider = iterator.next();
                if (config.equals(provider.getConfig())) {
                    return provider;
                }
            }
        }

        return null;
    }

    /**
     * Scans in insertion order and returns the first provider whose isReady is true, so providers
     * added earlier win. Returns null when the list is empty or no provider is ready.
     */
    public static AdProvider getReadyAd(String planId) {
        ArrayList<AdProvider> ads = AdContextProvider.getInstance().getAdList(planId);
        if (ads != null) {
            for (int i = 0; i < ads.size(); i++) {
                AdProvider entry = ads.get(i);
                if (entry.isReady()) {
                    return entry;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Counts only requests that isLoading reports, meaning still inside the load timeout.
     */
    public static boolean isLoadingAny(String planId) {
        ArrayList<AdProvider> ads = AdContextProvider.getInstance().getAdList(planId);
        if (ads != null) {
            for (int i = 0; i < ads.size(); i++) {
                if (ads.get(i).isLoading()) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * ArrayList.remove drops only the first equal entry. The result tells whether anything was
     * removed.
     */
    public static boolean removeAdInstance(String id, AdProvider provider) {
        ArrayList<AdProvider> ads = AdContextProvider.getInstance().getAdList(id);
        if (ads == null) return false;
        return ads.remove(provider);
    }

    /**
     * An index at or past the end returns null instead of throwing. With three entries, index 3
     * gives null.
     */
    public static PlacementInfo getAdAt(int index, ArrayList<PlacementInfo> ads) {
        if (index >= ads.size()) return null;
        return ads.get(index);
    }

    // Does nothing.
    public static void prepareGroup(String groupId) {
    }

    public static AdTimer getTimer(String groupId) {
        return AdContextProvider.getInstance().getGroupTimer(groupId);
    }

    /**
     * static synchronized locks on the AdContextProvider class, so concurrent enable and disable
     * calls run one at a time.
     */
    public synchronized static void setEnabled(String groupId, boolean enabled) {
        AdContextProvider.getInstance().setGroupEnabled(groupId, enabled);
    }

    public static boolean isEnabled(String groupId) {
        return AdContextProvider.getInstance().hasGroupEnabled(groupId);
    }

    private boolean hasGroupEnabled(String groupId) {
        AdStateStore group = groupFor(groupId);
        if (group == null) {
            return false;
        }
        return group.isEnabled(groupId);
    }

    private void setGroupEnabled(String groupId, boolean enabled) {
        AdStateStore group = groupFor(groupId);
        if (group == null) {
            return;
        }
        group.setEnabled(groupId, enabled);
    }

    private AdTimer getGroupTimer(String groupId) {
        AdStateStore group = groupFor(groupId);
        if (group == null) {
            return null;
        }
        return group.getTimer(groupId);
    }

    public Handler getHandler(String groupId) {
        AdStateStore group = groupFor(groupId);
        if (group == null) {
            return null;
        }
        return group.getHandler(groupId);
    }

    private ArrayList<AdProvider> getAdList(String id) {
        AdStateStore group = groupFor(id);
        if (group == null) {
            return new ArrayList<>();
        }
        return group.getAdList(id);
    }


    public static AdStateStore getGroup(String groupId) {
        return AdContextProvider.getInstance().groupFor(groupId);
    }

    // Default placements keep their state apart from the mediated ones.
    public AdStateStore groupFor(String planId) {
        return DefaultAdIds.isDefaultId(planId) ? defaultGroups : normalGroups;
    }

    /**
     * Returns true if at least one ad source in the plan's mediation group has an adapter, because
     * |= keeps true once it is set. With no group entry, or no sources, it returns false.
     */
    public static boolean hasAdapter(String groupId) {
        MediationGroup entry = StrategyLoader.getInstance().getMediationItem(groupId);
        boolean hasAdapter = false;
        if (entry != null) {
            for (PlacementInfo config : entry.getAdSources()) {
                hasAdapter |= (AdAdapter.getAdapter(config) != null);
            }
        }
        return hasAdapter;
    }

    /**
     * Both stores are built when the singleton is constructed, before any method can run, so
     * groupFor always has a store to hand back.
     */
    private AdStateStore normalGroups = new AdStateStore();
    private AdStateStore defaultGroups = new AdStateStore();

    private Activity getCurrentActivity() {
        return mActivity;
    }

    /**
     * Exposes only the states of the non-default store.
     */
    public ConcurrentHashMap<String, AdLoadTracker> getAdMap() {
        return normalGroups == null ? null : normalGroups.getAdStates();
    }

    /**
     * Sends the first heartbeat at once, then hooks the lifecycle callbacks that keep mActivity
     * and the activities set current.
     */
    private AdContextProvider registerActivityCallbacks(Application application) {
        heartbeat.sendEmptyMessage(0);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // mActivity is set on both create and resume, so it follows the activity that most
                // recently did either.
                mActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Starting the one activity class named here never counts toward the foreground,
                // so it can't trigger reportActive(0).
                if (!activity.getClass().getName().equals("com.ixvedor.sight.ad.f.NoDisplayActivity")) {
                    activities.add(activity);
                    // Because the set ignores a second add of the same activity, reportActive(0)
                    // fires once per switch from no started activity to one.
                    if (activities.size() == 1) {
                        LogUtils.v(activity + "app move to foreground.");
                        reportActive(0);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activities.remove(activity);
                // Reaching zero started activities means the app went to the background. This is
                // only logged; nothing is reported.
                if (activities.size() == 0) {
                    LogUtils.v(activity + "app move to background.");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // mActivity is cleared only when the tracked activity itself is destroyed, so
                // destroying some other activity keeps the current reference.
                if (mActivity == activity) {
                    mActivity = null;
                }
                activities.remove(activity);
            }
        });
        return this;
    }

    // Reports activity now and then again every four hours.
    @SuppressLint("HandlerLeak")
    private Handler heartbeat = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Type 1 marks a heartbeat report. reportActive(0) is used for a move to the
            // foreground.
            reportActive(1);
            PolicyAnalysis.getInstance().logEvent("ser_life");
            // Removing pending messages before rescheduling keeps at most one heartbeat queued.
            // The delay is 4 * 60 * 60 * 1000 = 14,400,000 ms.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 4 * 60 * 60 * 1000L);
        }
    };

    /**
     * Sends a GET request whose parameters come from TypedReqParams built from the app context and
     * the type. Success and failure are only logged.
     */
    private void reportActive(int type) {
        HttpUtil httpUtil = new HttpUtil("https://stat.adstats.example/active", HttpUtil.RequestMethod.GET);
        httpUtil.setParams(new TypedReqParams(getContext(), type));
        httpUtil.setRespCallback(new HttpUtil.RespCallback() {
            @Override
            public void onSuccess(int code, String body) {
                LogUtils.i("active success : " + body);
            }

            @Override
            public void onError(int status, Throwable error) {
                LogUtils.i("active fail : " + error.getMessage());
            }
        });
        httpUtil.execute(false);
    }
}
