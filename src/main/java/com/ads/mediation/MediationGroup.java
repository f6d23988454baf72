package com.ads.mediation;

import com.elradex.baseutil.base.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed mediation group for one ad unit: its id, type, request gap in seconds, and two ordered
 * lists of ad sources.
 */
public class MediationGroup {

    private int mgId;
    private String type;
    // second
    private int requestGap = 10;
    private ArrayList<PlacementInfo> adSources = new ArrayList<>();
    private ArrayList<PlacementInfo> autoOptimizeSources = new ArrayList<>();

    private boolean autoOptimize = false;
    private int requestCount = 0;

    public MediationGroup(String adUnitId, String json) {
        this(adUnitId, json, false);
    }

    /**
     * A JSONException keeps the fields parsed so far and leaves the rest at their defaults.
     * autoOptimize is set only when no JSONException comes first. Type and mgId are set before the
     * loops because every PlacementInfo copies them.
     */
    public MediationGroup(String adUnitId, String json, boolean autoOptimize) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            setRequestGap(jsonObject.optInt("ad_source_request_gap", 10));
            setMgId(jsonObject.optInt("mg_id"));
            setType(jsonObject.optString("type"));

            int i;
            adSources.clear();
            JSONArray adSourcesJa = jsonObject.optJSONArray("ad_sources");
            for (i = 0; adSourcesJa != null && i < adSourcesJa.length(); i++) {
                JSONObject jo = adSourcesJa.optJSONObject(i);
                adSources.add(new PlacementInfo(jo, getType(), adUnitId, getMgId() + ""));
            }

            JSONArray optimizeSourcesJa = jsonObject.optJSONArray("auto_optimize_ad_sources");
            // The optimized list is optional. When it is absent, the list stays empty.
            if (optimizeSourcesJa != null) {
                for (i = 0; i < optimizeSourcesJa.length(); i++) {
                    JSONObject jo = optimizeSourcesJa.optJSONObject(i);
                    autoOptimizeSources.add(new PlacementInfo(jo, getType(), adUnitId, getMgId() + ""));
                }
            }
            this.autoOptimize = autoOptimize;
        } catch (JSONException e) {
            LogUtils.w(e);
        }
    }

    public int getMgId() {
        return mgId;
    }

    public void setMgId(int mediationId) {
        this.mgId = mediationId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<PlacementInfo> getAdSources() {
        // The optimized list replaces the regular one only when optimizing is on and the list has
        // entries.
        if (autoOptimize && !autoOptimizeSources.isEmpty()) {
            return autoOptimizeSources;
        }
        return adSources;
    }

    public void setAdSources(ArrayList<PlacementInfo> adSources) {
        this.adSources = adSources;
    }


    public void incrementRequestCount() {
        requestCount += 1;
    }


    public int getRequestCount() {
        return requestCount;
    }

    /**
     * Converts seconds to milliseconds: the default of 10 gives 10000.
     */
    public int getRequestGapMillis() {
        return requestGap * 1000;
    }

    public void setRequestGap(int requestGap) {
        this.requestGap = requestGap;
    }

}
