// Stand-in for the H5 game SDK: the app's config.
package com.cmcm.cmgame.gamedata;

/**
 * Holds the game SDK's config: the app id and host can be read back, while language and TT ids are
 * only stored.
 */
public class CmGameAppInfo {
    private String appId;
    private String appHost;
    private int language;
    private TTInfo ttInfo;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppHost() {
        return appHost;
    }

    public void setAppHost(String appHost) {
        this.appHost = appHost;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setTtInfo(TTInfo ttInfo) {
        this.ttInfo = ttInfo;
    }
}
