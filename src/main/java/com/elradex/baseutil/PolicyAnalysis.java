/*
 * Singleton that sends each event to Firebase Analytics and to the Facebook AppEventsLogger, and
 * also writes it to the debug log. Either backend may be absent: its field stays null when
 * creating it throws, and logEvent then skips it.
 */
package com.elradex.baseutil;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elradex.baseutil.base.util.LogUtils;

/**
 * 统一的策略分析接口
 */


public class PolicyAnalysis {
    private static PolicyAnalysis instance;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger mAppEventsLogger;

    private PolicyAnalysis() {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ContextUtils.application);
        } catch (Throwable t) {
            LogUtils.w(t);
        }

        try {
            mAppEventsLogger = AppEventsLogger.newLogger(ContextUtils.application);
        } catch (Throwable t) {
            LogUtils.w("AppEventsLogger init fail. Please confirm the facebook sdk is implemented.");
        }
    }

    public static PolicyAnalysis getInstance() {
        if (instance == null) {
            synchronized (PolicyAnalysis.class) {
                if (instance == null) {
                    instance = new PolicyAnalysis();
                }
            }
        }
        return instance;
    }

    public void logEvent(String event) {
        logEvent(event, null);
    }

    /**
     * Builds a readable dump of every param, one "[key,value]" per line. It then passes the same
     * event and bundle to each backend. Any exception is logged and swallowed.
     */
    public void logEvent(String event, Bundle params) {
        try {
            StringBuilder content = new StringBuilder();
            content.append("event : ").append(event);
            if (params != null) {
                content.append(", params : ").append("\n");
                for (String tag : params.keySet()) {
                    Object value = params.get(tag);
                    content.append("[").append(tag).append(",").append(value).append("]").append("\n");
                }
            }
            LogUtils.d("PolicyAnalysis", content.toString());
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent(event, params);
            }
            if (mAppEventsLogger != null) {
                mAppEventsLogger.logEvent(event, params);
            }

        } catch (Exception e) {
            LogUtils.w(e);
        }

    }

    public void sendUserProperty(String name, String value) {
        // Only Firebase receives user properties.
        mFirebaseAnalytics.setUserProperty(name, value);
    }
}
