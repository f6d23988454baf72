/*
 * Parses a strategy JSON document into mediation groups keyed by name, plus timing settings from
 * its "configs" object. Each entry under "mediations" becomes a MediationGroup under its own key.
 * The exception is the "default" array, whose items are filed under default_interstitial or
 * default_reward_video according to their type field. Request gap and update frequency are stored
 * in seconds and returned in milliseconds.
 */
package com.ads.mediation;

import android.text.TextUtils;

import com.elradex.baseutil.base.util.LogUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrategyGroupSet {

    private ConcurrentHashMap<String, MediationGroup> mediations = new ConcurrentHashMap<>();
    private Config config = new Config();

    /**
     * A JSONException stops parsing and is logged. Groups added before the error stay in the map,
     * and config keeps its defaults if the top-level parse failed.
     */
    public StrategyGroupSet(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            config = new Config(jsonObject.optJSONObject("configs"));
            JSONObject adMediationJo = jsonObject.optJSONObject("mediations");
            if (adMediationJo == null) {
                LogUtils.w("StrategyGroupSet", "parse json error! \"mediations\" not found!");
                return;
            }
            Iterator<String> keys = adMediationJo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if ("default".equals(key)) {
                    JSONArray ja = adMediationJo.optJSONArray(key);
                    if (ja != null) {
                        for (int i = 0; i < ja.length(); i++) {
                            String sub = ja.getString(i);
                            // Each array item is a JSON string. Items whose type is neither
                            // interstitial nor reward_video are skipped, and a later item of the
                            // same type replaces an earlier one.
                            String type = new JSONObject(sub).optString("type");
                            String unionKey = "";
                            if ("interstitial".equals(type)) {
                                unionKey = "default_interstitial";
                            } else if ("reward_video".equals(type)) {
                                unionKey = "default_reward_video";
                            }

                            if (!TextUtils.isEmpty(unionKey)) {
                                mediations.put(unionKey, new MediationGroup(unionKey, sub));
                            }
                        }
                    }
                } else {
                    // The value is handed over as text, so an object or array under the key
                    // reaches MediationGroup in string form.
                    mediations.put(key, new MediationGroup(key, adMediationJo.optString(key)));
                }
            }
        } catch (JSONException e) {
            LogUtils.w(e);
        }
    }


    public ConcurrentHashMap<String, MediationGroup> getMediations() {
        return mediations;
    }

    public void setMediations(ConcurrentHashMap<String, MediationGroup> mediations) {
        this.mediations = mediations;
    }

    public int getRequestGap() {
        return config.getRequestGap();
    }

    public int getUpdateFrequency() {
        return config.getUpdateFrequency();
    }

    public void setUpdateFrequency(int frequency) {
        config.setUpdateFrequency(frequency);
    }

    /**
     * Defaults are a 10 second gap and a 3600 second update frequency; these apply when "configs"
     * is absent.
     */
    class Config {
        private int requestGap = 10;
        private int updateFrequency = 3600;

        public Config() {

        }

        public Config(JSONObject jsonObject) {
            if (jsonObject != null) {
                setRequestGap(jsonObject.optInt("ad_source_request_gap", 10));
                // Server values below 3600 are raised to 3600, so 600 becomes 3600 while 7200
                // stays 7200.
                setUpdateFrequency(Math.max(jsonObject.optInt("update_frequency", 3600), 3600));
            }
        }

        /**
         * Converts seconds to milliseconds, so the default of 10 returns 10000.
         */
        public int getRequestGap() {
            return requestGap * 1000;
        }

        public void setRequestGap(int requestGap) {
            this.requestGap = requestGap;
        }

        public int getUpdateFrequency() {
            return updateFrequency * 1000;
        }

        public void setUpdateFrequency(int updateFrequency) {
            // Not floored, so the remaining validity of a cached strategy is kept as it is.
            this.updateFrequency = updateFrequency;
        }
    }

}
