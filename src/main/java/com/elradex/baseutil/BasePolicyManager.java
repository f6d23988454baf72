/*
 * Base class for managers that keep one policy string cached in their own preference file, named
 * by getPolicySP, and hand it to parsePolicy. On construction it subscribes to GroupManager, so
 * the first successful group fetch triggers fetchPolicy. Then init reuses the cached policy if it
 * is non-empty and under four hours old, and fetches otherwise. Subclasses call savePolicy after a
 * fetch and delayFetchPolicy to schedule the next one. They call syncTime to wipe the counter file
 * named by getCountSP when the local date changes.
 */
package com.elradex.baseutil;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.baseutil.base.util.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BasePolicyManager {
    private static final int WHAT_FETCH_POLICY = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_FETCH_POLICY:
                    fetchPolicy();
                    break;
            }
        }
    };

    public BasePolicyManager() {
        GroupManager.getInstance().register(new GroupManager.OnUpdateListener() {
            @Override
            public void onUpdate(boolean isFirstGet) {
                if (isFirstGet) {
                    fetchPolicy();
                }
            }
        });
        // init runs inside the base constructor, so subclass overrides of getPolicySP, fetchPolicy
        // and parsePolicy execute before the subclass's own fields are initialized.
        init();
    }


    private static String getLocaleDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    protected void init() {
        restorePolicy();
    }

    public abstract void fetchPolicy();

    public abstract void parsePolicy(String value);

    public abstract String getPolicySP();

    protected void savePolicy(String value) {
        //不缓存空值
        if (!TextUtils.isEmpty(value)) {
            PrefUtils.setSP(ContextUtils.application, getPolicySP(), "policy", value);
            PrefUtils.setSP(ContextUtils.application, getPolicySP(), "policy_cache_time", System.currentTimeMillis());
        }
    }

    public abstract String getCountSP();


    private void restorePolicy() {
        String policy = PrefUtils.getSP(getPolicySP(), ContextUtils.application).getString("policy", "");
        long cacheTime = PrefUtils.getSP(getPolicySP(), ContextUtils.application).getLong("policy_cache_time", 0L);
        //如果缓存超过4小时或者缓存为空，重新拉取政策，否者直接解析缓存政策
        if (System.currentTimeMillis() - cacheTime > 4 * 60 * 60 * 1000 || TextUtils.isEmpty(policy)) {
            fetchPolicy();
        } else {
            parsePolicy(policy);
        }
    }

    protected void clearMessage() {
        // Passing null removes every pending message, including a fetch queued by
        // delayFetchPolicy.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected void delayFetchPolicy() {
        Message msg = Message.obtain();
        msg.what = WHAT_FETCH_POLICY;
        mHandler.sendMessageDelayed(msg, 4 * 60 * 60 * 1000);
    }

    protected synchronized void syncTime() {
        try {
            // Dates use yyyy-MM-dd in the default locale and time zone, so the comparison is by
            // local calendar day.
            String oldDay = PrefUtils.getSP(getPolicySP(), ContextUtils.application).getString("last_day", "");
            String newDay = getLocaleDate();
            if (TextUtils.isEmpty(oldDay)) {
                PrefUtils.setSP(ContextUtils.application, getPolicySP(), "last_day", newDay);
            } else if (!newDay.equals(oldDay)) {
                LogUtils.i("a new day begins, yesterday : " + oldDay + ", today : " + newDay);
                //跨天了，清除缓存的次数

                PrefUtils.getSP(getCountSP(), ContextUtils.application).edit().clear().apply();
                PrefUtils.setSP(ContextUtils.application, getPolicySP(), "last_day", newDay);
            }
        } catch (Exception e) {
            LogUtils.w(e);
        }
    }
}
