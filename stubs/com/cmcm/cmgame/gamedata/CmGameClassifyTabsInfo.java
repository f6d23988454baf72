// Stand-in for the H5 game SDK: the game category tabs, loaded from the remote server or locally.
package com.cmcm.cmgame.gamedata;

import java.util.List;

public class CmGameClassifyTabsInfo {
    private final List<String> tabs;
    private final boolean fromRemote;

    public CmGameClassifyTabsInfo(List<String> tabs, boolean fromRemote) {
        this.tabs = tabs;
        this.fromRemote = fromRemote;
    }

    public List<String> getTabs() {
        return tabs;
    }

    public boolean isFromRemote() {
        return fromRemote;
    }
}
