// Stand-in for the H5 game SDK: the ad unit ids of its own ad network.
package com.cmcm.cmgame.gamedata;

public class TTInfo {
    private String appId;
    private String rewardVideoId;
    private String bannerId;
    private String interId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRewardVideoId(String rewardVideoId) {
        this.rewardVideoId = rewardVideoId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setInterId(String interId) {
        this.interId = interId;
    }
}
