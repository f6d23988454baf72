/*
 * Tracks the user's group names, read from a Firebase Remote Config key. Each name is kept for a
 * week and persisted as a JSON array in common preferences. The private Timer handler drives a
 * loop: init schedules the first fetchGroup, whose completion callback updates the list, saves it,
 * notifies registered listeners and schedules the next fetch after rc_interval. Each fetch attempt
 * and each result is also logged as an analytics event through PolicyAnalysis. getGroupsJson
 * exposes the current names.
 */
package com.elradex.baseutil;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.baseutil.base.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户分组
 */


public class GroupManager {
    private static GroupManager instance;
    private static final int WHAT_FETCH_GROUP = 1;
    /**
     * Copy-on-write so fetchGroup can remove entries while iterating over the list.
     */
    private CopyOnWriteArrayList<Group> mList = new CopyOnWriteArrayList<>();
    private Timer mHandler = new Timer();
    private FirebaseRemoteConfig mConfig;
    /**
     * Refetch period in ms. It starts at 15 minutes and is replaced by each successful fetch, but
     * it is not persisted, so init always schedules against the 15-minute default.
     */
    private long rc_interval = 15 * 60 * 1000;
    private List<OnUpdateListener> mOnUpdateListeners = new ArrayList<>();

    private GroupManager() {
        init();
    }

    /**
     * Lazy singleton with a double check. The first call constructs the instance and starts the
     * fetch schedule.
     */
    public static GroupManager getInstance() {
        if (instance == null) {
            synchronized (GroupManager.class) {
                if (instance == null) {
                    instance = new GroupManager();
                }
            }
        }
        return instance;
    }

    protected void init() {
        mConfig = FirebaseRemoteConfig.getInstance();
        // The flag defaults to true, so only the first run on a fresh install takes this branch.
        // It is cleared before the fetch, so later runs never take it.
        if (PrefUtils.getCommonSP(ContextUtils.application).getBoolean("isFirstRequestGroup", true)) {
            PrefUtils.setCommonSP(ContextUtils.application, "isFirstRequestGroup", false);
            //第一次直接拉取用户分组
            delayFetchGroup(500);
        } else {
            // Stored groups are loaded before the next fetch, so getGroupsJson has values right
            // away.
            restoreGroup();
            long time = PrefUtils.getCommonSP(ContextUtils.application).getLong("last_fetch_group_time", 0L);
            long temp = System.currentTimeMillis() - time;
            if (temp > rc_interval) {
                delayFetchGroup(500);
            } else {
                // Waits out the rest of the interval. For example, a last fetch 5 minutes ago with
                // the 15-minute default gives a delay of 600,000 ms.
                delayFetchGroup(rc_interval - temp);
            }
        }
    }

    private void fetchGroup() {

        final String userGroupKey = ServerConstant.getUserGroupKey();
        // The previous attempt's time is read before being overwritten with now, so the event can
        // report the gap between attempts.
        long start = PrefUtils.getCommonSP(ContextUtils.application).getLong("fetch_group_time", 0L);
        final long now = System.currentTimeMillis();
        PrefUtils.setCommonSP(ContextUtils.application, "fetch_group_time", now);
        Bundle bundle = new Bundle();
        //第一个参数决定这个事件新建哪个key，第二个参数决定key对应的value
        bundle.putString("req_rc_" + userGroupKey, userGroupKey);
        // Gap since the previous attempt in ms, 0 on the very first.
        bundle.putLong("req_gap_time", start == 0 ? 0 : now - start);
        PolicyAnalysis.getInstance().logEvent("gro_fir_in_req_rc", bundle);
        // Recorded when the request is sent, before the result is known, so a failed fetch also
        // counts for init's interval check.
        PrefUtils.setCommonSP(ContextUtils.application, "last_fetch_group_time", System.currentTimeMillis());
        // The argument is the cache expiration in seconds, so values cached within the last 10
        // seconds may be returned without a network call.
        mConfig.fetch(10).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    mConfig.activateFetched();
                    String userGroup = mConfig.getString(userGroupKey);
                    long interval = mConfig.getLong("rc_interval");
                    // The remote interval is in minutes with a 15-minute floor. A value of 30
                    // gives 1,800,000 ms; 0 or a missing value gives 900,000 ms.
                    rc_interval = Math.max(interval, 15) * 60 * 1000;
                    LogUtils.d("update group success. current is " + userGroup);
                    // The flag is set on the success that finds no stored groups; only that
                    // success passes true to the listeners.
                    boolean isFirstGet = false;
                    if (!TextUtils.isEmpty(userGroup)) {
                        // True only when the list is empty and no earlier success has set the
                        // stored flag.
                        if (mList.isEmpty() && !PrefUtils.getCommonSP(ContextUtils.application).getBoolean("is_first_get_group",
                                false)) {
                            //存储中没有数据，则标记为拉取成功过
                            PrefUtils.setCommonSP(ContextUtils.application, "is_first_get_group", true);
                            isFirstGet = true;
                        }
                        //删除重复分组
                        for (Group temp : mList) {
                            if (TextUtils.equals(temp.getName(), userGroup)) {
                                // Removing inside the loop works because the copy-on-write
                                // iterator walks a snapshot. The fresh entry is then appended, so
                                // the current group always ends up last.
                                mList.remove(temp);
                            }
                        }
                        mList.add(new Group(userGroup, System.currentTimeMillis()));
                        saveGroup();
                    }
                    // Listeners are called on every successful fetch, even when the group value is
                    // empty.
                    for (OnUpdateListener listener : mOnUpdateListeners) {
                        listener.onUpdate(isFirstGet);
                    }
                    //rc请求成功
                    Bundle b = new Bundle();
                    b.putInt("req_time", (int) (System.currentTimeMillis() - now));
                    //第一个参数决定这个事件新建哪个key，第二个参数决定key对应的value
                    b.putString("key_value", userGroup);
                    PolicyAnalysis.getInstance().logEvent("gro_fir_rc_req_" + userGroupKey + "_suc", b);

                } else {
                    LogUtils.w("update group fail." + task.getException());
                    Bundle b = new Bundle();
                    b.putInt("req_time", (int) (System.currentTimeMillis() - now));
                    //第一个参数决定这个事件新建哪个key，第二个参数决定key对应的value
                    b.putString("req_fail_error", "" + task.getException());
                    PolicyAnalysis.getInstance().logEvent("gro_fir_rc_req_" + userGroupKey + "_fail", b);
                }
                //重新拉取rc
                delayFetchGroup(rc_interval);
            }
        });
    }

    private void delayFetchGroup(long time) {
        // Clears any pending fetch, so only one is queued at a time.
        mHandler.removeMessages(WHAT_FETCH_GROUP);
        Message msg = Message.obtain();
        msg.what = WHAT_FETCH_GROUP;
        mHandler.sendMessageDelayed(msg, time);
    }

    /**
     * Returns the names joined by commas in list order, for example "a,b", or an empty string when
     * there are none.
     */
    public String getGroupsJson() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mList.size(); i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(mList.get(i).getName());
        }
        return stringBuilder.toString();
    }

    /**
     * Also prunes expired groups from mList before writing, so the stored array and the list hold
     * only valid entries.
     */
    private void saveGroup() {
        JSONArray jsonArray = new JSONArray();
        List<Group> tempList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            Group group = mList.get(i);
            if (group.isValid()) {
                jsonArray.put(group.toString());
            } else {
                tempList.add(group);
            }
        }
        mList.removeAll(tempList);
        PrefUtils.setCommonSP(ContextUtils.application, "mediation_user_group", jsonArray.toString());
    }

    private void restoreGroup() {
        String json = PrefUtils.getCommonSP(ContextUtils.application).getString("mediation_user_group", "[]");
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                Group group = new Group(jsonObject.optString("name"), jsonObject.optLong("fetchTime"));
                if (group.isValid()) {
                    mList.add(group);
                }
            }
        } catch (JSONException e) {
            // Groups parsed before the error stay in the list.
            LogUtils.w(e);
        }
    }

    public void register(OnUpdateListener onUpdateListener) {
        // Duplicates are ignored, so each listener is called once per update.
        if (!mOnUpdateListeners.contains(onUpdateListener)) {
            mOnUpdateListeners.add(onUpdateListener);
        }
    }

    public void unregister(OnUpdateListener onUpdateListener) {
        mOnUpdateListeners.remove(onUpdateListener);
    }

    public interface OnUpdateListener {
        void onUpdate(boolean isFirstGet);
    }

    static class Group {


        private String name;

        private Long fetchTime;

        //一周的有效期
        static Long validity = 7 * 24 * 3600 * 1000L;

        Group(String name, Long fetchTime) {
            this.name = name;
            this.fetchTime = fetchTime;
        }

        public String getName() {
            return name;
        }

        public Long getFetchTime() {
            return fetchTime;
        }

        boolean isValid() {
            // Validity is 604,800,000 ms, so a group fetched at time t stays valid until just
            // before t plus seven days.
            return System.currentTimeMillis() < fetchTime + validity;
        }

        @Override
        public String toString() {
            // This is the element format saveGroup stores; restoreGroup parses these strings back
            // with JSONObject.
            return "{\"name\"=\"" + name + "\", \"fetchTime\"=" + fetchTime + "}";
        }
    }

    @SuppressLint("HandlerLeak")
    class Timer extends Handler {
        private Timer() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_FETCH_GROUP:
                    fetchGroup();
                    break;
            }
        }
    }
}
