/*
 * Receives analytics events from the SDK. The host registers it through StrategySdk, and
 * StrategyStats forwards events to it.
 */
package com.ads.mediation;

public interface StatsCallback {
    void logEvent(String event);

    void logEventWithValue(String event,String value);

    void logFeedbackLocal(String event);

    void logFeedbackFault(String event);

}
