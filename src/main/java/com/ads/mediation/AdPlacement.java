/*
 * Pairs a placement's tap id with the StrategyCallback that receives its result; AdPlacementLoader
 * reads both, and PlacementParamsProvider sends the tap id with the request.
 */
package com.ads.mediation;

/**
 * 广告位
 */
public class AdPlacement {
    private StrategyCallback callback;
    private String tapId;
    public AdPlacement(StrategyCallback callback, String tapId) {
        this.callback = callback;
        this.tapId = tapId;
    }
    public StrategyCallback getCallback() {
        return callback;
    }

    public void setCallback(StrategyCallback callback) {
        this.callback = callback;
    }

    public String getTapId() {
        return tapId;
    }

    public void setTapId(String tapId) {
        this.tapId = tapId;
    }
}
