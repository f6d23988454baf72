// Stand-in for the H5 game SDK: a game list, loaded from the remote server or from local data.
package com.cmcm.cmgame.gamedata;

import java.util.List;

public class GameList {
    private final List<String> gameInfoList;
    private final boolean fromRemote;

    public GameList(List<String> gameInfoList, boolean fromRemote) {
        this.gameInfoList = gameInfoList;
        this.fromRemote = fromRemote;
    }

    public List<String> getGameInfoList() {
        return gameInfoList;
    }

    public boolean isFromRemote() {
        return fromRemote;
    }
}
