package com.ads.mediation;

/**
 * 广告位
 */
public class AdPlacement {
    /**
     * Pairs a tap id with the callback that receives AdPlacementLoader's result.
     */
    private StrategyCallback2 callback;
    private String tapId;
    public AdPlacement(StrategyCallback2 callback, String tapId) {
        this.callback = callback;
        this.tapId = tapId;
    }
    public StrategyCallback2 getCallback() {
        return callback;
    }

    public void setCallback(StrategyCallback2 callback) {
        this.callback = callback;
    }

    public String getTapId() {
        return tapId;
    }

    public void setTapId(String tapId) {
        this.tapId = tapId;
    }
}
