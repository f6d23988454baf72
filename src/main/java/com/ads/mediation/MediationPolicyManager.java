/*
 * Fetches per-ad-id policies from the server, keeps them in policyMap, and applies them in two
 * checks that return a code for loading and for showing an ad. fetchPolicy requests the policy
 * JSON, passes the response to parsePolicy, and schedules the next fetch whether the request
 * succeeds or fails. checkLoadAllowed and checkShowAllowed return 0 to allow, or a positive reason
 * code otherwise, and keep their frequency counters in the getCountSP preferences. The caps they
 * test only advance when incrementRequestCount, incrementShowCount and setLastShowTime are called
 * separately.
 */
package com.ads.mediation;

import android.os.Bundle;

import com.elradex.baseutil.BasePolicyManager;
import com.elradex.baseutil.ContextUtils;
import com.elradex.baseutil.GroupManager;
import com.elradex.baseutil.PolicyAnalysis;
import com.elradex.baseutil.PolicyParams;
import com.elradex.baseutil.base.http.HttpUtil;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.baseutil.base.util.PrefUtils;
import com.elradex.sdk.adsdk.Mediation;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MediationPolicyManager extends BasePolicyManager {

    private static MediationPolicyManager instance;
    private ConcurrentHashMap<String, AdPolicy> policyMap;
    /**
     * A listed id with no fetched policy falls back to defaultPolicy, whose switch value of 0
     * blocks loading. An id not in Mediation.idArray gets unknownPolicy, whose switch is 1. All
     * other fields keep AdPolicy's defaults, which impose no caps.
     */
    private static AdPolicy defaultPolicy = new AdPolicy(0);
    private static AdPolicy unknownPolicy = new AdPolicy(1);

    private MediationPolicyManager() {
    }

    public static MediationPolicyManager getInstance() {
        if (instance == null) {
            synchronized (MediationPolicyManager.class) {
                if (instance == null) {
                    instance = new MediationPolicyManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void fetchPolicy() {
        clearMessage();

        // The previous fetch time is read before the new one is stored, so the logged gap covers
        // the time between two requests. A stored 0 means there was no earlier fetch, and the gap
        // is logged as 0.
        long last_time = PrefUtils.getSP(getPolicySP(), ContextUtils.application).getLong("fetch_policy_time", 0);
        final long startTime = System.currentTimeMillis();

        PrefUtils.setSP(ContextUtils.application, getPolicySP(), "fetch_policy_time", startTime);

        Bundle bundle = new Bundle();
        bundle.putLong("req_gap_time", last_time == 0 ? 0 : startTime - last_time);
        PolicyAnalysis.getInstance().logEvent("gro_ser_in_req", bundle);

        HttpUtil httpUtil = new HttpUtil(getPolicyUrl(), HttpUtil.RequestMethod.GET);
        httpUtil.setParams(new PolicyParams(GroupManager.getInstance().getGroupsJson(), getPolicySP(), Mediation.mIds));
        httpUtil.setRespCallback(new HttpUtil.RespCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LogUtils.i("update policy success.");
                // first_get_policy is written only on the first successful fetch, because every
                // later success finds a value above 0.
                if (PrefUtils.getSP(getPolicySP(), ContextUtils.application).getLong("first_get_policy", 0) <= 0) {
                    PrefUtils.setSP(ContextUtils.application, getPolicySP(), "first_get_policy", System.currentTimeMillis());
                }
                savePolicy(data);
                parsePolicy(data);

                Bundle bundle1 = new Bundle();
                bundle1.putInt("req_time", (int) (System.currentTimeMillis() - startTime));
                PolicyAnalysis.getInstance().logEvent("gro_ser_in_req_suc", bundle1);

                // Both callbacks reschedule, so a failed request does not stop the periodic
                // refresh.
                delayFetchPolicy();
            }

            @Override
            public void onError(int code, Throwable msg) {
                LogUtils.i("update policy fail.");
                Bundle bundle12 = new Bundle();
                bundle12.putInt("req_time", (int) (System.currentTimeMillis() - startTime));
                bundle12.putString("req_fail_error", msg.getMessage());
                PolicyAnalysis.getInstance().logEvent("gro_ser_in_req_fail", bundle12);
                delayFetchPolicy();
            }
        });
        httpUtil.execute(true);
    }

    @Override
    public void parsePolicy(String data) {
        // Creates the map lazily. Each key under data.policies is an ad id, and entries for ids
        // missing from a new response are kept. A response without data or policies throws a
        // NullPointerException, which the catch logs, leaving the map unchanged.
        if (policyMap == null) {
            policyMap = new ConcurrentHashMap<>();
        }

        try {
            JSONObject policies = new JSONObject(data).optJSONObject("data").optJSONObject("policies");
            Iterator<String> iterator = policies.keys();
            while (iterator.hasNext()) {
                String adId = iterator.next();
                policyMap.put(adId, new AdPolicy(policies.optJSONObject(adId)));
            }
        } catch (Exception e) {
            LogUtils.w(e);
        }
    }

    @Override
    public String getCountSP() {
        // Two preference files are used: this one holds the per-id counters and show and click
        // times, and the cache file holds the fetch timestamps.
        return "mediation_policy";
    }

    @Override
    public String getPolicySP() {
        return "mediation_policy_cache";
    }

    protected String getPolicyUrl() {
        return "https://api.mediation.example/inapp/policies";
    }

    private AdPolicy getPolicy(String adId) {
        if (policyMap == null) {
            policyMap = new ConcurrentHashMap<>();
        }

        AdPolicy adPolicy = policyMap.get(adId);
        if (adPolicy == null) {

            if (Mediation.idArray.contains(adId)) {
                adPolicy = defaultPolicy;
            } else {
                adPolicy = unknownPolicy;
            }
        }
        return adPolicy;
    }

    /**
     * Return codes: 2 means the show interval has not elapsed, 3 the show cap is reached, 4 the
     * first impression is skipped, 5 the impression frequency is not yet met, and 0 allowed. With
     * no recorded show time the last time is 0, so the difference is huge and the interval check
     * passes.
     */
    public int checkShowAllowed(String adId) {
        syncTime();
        AdPolicy policy = getPolicy(adId);
        long lastShowTime = getLastShowTime(adId);
        if (System.currentTimeMillis() - lastShowTime < policy.getShowIntervalMs()) {
            Bundle bundle = new Bundle();
            bundle.putInt("show_gap", policy.showIntervalMinutes);
            PolicyAnalysis.getInstance().logEvent("inad_" + adId + "_showgap_fail", bundle);
            return 2;
        } else {
            int showCount = PrefUtils.getSP(getCountSP(), ContextUtils.application).getInt("ad_show_time_" + adId, 0);
            // A showMax of 0 or below, including the -1 default, means there is no cap.
            if (policy.showMax > 0 && showCount >= policy.showMax) {
                Bundle bundle = new Bundle();
                bundle.putInt("show_time", policy.showMax);
                PolicyAnalysis.getInstance().logEvent("inad_" + adId + "_showtime_fail", bundle);
                return 3;
            } else {
                /**
                 * 展示频次
                 */
                boolean isFirstFrequency = PrefUtils.getSP(getCountSP(), ContextUtils.application).getBoolean("first_impression_" + adId, true);
                int freCount = PrefUtils.getSP(getCountSP(), ContextUtils.application).getInt("ad_impression_frequency_" + adId, 1);


                // Frequency example with impression_frequency 3 on later checks: the counter
                // starts at 1, the next two checks move it to 2 and then 3 and return 5, and the
                // third finds 3 not below 3, resets it to 1 and allows the show. So one show in
                // three passes. With a frequency of 1, every check resets the counter and allows
                // the show.
                if (isFirstFrequency) {
                    PrefUtils.setSP(ContextUtils.application, getCountSP(), "first_impression_" + adId, false);
                    // Only the first check for an id takes this branch. When is_first_impression
                    // is not 1, that show is skipped and the counter is bumped once, unless it
                    // already equals the frequency, so the skipped check counts toward the next
                    // cycle. When the flag is 1, control falls through to the reset and the first
                    // show is allowed.
                    if (policy.firstImpressionFlag != 1) {
                        if (freCount != policy.impressionFrequency) {
                            freCount += 1;
                            PrefUtils.setSP(ContextUtils.application, getCountSP(), "ad_impression_frequency_" + adId, freCount);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("tap_id", adId);
                        PolicyAnalysis.getInstance().logEvent("inad_show_first", bundle);
                        return 4;
                    }
                } else {
                    if (freCount < policy.impressionFrequency) {
                        freCount += 1;
                        PrefUtils.setSP(ContextUtils.application, getCountSP(), "ad_impression_frequency_" + adId, freCount);

                        Bundle bundle = new Bundle();
                        bundle.putString("tap_id", adId);
                        PolicyAnalysis.getInstance().logEvent("inad_show_limit", bundle);

                        return 5;
                    }
                }


                // Reached on every allowed show, and restarts the frequency cycle.
                PrefUtils.setSP(ContextUtils.application, getCountSP(), "ad_impression_frequency_" + adId, 1);
            }

        }
        return 0;
    }

    /**
     * checkShowAllowed compares against this time; until this is called, the interval never blocks
     * a show.
     */
    public void setLastShowTime(String adId) {
        PrefUtils.setSP(ContextUtils.application, getCountSP(), "ad_last_show_time_" + adId, System.currentTimeMillis());
    }

    public long getLastShowTime(String adId) {
        return PrefUtils.getSP(getCountSP(), ContextUtils.application).getLong("ad_last_show_time_" + adId, 0);
    }

    public void setLastClickTime(String adId) {
        PrefUtils.setSP(ContextUtils.application, getCountSP(), "ad_last_click_time_" + adId, System.currentTimeMillis());
    }

    public long getLastClickTime(String adId) {
        return PrefUtils.getSP(getCountSP(), ContextUtils.application).getLong("ad_last_click_time_" + adId, 0);
    }

    public void incrementShowCount(String adId) {
        int showTime = PrefUtils.getSP(getCountSP(), ContextUtils.application).getInt("ad_show_time_" + adId, 0);
        PrefUtils.setSP(ContextUtils.application, getCountSP(), "ad_show_time_" + adId, showTime + 1);
    }

    /**
     * Loads follow the same shape: 1 means the policy is switched off, 2 the request cap is
     * reached, 3 the first request is skipped, 4 the request frequency is not yet met, and 0
     * allowed. The frequency counter cycles as in the worked example in checkShowAllowed.
     */
    public int checkLoadAllowed(String adId) {
        syncTime();
        AdPolicy policy = getPolicy(adId);
        if (!policy.isEnabled()) {
            PolicyAnalysis.getInstance().logEvent("inad_" + adId + "_loadoff_fail");
            return 1;
        } else {
            int requestTime = PrefUtils.getSP(getCountSP(), ContextUtils.application).getInt("ad_request_time_" + adId, 0);
            if (policy.requestMax > 0 && requestTime >= policy.requestMax) {
                Bundle bundle = new Bundle();
                bundle.putInt("req_times", policy.requestMax);
                PolicyAnalysis.getInstance().logEvent("inad_" + adId + "_loadtime_fail", bundle);
                return 2;
            } else {
                /**
                 * 增加请求频次
                 */
                boolean isFirstFrequency = PrefUtils.getSP(getCountSP(), ContextUtils.application).getBoolean("first_request_" + adId, true);
                int freCount = PrefUtils.getSP(getCountSP(), ContextUtils.application).getInt("ad_request_frequency_" + adId, 1);

                if (isFirstFrequency) {
                    PrefUtils.setSP(ContextUtils.application, getCountSP(), "first_request_" + adId, false);

                    if (policy.firstRequestFlag != 1) {
                        if (freCount != policy.requestFrequency) {
                            freCount += 1;
                            PrefUtils.setSP(ContextUtils.application, getCountSP(), "ad_request_frequency_" + adId, freCount);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("tap_id", adId);
                        PolicyAnalysis.getInstance().logEvent("inad_load_first", bundle);
                        return 3;
                    }
                } else {


                    if (freCount < policy.requestFrequency) {
                        freCount += 1;
                        PrefUtils.setSP(ContextUtils.application, getCountSP(), "ad_request_frequency_" + adId, freCount);

                        Bundle bundle = new Bundle();
                        bundle.putString("tap_id", adId);
                        PolicyAnalysis.getInstance().logEvent("inad_load_limit", bundle);

                        return 4;
                    }
                }

                PrefUtils.setSP(ContextUtils.application, getCountSP(), "ad_request_frequency_" + adId, 1);
            }
        }
        return 0;
    }

    /**
     * Only this call advances the total that checkLoadAllowed compares with ad_request_max; the
     * check itself never increments it.
     */
    public void incrementRequestCount(String adId) {
        int requestTime = PrefUtils.getSP(getCountSP(), ContextUtils.application).getInt("ad_request_time_" + adId, 0);
        PrefUtils.setSP(ContextUtils.application, getCountSP(), "ad_request_time_" + adId, requestTime + 1);
    }

    /**
     * Policy for one ad id. The defaults mean: switch off, no request or show cap (-1), no show
     * interval, no skipping of the first request or impression (flag 1), and a frequency of 1,
     * which lets every check pass.
     */
    public static class AdPolicy {
        /**
         * "inapp_group_id": 0,
         * "inapp_plan_id": 0,
         * "inapp_config_id": 0,
         * "inapp_config": {
         * "ad_switch": 1,
         * "ad_request_max": 0,
         * "ad_max": 0,
         * "ad_interval": 0
         * }
         */
        private int groupId = 0;
        private int planId = 0;
        private int configId = 0;
        private int adSwitch = 0;
        private int requestMax = -1;
        private int showMax = -1;
        private int showIntervalMinutes = 0;
        private int firstRequestFlag = 1;
        private int requestFrequency = 1;
        private int firstImpressionFlag = 1;
        private int impressionFrequency = 1;


        AdPolicy(int defaultType) {
            adSwitch = defaultType;
        }

        /**
         * A missing inapp_config leaves every default, including ad_switch 0, so the id is not
         * allowed to load. A null policy object makes optInt throw a NullPointerException, which
         * is caught and logged here with the same result.
         */
        AdPolicy(JSONObject policy) {
            try {
                groupId = policy.optInt("inapp_group_id");
                planId = policy.optInt("inapp_plan_id");
                configId = policy.optInt("inapp_config_id");

                JSONObject configObject = policy.optJSONObject("inapp_config");
                if (configObject != null) {
                    adSwitch = configObject.optInt("ad_switch");
                    requestMax = configObject.optInt("ad_request_max", -1);
                    showMax = configObject.optInt("ad_max", -1);
                    showIntervalMinutes = configObject.optInt("ad_interval", 0);
                    firstRequestFlag = configObject.optInt("is_first_request", 1);
                    requestFrequency = configObject.optInt("request_frequency", 1);
                    firstImpressionFlag = configObject.optInt("is_first_impression", 1);
                    impressionFrequency = configObject.optInt("impression_frequency", 1);
                }

            } catch (Exception e) {
                LogUtils.w(e);
            }
        }

        public boolean isEnabled() {
            return adSwitch == 1;
        }

        /**
         * Converts minutes to milliseconds, so 5 minutes gives 300000.
         */
        public int getShowIntervalMs() {
            return showIntervalMinutes * 60 * 1000;
        }
    }

}
