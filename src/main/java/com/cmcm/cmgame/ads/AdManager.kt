/*
 * Wraps AdMob banner, rewarded video and interstitial ads for an H5GameActivity, creating each ad
 * object lazily on first load and reusing it afterward. Each ad type has its own listener that
 * resets a retry counter on success, reloads on failure up to a fixed count, and sends open,
 * click, close and error events through AdReporter tagged with gameName and the matching ad unit
 * id. The banner and interstitial unit ids must be set before their first load, because they are
 * copied into the ad objects only when those are created. Interstitial display is gated by
 * shouldShowInteraction, which keeps per-game and per-day play counts in Preferences.
 */
package com.cmcm.cmgame.ads

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.cmcm.cmgame.activity.H5GameActivity
import com.cmcm.cmgame.utils.Preferences
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import java.util.Calendar
import java.util.Date

/**
 * 管理 AdMob 的 banner、激励视频和插屏广告
 */
class AdManager constructor(
    val activity: H5GameActivity?,
    appId: String?
) {
    /**
     * Created once by createBannerAd and then kept; it is set back to null after the banner
     * exhausts its retries, so the next load builds a fresh AdView.
     */
    private var bannerAd: AdView? = null

    /**
     * 插屏广告
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * 激励视频
     */
    private var rewardVideoAd: RewardedVideoAd? = null

    /**
     * banner广告
     */
    var bannerContainer: FrameLayout? = null

    /**
     * 插屏广告是否正在展示
     */
    var interactionShowing = false
        /**
         * Only the interstitial listener changes this: true in onAdOpened, false in onAdClosed.
         */
        private set
    /**
     * Counts consecutive banner load failures; the banner listener reloads while it is below 3, so
     * at most 3 reloads follow the first failure.
     */
    private var bannerRetryCount = 0
    /**
     * Number of plays per gameId during which shouldShowInteraction never shows an interstitial; 0
     * skips that phase.
     */
    var firstPlayLimit = 0
    /**
     * After the first-play phase, a same-day play shows an interstitial once the stored daily
     * count read has reached this value.
     */
    var dailyPlayLimit = 0
    /**
     * Consecutive rewarded video load failures; up to 5 reloads follow the first failure.
     */
    private var rewardRetryCount = 0
    /**
     * Consecutive interstitial load failures; up to 4 reloads follow the first failure.
     */
    private var interactionRetryCount = 0
    /**
     * Copied into the AdView only when createBannerAd first builds it; changing it later does not
     * affect an existing banner.
     */
    var bannerAdUnitId = ""
    /**
     * Read on every loadRewardVideoAd call, unlike the banner and interstitial ids.
     */
    var rewardAdUnitId = ""
    var interactionAdUnitId = ""
    var gameName = ""
    /**
     * Suffix for the per-game preference keys used by shouldShowInteraction.
     */
    var gameId = ""

    /**
     * Custom 256 by 80 size applied once, when the AdView is created.
     */
    private var bannerSize = AdSize(256, 80)

    /**
     * Shared by the single AdView; a failed load calls loadBannerAd again, which reuses the same
     * AdView while bannerAd is still set.
     */
    private var bannerListener: AdListener = object : AdListener() {
        override fun onAdLoaded() {
            log("loadAdmobBannerAd onAdLoaded")
            // Resetting here gives a later failure the full set of retries again.
            bannerRetryCount = 0
        }

        override fun onAdOpened() {
            log("loadAdmobBannerAd onAdOpened")
            AdReporter.reportBanner(gameName, bannerAdUnitId, 1.toByte())
        }

        override fun onAdClosed() {
            log("loadAdmobBannerAd onAdClosed")
            super.onAdClosed()
        }

        override fun onAdFailedToLoad(i: Int) {
            log("loadAdmobBannerAd onAdFailedToLoad i=$i")
            // The first failure sets the count to 1 and reloads; the fourth consecutive failure
            // resets the count, drops bannerAd and reports once, so a later loadBannerAd starts
            // from a new AdView.
            if (bannerRetryCount < 3) {
                bannerRetryCount += 1
                loadBannerAd()
            } else {
                bannerRetryCount = 0
                bannerAd = null
                Log.d("gamesdk_AdManager", "loadBannerAd loadBannerAd onError")
                AdReporter.reportBanner(gameName, bannerAdUnitId, 21.toByte())
            }
        }

        override fun onAdClicked() {
            log("loadAdmobBannerAd onAdClicked")
            AdReporter.reportBanner(gameName, bannerAdUnitId, 2.toByte())
        }
    }

    private var rewardListener: RewardedVideoAdListener = object : RewardedVideoAdListener {
        override fun onRewarded(rewardItem: RewardItem) {
            log("loadRewardAd onRewarded amount: " + rewardItem.amount + " type: " + rewardItem.type)
            AdReporter.reportRewardVideo(gameName, rewardAdUnitId, 23.toByte())
            // Tells the activity the user earned the reward; nothing happens when activity is
            // null.
            activity?.onRewardVideoRewarded()
        }

        override fun onRewardedVideoAdLeftApplication() {
            log("loadRewardAd onRewardedVideoAdLeftApplication")
        }

        override fun onRewardedVideoAdClosed() {
            log("rewardVideoAd onRewardedVideoAdClosed")
            // Starts loading the next video as soon as this one closes, so a later showRewardAd
            // can find one loaded.
            loadRewardVideoAd()
            AdReporter.reportRewardVideo(gameName, rewardAdUnitId, 20.toByte())
        }

        override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
            log("loadRewardAd onRewardedVideoAdFailedToLoad mTryRewardedVideoAdTime: $rewardRetryCount code: $errorCode")
            // The sixth consecutive failure resets the counter and reports without reloading;
            // unlike the banner, the RewardedVideoAd instance is kept.
            if (rewardRetryCount < 5) {
                rewardRetryCount += 1
                loadRewardVideoAd()
            } else {
                log("rewardVideoAd onError")
                rewardRetryCount = 0
                AdReporter.reportRewardVideo(gameName, rewardAdUnitId, 21.toByte())
            }
        }

        override fun onRewardedVideoCompleted() {
            log("loadRewardAd onVideoComplete")
            AdReporter.reportRewardVideo(gameName, rewardAdUnitId, 22.toByte())
        }

        override fun onRewardedVideoAdLoaded() {
            log("rewardVideoAd onRewardedVideoAdLoaded")
            rewardRetryCount = 0
        }

        override fun onRewardedVideoAdOpened() {
            log("rewardVideoAd onRewardedVideoAdOpened mRewardVideoADId: ")
            AdReporter.reportRewardVideo(gameName, rewardAdUnitId, 1.toByte())
        }

        override fun onRewardedVideoStarted() {
            log("rewardVideoAd onRewardedVideoStarted")
        }
    }
    /**
     * 每款游戏已玩的次数
     */
    private val firstPlayNumKeyPrefix = "key_first_play_num_"
    private val firstPlayFirstKeyPrefix = "key_first_play_first_"
    /**
     * 上次游戏时间
     */
    private val lastPlayGameKeyPrefix = "key_last_play_game_"
    /**
     * 今天展示游戏次数
     */
    private val todayPlayGameNumKeyPrefix = "key_today_play_game_num_"

    /**
     * Returns the cached AdView, building it on the first call; unit id, size and listener are set
     * only at that point.
     */
    private fun createBannerAd(): AdView? {
        log("getBannerAd")
        if (bannerAd == null) {
            bannerAd = AdView(activity)
            bannerAd?.adUnitId = bannerAdUnitId
            bannerAd?.adSize = bannerSize
            bannerAd?.adListener = bannerListener
        }
        return bannerAd
    }

    fun loadBannerAd() {
        log("loadBannerAd")
        // Each call sends a new request on the same AdView, including calls from the failure retry
        // path and from hideBanner.
        val ad = createBannerAd()
        ad?.loadAd(AdRequest.Builder().addTestDevice("77B3A9A2AF1C1250A6A0B8631C467BA0").build())
    }

    fun showBanner() {
        log("showBanner")
        // Views are changed on the UI thread; clearing the container first detaches the AdView if
        // it is already there, since addView rejects a view that still has a parent. If bannerAd
        // is null nothing changes.
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                if (bannerAd != null) {
                    bannerContainer?.removeAllViews()
                    bannerContainer?.addView(bannerAd)
                    bannerContainer?.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Hides the container and requests a fresh banner for the next showBanner; the AdView stays in
     * the container, only hidden.
     */
    fun hideBanner() {
        log("hideBanner")
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                bannerContainer?.visibility = View.GONE
                loadBannerAd()
            }
        })
    }

    /**
     * Sets the listener on every load and loads with the current rewardAdUnitId; nothing happens
     * when getRewardVideoAd returns null.
     */
    fun loadRewardVideoAd() {
        log("loadRewardVideoAd")
        val ad = getRewardVideoAd()
        if (ad != null) {
            ad.rewardedVideoAdListener = rewardListener
            ad.loadAd(rewardAdUnitId, AdRequest.Builder().addTestDevice("77B3A9A2AF1C1250A6A0B8631C467BA0").build())
        }
    }

    /**
     * Fetches the rewarded video instance from MobileAds once and caches it; returns null whenever
     * activity is null.
     */
    fun getRewardVideoAd(): RewardedVideoAd? {
        log("getRewardVideoAd")
        if (rewardVideoAd == null && activity != null) {
            rewardVideoAd = MobileAds.getRewardedVideoAdInstance(activity)
        }
        return rewardVideoAd
    }

    /**
     * Only drops the reference; the next getRewardVideoAd fetches the instance again.
     */
    fun releaseRewardVideoAd() {
        rewardVideoAd = null
    }

    /**
     * Shows only a video that has finished loading and returns false otherwise, without starting a
     * load; the close and failure callbacks are what keep a video loading.
     */
    fun showRewardAd(): Boolean {
        log("showRewardAd")
        var isShow = false
        if (rewardVideoAd != null) {
            val ad = rewardVideoAd
            if (ad != null && ad.isLoaded) {
                ad.show()
                AdReporter.reportRewardVideo(gameName, rewardAdUnitId, 30.toByte())
                isShow = true
            }
        }
        return isShow
    }

    /**
     * Builds the InterstitialAd once with its own listener; when retries run out the failure
     * branch nulls interstitialAd, so the next load rebuilds it with a new listener.
     */
    private fun getInteractionAd(): InterstitialAd? {
        log("getInterctionAd")
        if (interstitialAd == null) {
            interstitialAd = InterstitialAd(activity)
            interstitialAd?.adUnitId = interactionAdUnitId
            interstitialAd?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    log("loadInteractionAd onAdLoaded")
                    interactionRetryCount = 0
                }

                override fun onAdOpened() {
                    log("loadInteractionAd onAdOpened")
                    AdReporter.reportInteraction(gameName, interactionAdUnitId, 1.toByte())
                    interactionShowing = true
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    AdReporter.reportInteraction(gameName, interactionAdUnitId, 20.toByte())
                    interactionShowing = false
                }

                override fun onAdFailedToLoad(i: Int) {
                    log("loadInteractionAd onAdFailedToLoad i=$i")
                    // The first failure reloads with count 1; the fifth consecutive failure resets
                    // the count, drops the ad and reports without reloading.
                    if (interactionRetryCount < 4) {
                        interactionRetryCount += 1
                        loadInteractionAd()
                    } else {
                        interactionRetryCount = 0
                        interstitialAd = null
                        Log.d("gamesdk_AdManager", "loadInteractionAd onError")
                        AdReporter.reportInteraction(gameName, interactionAdUnitId, 21.toByte())
                    }
                }

                override fun onAdClicked() {
                    log("loadInteractionAd onAdClicked")
                    AdReporter.reportInteraction(gameName, interactionAdUnitId, 2.toByte())
                    // Requests a new interstitial after a click; the close handler itself does not
                    // reload.
                    loadInteractionAd()
                }
            }
        }
        return interstitialAd
    }

    fun loadInteractionAd() {
        log("loadInteractionAd")
        val ad = getInteractionAd()
        ad?.loadAd(AdRequest.Builder().addTestDevice("77B3A9A2AF1C1250A6A0B8631C467BA0").build())
    }

    /**
     * Returns true whenever a loaded interstitial existed, even if shouldShowInteraction then
     * chose not to show it; returns false and starts a load when the ad is neither loading nor
     * loaded. When interstitialAd is null nothing loads, so loadInteractionAd must be called
     * first.
     */
    fun showInteractionAd(): Boolean {
        log("showInteractionAd")
        var live = false
        if (interstitialAd != null) {
            val ad = interstitialAd
            if (ad != null && !ad.isLoading) {
                if (!ad.isLoaded) {
                    loadInteractionAd()
                } else {
                    live = true
                    // Play counters advance only here, that is, only when a loaded ad is
                    // available.
                    if (shouldShowInteraction()) {
                        ad.show()
                    }
                }
            }
        }
        return live
    }

    /**
     * The daily counter key has no gameId suffix, so one count is shared by all games.
     */
    private fun getTodayPlayGameNum(): Int {
        val num = Preferences.getInt(todayPlayGameNumKeyPrefix, 0)
        return num
    }

    /**
     * Compares year, month and day of the stored last-play time with now using the default
     * Calendar; a missing or zero timestamp counts as not today. This key is also shared by all
     * games.
     */
    private fun isLastPlayToday(): Boolean {
        var isToday = false
        val lastTime = Preferences.getLong(lastPlayGameKeyPrefix, 0L)
        if(lastTime==0L){
            return isToday
        }
        val lastDate = Date(lastTime)
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        val lastCalendar = Calendar.getInstance()
        lastCalendar.time = lastDate
        if (calendar[Calendar.YEAR] == lastCalendar[Calendar.YEAR]
            && calendar[Calendar.MONTH] == lastCalendar[Calendar.MONTH]
            && calendar[Calendar.DAY_OF_MONTH] == lastCalendar[Calendar.DAY_OF_MONTH]) {
                isToday = true
            }
        return isToday
    }

    private fun getFirstPlayNum(): Int {
        return Preferences.getInt("$firstPlayNumKeyPrefix$gameId", 0)
    }

    /**
     * Decides and records in one step, so each call counts as a play. With firstPlayLimit 2, the
     * first two calls for a gameId only raise its count to 1 and 2, and the third sets the
     * per-game flag and shows. Later, a call on a new day resets the shared count to 0 without
     * showing; with dailyPlayLimit 2, the following same-day calls read 0, 1 and 2, so the third
     * of them shows and resets the count.
     */
    private fun shouldShowInteraction(): Boolean {
        var showInteraction = false
        /**
         * 该游戏已玩的次数
         */
        val todayPlayGameNum = getFirstPlayNum()
        // Read before this play's time replaces the last one.
        val lastPlayToday = isLastPlayToday()
        /**
         * 记录本次游戏时间
         */
        Preferences.putLong(lastPlayGameKeyPrefix, System.currentTimeMillis())

        /**
         * 每款游戏前几次游玩不展示插屏广告
         */
        if (todayPlayGameNum < firstPlayLimit) {
            // Still in the first-play phase: only the per-game count moves and the daily counter
            // is untouched.
            Preferences.putInt("$firstPlayNumKeyPrefix$gameId", todayPlayGameNum + 1)
        } else if (!Preferences.getBoolean("$firstPlayFirstKeyPrefix$gameId", false)) {
            // The flag makes the first play past the limit show exactly once per gameId.
            Preferences.putBoolean("$firstPlayFirstKeyPrefix$gameId", true)
            showInteraction = true
        } else {
            /**
             * 每天每款游戏首次不展示插屏广告
             */
            if (!lastPlayToday) {
                // Resets the count that every game shares, not just this one.
                Preferences.putInt(todayPlayGameNumKeyPrefix, 0)
            } else {
                val todayPlayGameNum = getTodayPlayGameNum()
                Preferences.putInt(todayPlayGameNumKeyPrefix, todayPlayGameNum + 1)
                // Compared against the value read before the increment; the reset just below
                // overwrites the increment just stored.
                if (todayPlayGameNum >= dailyPlayLimit) {
                    Preferences.putInt(todayPlayGameNumKeyPrefix, 0)
                    showInteraction = true
                }
            }
        }
        return showInteraction
    }

    /**
     * activity 生命周期
     */
    fun resumeRewardVideo() {
        // Resume, pause and destroy forward the activity lifecycle to the rewarded video instance,
        // and do nothing until one has been fetched.
        if (activity != null) {
            rewardVideoAd?.resume(activity)
        }
    }

    fun pauseRewardVideo() {
        if (activity != null) {
            rewardVideoAd?.pause(activity)
        }
    }

    /**
     * Leaves rewardVideoAd set after destroying it; releaseRewardVideoAd clears the reference.
     */
    fun destroyRewardVideo() {
        if (activity != null) {
            rewardVideoAd?.destroy(activity)
        }
    }

    companion object {
        @JvmStatic
        fun log(msg: String) {
            Log.d("gamesdk_AdManager", msg)
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so this runs after every property above is
     * set; MobileAds is initialized on construction, before any load call.
     */
    init {
        log("constructor")
        MobileAds.initialize(activity,appId)
    }

}
