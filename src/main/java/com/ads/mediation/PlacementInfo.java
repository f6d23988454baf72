/*
 * Holds one ad placement's id and source, together with the group, plan and config ids of the
 * policy it was listed under. Equality and hashing cover all five fields, so instances built from
 * separate parses compare equal and work as map or set keys.
 */
package com.ads.mediation;

import org.json.JSONObject;

import java.util.Objects;

public class PlacementInfo {
    /*广告位ID*/
    private String placementId;
    /*广告平台*/
    private String source;
    private String groupId;
    private String planId;
    private String configId;


    public PlacementInfo() {
    }

    /**
     * Reads only placement_id and source from the JSON object. The three policy ids come from the
     * caller, and a missing key yields optString's default string rather than null.
     */
    public PlacementInfo(JSONObject object, String groupId, String planId, String configId) {
        setPlacementId(object.optString("placement_id"));
        setSource(object.optString("source"));
        setGroupId(groupId);
        setPlanId(planId);
        setConfigId(configId);
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    /**
     * Two configs are equal when all five fields are, so a reloaded strategy finds the wrappers
     * that AdContextProvider.findAdInstance keeps for it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlacementInfo)) return false;
        PlacementInfo that = (PlacementInfo) o;
        return Objects.equals(placementId, that.placementId) && Objects.equals(source, that.source)
                && Objects.equals(groupId, that.groupId) && Objects.equals(planId, that.planId)
                && Objects.equals(configId, that.configId);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal instances always produce the
        // same hash.
        return Objects.hash(placementId, source, groupId, planId, configId);
    }
}
