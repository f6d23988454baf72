/*
 * Forwards ad events to AdEventTracker, one method per ad type, each building a new tracker per
 * call and passing the game name twice, an empty data string, the caller's event code and fixed
 * labels for placement, ad type and network.
 */
package com.cmcm.cmgame.ads

import com.cmcm.cmgame.report.AdEventTracker
import kotlin.jvm.JvmStatic

object AdReporter {
    fun reportBanner(gameName: String, adId: String, optType: Byte) {
        val adEventTracker = AdEventTracker()
        val dataStr = ""
        adEventTracker.report(gameName, adId, dataStr, optType, "H5游戏banner", gameName, "Banner", "AbMob")
    }

    @JvmStatic
    fun reportRewardVideo(gameName: String, adId: String, optType: Byte) {
        val adEventTracker = AdEventTracker()
        val dataStr = ""
        adEventTracker.report(gameName, adId, dataStr, optType, "游戏激励视频", gameName, "激励视频", "AbMob")
    }

    @JvmStatic
    fun reportInteraction(gameName: String, adId: String, optType: Byte) {
        val adEventTracker = AdEventTracker()
        val dataStr = ""
        adEventTracker.report(gameName, adId, dataStr, optType, "游戏插屏", gameName, "插屏", "AbMob")
    }
}
