// Stand-in for the ironSource SDK: a rewarded video placement and its reward.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getRewardName() {
        return "coins";
    }

    public int getRewardAmount() {
        return 1;
    }
}
