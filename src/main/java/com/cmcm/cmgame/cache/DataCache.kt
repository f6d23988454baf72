/*
 * Holds the game list and classify tabs in memory for the process. Each setter ignores null or
 * empty input and replaces a stored value only when none is stored or the new one reports it came
 * from remote, so local data never replaces stored data.
 */
package com.cmcm.cmgame.cache

import com.cmcm.cmgame.gamedata.CmGameClassifyTabsInfo
import com.cmcm.cmgame.gamedata.GameList

object DataCache {
    var gameList: GameList? = null
        get() {
            return field
        }
        /**
         * Locks the DataCache object so the check and replace happen as one step; the getter takes
         * no lock.
         */
        @Synchronized
        set(gameList) {
            if (gameList == null) {
                return
            }
            if (gameList.getGameInfoList() != null && gameList.getGameInfoList().size > 0) {
                if (field == null || gameList.isFromRemote()) {
                    field = gameList
                }
            }
        }
    var classifyTabs: CmGameClassifyTabsInfo? = null
        get() {
            return field
        }
        @Synchronized
        set(tabs) {
            if (tabs == null) {
                return
            }
            if (tabs.getTabs() != null && tabs.getTabs().size > 0) {
                if (field == null || tabs.isFromRemote()) {
                    field = tabs
                }
            }
        }
}
