/*
 * Sends analytics events for ad requests, loads, failures, clicks and impressions through
 * PolicyAnalysis. logAdEvent picks one helper by event type, and each helper maps the request
 * info's ad type to a fixed event key and passes one number to logEventWithValue. The request-time
 * and impression helpers also keep a per-ad-type timestamp in PreferenceStore, so each value they
 * send depends on the previous call of the same kind for that ad type.
 */
package com.ads.mediation;

import android.os.Bundle;

import com.elradex.baseutil.PolicyAnalysis;

import java.text.DecimalFormat;

public class AdEventLogger {
    public static final int TYPE_REQUEST_TIME = 1;
    public static final int TYPE_REQUEST_LOADED = 2;
    public static final int TYPE_REQUEST_FAILED = 3;
    public static final int TYPE_CLICK = 4;
    public static final int TYPE_IMPRESSION = 5;
    public static final int TYPE_FLOATING = 6;

    /**
     * TYPE_FLOATING and any other unmatched type fall through every branch and log nothing.
     */
    public static void logAdEvent(AdRequestData.AdRequestInfo requestInfo, int type) {
        if(type == TYPE_REQUEST_TIME) {
            logRequestTime(requestInfo, type);
        } else if(type == TYPE_REQUEST_LOADED || type == TYPE_REQUEST_FAILED) {
            logRequestCount(requestInfo, type);
        } else if(type == TYPE_CLICK) {
            logClick(requestInfo, type);
        } else if(type == TYPE_IMPRESSION) {
            logImpression(requestInfo, type);
        }
    }

    private static void logImpression(AdRequestData.AdRequestInfo requestInfo, int type) {
        int adType = requestInfo.getAdType();
        // The impression count sent is the request's loaded count, not a separate impression
        // counter.
        int section = requestInfo.getLoadedCount();
        String keyA = "";
        String keyT = "";
        // Ad types other than 1, 2, 3, 4 and 6 keep both empty keys, and the events are still sent
        // under them.
        switch (adType) {
            case 1:
                keyA = "str_a_alert_ban_imp";
                keyT = "str_t_alert_ban_imp";
                break;
            case 2:
                keyA = "str_a_wifi_ins_imp";
                keyT = "str_t_wifi_ins_imp";
                break;
            case 3:
                keyA = "str_a_unlock_ins_imp";
                keyT = "str_t_unlock_ins_imp";
                break;
            case 4:
                keyA = "str_a_exit_ins_imp";
                keyT = "str_t_exit_ins_imp";
                break;
            case 6:
                keyA = "str_a_flo_ins_imp";
                keyT = "str_t_flo_ins_imp";
                break;
        }

        logEventWithValue(keyA, section);

        // Seconds since the previous impression of this ad type, -1 if none
        long lastDisplayTime = PreferenceStore.getPreferences(AppContext.getContext()).getLong("lastdisplaytime_"+adType, 0);
        double second = -1;
        if(lastDisplayTime != 0) {
            try {
                // Example: an impression 12,346 ms after the last one gives 12.346, formatted to
                // "12.35" and parsed back as 12.35 seconds.
                second = ((System.currentTimeMillis() - lastDisplayTime + 0.0) / 1000);
                DecimalFormat df = new DecimalFormat("#.00");
                String time = df.format(second);
                second = Double.valueOf(time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Stored after the interval is computed, so the next impression of this ad type measures
        // from this one.
        PreferenceStore.put(AppContext.getContext(), "lastdisplaytime_"+adType, Long.valueOf(System.currentTimeMillis()));

        logEventWithValue(keyT, second);
    }

    private static void logClick(AdRequestData.AdRequestInfo requestInfo, int type) {
        int adType = requestInfo.getAdType();
        int click = requestInfo.getClickCount();
        String keyA = "";
        // Ad types outside the listed cases send the click count under the empty key.
        switch (adType) {
            case 1:
                keyA = "str_a_alert_ban_cl";
                break;
            case 2:
                keyA = "str_a_wifi_ins_cl";
                break;
            case 3:
                keyA = "str_a_unlock_ins_cl";
                break;
            case 4:
                keyA = "str_a_exit_ins_cl";
                break;
            case 6:
                keyA = "str_a_flo_ins_cl";
                break;
        }

        logEventWithValue(keyA, click);
    }

    private static void logRequestTime(AdRequestData.AdRequestInfo requestInfo, int type) {
        int adType = requestInfo.getAdType();
        String keyT = "";

        // Seconds since the previous request of this ad type, -1 if none
        long lastRequestTime = PreferenceStore.getPreferences(AppContext.getContext()).getLong("lastrequesttime_"+adType, 0);
        double second = -1;
        if(lastRequestTime != 0) {
            try {
                second = ((System.currentTimeMillis() - lastRequestTime + 0.0) / 1000);
                DecimalFormat df = new DecimalFormat("#.00");
                String time = df.format(second);
                second = Double.valueOf(time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Same pattern as impressions: the previous request time is read first, then replaced by
        // now.
        PreferenceStore.put(AppContext.getContext(), "lastrequesttime_"+adType, Long.valueOf(System.currentTimeMillis()));
        switch (adType) {
            case 1:
                keyT = "str_t_alert_ban_req";
                break;
            case 2:
                keyT = "str_t_wifi_ins_req";
                break;
            case 3:
                keyT = "str_t_unlock_ins_req";
                break;
            case 4:
                keyT = "str_t_exit_ins_req";
                break;
            case 6:
                keyT = "str_t_flo_ins_req";
                break;
        }

        logEventWithValue(keyT, second);
    }

    private static void logRequestCount(AdRequestData.AdRequestInfo requestInfo, int type) {
        int adType = requestInfo.getAdType();
        int request = requestInfo.getRequestCount();
        String keyA = "";
        switch (adType) {
            case 1:
                keyA = "str_a_alert_ban_req";
                break;
            case 2:
                keyA = "str_a_wifi_ins_req";
                break;
            case 3:
                keyA = "str_a_unlock_ins_req";
                break;
            case 4:
                keyA = "str_a_exit_ins_req";
                break;
            case 6:
                keyA = "str_a_flo_ins_req";
                break;
        }

        // Only types 2 and 3 reach this method: a load sends the loaded count, and a failure sends
        // the request count negated, e.g. 3 requests become -3.
        if (type == TYPE_REQUEST_LOADED) {
            request = requestInfo.getLoadedCount();
        } else if (type == TYPE_REQUEST_FAILED) {
            request = -request;
        }

        logEventWithValue(keyA, request);
    }

    /**
     * Only String, Integer, Long and Double values become a parameter. Any other type sends the
     * event with an empty bundle.
     */
    private static void logEventWithValue(String key, Object value) {
        Bundle params = new Bundle();
        if(value instanceof String) {
            params.putString(key, (String)value);
        } else if(value instanceof Integer) {
            params.putInt(key, (Integer)value);
        } else if(value instanceof Long) {
            params.putLong(key, (Long)value);
        } else if(value instanceof Double) {
            params.putDouble(key, (Double)value);
        }
        // The key serves as both the event name and its single parameter name.
        PolicyAnalysis.getInstance().logEvent(key, params);
    }
}
