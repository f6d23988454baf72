/*
 * Defines event names for strategy requests and feedback, and forwards events to the StatsCallback
 * held by StrategySdk. Each forwarding method does nothing while no callback is set.
 */
package com.ads.mediation;

import android.text.TextUtils;

public class StrategyStats {
    public final static String strategyRequest = "strategy_request";
    public final static String strategyFeedbackLocal = "strategy_feedback_local";
    public final static String strategyFeedbackFault = "strategy_feedback_fault";
    public final static String finalRequest = "final_request";
    public final static String finalFeedback = "final_feedback";
    public final static String finalFeedbackSuccess = "final_feedback_success";
    public final static String finalFeedbackFault = "final_feedback_fault";
    public final static String finalFeedbackFaultAnalysis = "final_feedback_fault_analysis";

    public static void logEvent(String adType) {
        if (StrategySdk.statsCallback != null) {
            StrategySdk.statsCallback.logEvent(adType);
        }
    }

    public static void logFeedbackFault(String adType) {
        if (StrategySdk.statsCallback != null) {
            StrategySdk.statsCallback.logFeedbackFault(adType);
        }
    }

    public static void logFeedbackLocal(String adType) {
        if (StrategySdk.statsCallback != null) {
            StrategySdk.statsCallback.logFeedbackLocal(adType);
        }
    }

    public static void logEventWithValue(String adType, String value) {
        if (StrategySdk.statsCallback != null) {
            StrategySdk.statsCallback.logEventWithValue(adType, value);
        }
    }

    /**
     * Routes by tag: a null or empty tag logs nothing, and a tag containing a comma logs a plain
     * event. The tag "16" logs a fault, and any other tag, for example "3", logs local feedback.
     */
    public static void logFeedback(String adType, String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (tag.contains(",")) {
                logEvent(adType);
                return;
            }
            if (tag.equals("16")) {
                logFeedbackFault(adType);
            } else {
                logFeedbackLocal(adType);
            }
        }
    }

}
