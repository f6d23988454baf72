/*
 * Robolectric tests of the game-facing ad API: TapAd, TapBannerAd, TapNativeAd and AdController
 * load placements from the test strategy, then show, click and close ads. Each callback is written
 * as one word into the shared Events list, and the tests assert the order of those words. ready()
 * opens the Unity activity through TestHost and waits for the first strategy load, so no load
 * starts before the strategy exists. Tests that loop over several tap ids clear the list before
 * each one, and pass the tap id as the assertion message. The screen is fixed at 411 x 731 dp.
 */
package com.elradex.sdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ads.mediation.AdContextProvider;
import com.ads.mediation.AutoStopService;
import com.ads.mediation.InterstitialAdActivity;
import com.ads.mediation.StrategyLoader;
import com.elradex.sdk.adsdk.interfaces.Ad;
import com.elradex.sdk.adsdk.interfaces.AdListener;
import com.elradex.sdk.adsdk.interfaces.IBanner;
import com.elradex.sdk.adsdk.interfaces.IBannerListener;
import com.elradex.sdk.adsdk.interfaces.IInterstitialAd;
import com.elradex.sdk.adsdk.interfaces.IVideoAd;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.RemoteMessage;
import com.norrivex.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import b.a.aa.FCMLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class GameAdApiTest extends TestHost {

    /** Records what a TapAd reports, one word per callback. */
    static class Events implements AdListener, IBannerListener, ITapNativeAdListener, AdController.AdControllerListener {
        /**
         * One word per callback, in arrival order. An interstitial that is shown, clicked and
         * closed gives [loaded, impression, click, close]. Errors are written as "error " followed
         * by the text.
         */
        final List<String> got = new ArrayList<>();

        public void onAdLoaded(Ad ad) {
            got.add("loaded");
        }

        public void onAdClicked(Ad ad) {
            got.add("click");
        }

        public void onError(Ad ad, String error) {
            got.add("error " + error);
        }

        public void onLoggingImpression(Ad ad) {
            got.add("impression");
        }

        public void onAdClose(Ad ad) {
            got.add("close");
        }

        public void onVideoReward(Ad ad) {
            got.add("reward");
        }

        /**
         * The listener interfaces have methods without an Ad argument; these write the same words
         * as the AdListener ones, so the assertions do not depend on which interface fired.
         */
        public void onAdLoaded() {
            got.add("loaded");
        }

        public void onAdError(String error) {
            got.add("error " + error);
        }

        public void onAdClose() {
            got.add("close");
        }

        public void onAdClick() {
            got.add("click");
        }

        public void onAdClicked() {
            got.add("click");
        }

        public void onError(String error) {
            got.add("error " + error);
        }

        public void onLoggingImpression() {
            got.add("impression");
        }
    }

    /**
     * JUnit makes a new test-class instance for each test, so every test starts with an empty
     * list.
     */
    private final Events events = new Events();

    /**
     * Opens the Unity activity, then waits until StrategyLoader no longer reports a first load.
     */
    private Activity ready() {
        Activity activity = unity();
        waitFor(() -> !StrategyLoader.getInstance().isFirstLoad());
        idle(200);
        return activity;
    }

    /**
     * TapAd for tapId on activity, reporting to the shared events.
     */
    private TapAd tapAd(Activity activity, String tapId) {
        TapAd ad = new TapAd(activity, tapId);
        ad.setAdListener(events);
        return ad;
    }

    /** Shows what TapAd hands out, clicks the ad and closes it. */
    private void showClickClose(TapAd ad) {
        // Anything that is not an IInterstitialAd is cast to IVideoAd, so any other kind of ad
        // object would throw ClassCastException.
        Object shown = ad.getAdObject();
        if (shown instanceof IInterstitialAd) {
            ((IInterstitialAd) shown).show();
        } else {
            ((IVideoAd) shown).show();
        }
        // The ad is expected in a dialog. The first child of its content view is clicked, and then
        // TestHost's closeAd closes it.
        idle(50);
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        closeAd();
    }

    /**
     * tap_inter's waterfall has one source with no fill, then one with no adapter, then one that
     * fills. Only the third may become the ready ad, and the listener must hear exactly loaded,
     * impression, click and close.
     */
    @Test
    public void interstitialWaterfallPassesNoFillAndMissingAdapter() {
        TapAd ad = tapAd(ready(), "tap_inter");
        ad.loadInterstitialAd();
        // no fill, then a source without adapter, then a fill
        waitFor(() -> AdContextProvider.getReadyAd("tap_inter") != null);
        // The ready ad's placement id shows which source of the waterfall filled.
        assertEquals("admob-inter-1", AdContextProvider.getReadyAd("tap_inter").getConfig().getPlacementId());
        assertTrue(ad.isValid());
        showClickClose(ad);
        waitFor(() -> events.got.contains("close"));
        assertEquals(java.util.Arrays.asList("loaded", "impression", "click", "close"), events.got);
    }

    /**
     * tap_slow: the AdMob source never answers. Only when its 2 s gap has passed is the Facebook
     * source asked.
     */
    @Test
    public void waterfallMovesOnWhenASourceDoesNotAnswerInItsGap() {
        TapAd ad = tapAd(ready(), "tap_slow");
        ad.loadInterstitialAd();
        // the AdMob source never answers; after its 2 s gap the Facebook source is asked
        idle(1500);
        assertNull(AdContextProvider.getReadyAd("tap_slow"));
        waitFor(() -> AdContextProvider.getReadyAd("tap_slow") != null);
        assertEquals("fb-inter-2", AdContextProvider.getReadyAd("tap_slow").getConfig().getPlacementId());
    }

    /**
     * One interstitial each from Facebook, ironSource and a Facebook-then-MoPub waterfall, each
     * shown, clicked and closed.
     */
    @Test
    public void interstitialFromEachNetwork() {
        Activity activity = ready();
        // tap_mix: Facebook without fill, then MoPub
        for (String tapId : new String[]{"tap_fb", "tap_iron", "tap_mix"}) {
            events.got.clear();
            TapAd ad = tapAd(activity, tapId);
            ad.loadInterstitialAd();
            // ironSource answers "no fill" while its one interstitial loads; the next load has it
            idle(300);
            // A second load is made only when the first left nothing ready, as happens with
            // ironSource.
            if (AdContextProvider.getReadyAd(tapId) == null) {
                ad.loadInterstitialAd();
            }
            waitFor(() -> AdContextProvider.getReadyAd(tapId) != null);
            showClickClose(ad);
            waitFor(() -> events.got.contains("close"));
            assertTrue(tapId, events.got.containsAll(java.util.Arrays.asList("impression", "click", "close")));
        }
    }

    /**
     * For each video tap id, the reward must come before the close.
     */
    @Test
    public void rewardedVideoRewardsOnClose() {
        Activity activity = ready();
        for (String tapId : new String[]{"tap_video", "tap_adx", "tap_fb_video", "tap_iron_video"}) {
            events.got.clear();
            TapAd ad = tapAd(activity, tapId);
            ad.loadVideo();
            waitFor(() -> AdContextProvider.getReadyAd(tapId) != null);
            ((IVideoAd) ad.getAdObject()).show();
            // Facebook shows its video 100 ms later
            idle(200);
            closeAd();
            waitFor(() -> events.got.contains("close"));
            // indexOf returns -1 for a missing word, so the first clause fails when there is no
            // reward, and the second fails when the reward comes after the close.
            assertTrue(tapId, events.got.indexOf("reward") >= 0 && events.got.indexOf("reward") < events.got.indexOf("close"));
        }
    }

    /**
     * A banner loaded through TapAd hands out an AdMob AdView, and a click on that view must be
     * reported as click.
     */
    @Test
    public void directBannerGivesAnAdView() {
        TapAd ad = tapAd(ready(), "tap_banner");
        ad.loadBannerAd();
        waitFor(() -> events.got.contains("loaded"));
        View view = ((IBanner) ad.getAdObject()).getAdView();
        assertTrue(view instanceof AdView);
        view.performClick();
        assertTrue(events.got.contains("click"));
    }

    /**
     * TapBannerAd is put in as the content view and loaded for each banner network. Because
     * openCloseBtn was called, a second child, the close button, is expected. Clicking it must
     * take the banner off its parent and report close.
     */
    @Test
    public void bannerViewShowsTheAdAndItsCloseButtonClosesIt() {
        Activity activity = ready();
        for (String tapId : new String[]{"tap_mopub", "tap_fb_banner", "tap_adx_banner", "tap_iron_banner"}) {
            events.got.clear();
            TapBannerAd banner = new TapBannerAd(activity);
            banner.setTapId(tapId);
            banner.setListener(events);
            banner.openCloseBtn();
            banner.setBackground("#336699");
            activity.setContentView(banner);
            banner.load();
            waitFor(() -> events.got.contains("loaded"));
            // Two children: the ad and the close button added by openCloseBtn.
            assertEquals(tapId, 2, banner.getChildCount());
            banner.getChildAt(1).performClick();
            assertNull(banner.getParent());
            assertTrue(events.got.contains("close"));
        }
    }

    /**
     * Each tap id has one source that never answers. Nothing must be reported within 21 s. By 31 s
     * there must be exactly one error, whose msg is empty.
     */
    @Test
    public void loadThatIsNeverAnsweredFailsAtTheRoundTimeout() {
        Activity activity = ready();
        for (String tapId : new String[]{"tap_admob_hang", "tap_fb_hang", "tap_adx_hang", "tap_mopub_hang"}) {
            events.got.clear();
            TapBannerAd banner = new TapBannerAd(activity);
            banner.setTapId(tapId);
            banner.setListener(events);
            banner.load();
            // 20 s and one request gap of 2 s for the one source
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
            // Still no callback at 21 s, so the failure is not reported early.
            assertTrue(tapId, events.got.isEmpty());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
            // Exactly one callback, the load error with tapId filled in and an empty msg.
            assertEquals(tapId, java.util.Collections.singletonList("error load error(tapId : " + tapId + " , msg : )"), events.got);
        }
    }

    @Test
    public void nativeAdIsBoundAndClicked() {
        Activity activity = ready();
        // Pairs of a tap id and the title its native ad must carry.
        String[][] cases = {{"tap_native", "AdMob native admob-native-1"}, {"tap_fb_native", "Facebook native fb-native-1"},
                {"tap_adx_native", "AdMob native adx-native-1"}};
        for (String[] c : cases) {
            events.got.clear();
            TapNativeAd ad = new TapNativeAd(c[0]);
            ad.setListener(events);
            ad.load();
            waitFor(() -> events.got.contains("loaded"));
            assertEquals(c[1], ad.getTitle());
            TapNativeAdLayout layout = new TapNativeAdLayout(activity);
            LinearLayout content = new LinearLayout(activity);
            Button cta = new Button(activity);
            content.addView(cta);
            layout.addView(content);
            layout.setAdIconView(new TapAdIconView(activity)).setTapMediaView(new TapMediaView(activity)).setCallToActionView(cta);
            // Binding the ad must make the layout visible. A click on the call-to-action button
            // must be reported as click.
            layout.setTapNativeAd(ad);
            assertEquals(View.VISIBLE, layout.getVisibility());
            cta.performClick();
            waitFor(() -> events.got.contains("click"));
        }
    }

    /**
     * AdController.show does nothing before an ad is loaded. Once isLoaded is true, show must lead
     * to loaded, impression and close.
     */
    @Test
    public void adControllerLoadsAndShowsWithoutReward() {
        ready();
        AdController controller = new AdController("tap_inter");
        // nothing is shown before an ad is ready
        assertFalse(controller.isLoaded());
        controller.show();
        idle(100);
        // No callback shows that the early show was ignored.
        assertTrue(events.got.isEmpty());
        controller.loadAd(events);
        waitFor(controller::isLoaded);
        controller.show();
        idle(50);
        closeAd();
        waitFor(() -> events.got.contains("close"));
        assertTrue(events.got.containsAll(java.util.Arrays.asList("loaded", "impression", "close")));
    }

    /**
     * tap_empty and tap_video_empty have no fill and are expected to get the default interstitial
     * and the default reward video instead. The default video's reward must reach the placement's
     * own listener.
     */
    @Test
    public void placementWithoutFillGetsTheDefaultAd() {
        Activity activity = ready();
        // the topic message restarts ad loading, in case the strategy came before the activity
        waitFor(() -> FCMLib.mFCMListener != null);
        FCMLib.deliver(new RemoteMessage("/topics/earn_notification", "app", null));
        // Both defaults must be ready before the empty placements are loaded.
        waitFor(() -> AdContextProvider.getReadyAd("default_interstitial") != null
                && AdContextProvider.getReadyAd("default_reward_video") != null);
        TapAd ad = tapAd(activity, "tap_empty");
        ad.loadInterstitialAd();
        // With no fill of its own, isValid can only turn true through the default ad.
        waitFor(ad::isValid);
        ((IInterstitialAd) ad.getAdObject()).show();
        idle(50);
        closeAd();
        waitFor(() -> events.got.contains("close"));
        assertTrue(events.got.contains("impression"));
        // the default reward video's reward reaches the placement's listener too
        events.got.clear();
        TapAd video = tapAd(activity, "tap_video_empty");
        video.loadVideo();
        waitFor(video::isValid);
        ((IVideoAd) video.getAdObject()).show();
        idle(50);
        closeAd();
        waitFor(() -> events.got.contains("close"));
        assertTrue(events.got.contains("reward"));
    }

    /**
     * On a fresh start, a load made before the strategy exists waits for it. The init listener set
     * in the meantime must still be called. Because AdController takes no default ad, the load
     * then fails even though a default interstitial is ready.
     */
    @Test
    public void loadMadeBeforeTheStrategyRunsWhenItComesWithItsOwnDefaultFlag() throws Exception {
        ready();
        waitFor(() -> FCMLib.mFCMListener != null);
        FCMLib.deliver(new RemoteMessage("/topics/earn_notification", "app", null));
        waitFor(() -> AdContextProvider.getReadyAd("default_interstitial") != null);
        // the next start: the load waits for the strategy, and the app sets its own init listener
        StrategyLoader loader = nextStart();
        // Queued before loadStrategy, so this load can only run once the strategy arrives.
        new AdController("tap_empty").loadAd(events);
        boolean[] inited = {false};
        AdHelperProxy.setOnInitListener(() -> inited[0] = true);
        // No callback yet: the load is still waiting for the strategy.
        assertTrue(events.got.isEmpty());
        loader.loadStrategy();
        waitFor(() -> inited[0] && !events.got.isEmpty());
        // AdController takes no default ad: the ready default is not handed out
        waitFor(() -> events.got.get(0).startsWith("error"));
    }

    /**
     * An earn_notification topic message is only counted as a FirebaseAnalytics event and is not
     * passed on. A message on any other topic is logged by the app as onMessageReceived.
     */
    @Test
    public void pushTopicMessagesAreCountedOthersReachTheApp() {
        ready();
        waitFor(() -> FCMLib.mFCMListener != null);
        FCMLib.deliver(new RemoteMessage("/topics/earn_notification", "app", null));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("noti_received_a")));
        assertFalse(ShadowLog.getLogsForTag("tapmegaAD").stream().anyMatch(l -> l.msg.contains("onMessageReceived")));
        FCMLib.deliver(new RemoteMessage("/topics/news", "app", "Hello"));
        assertTrue(ShadowLog.getLogsForTag("tapmegaAD").stream().anyMatch(l -> l.msg.contains("onMessageReceived")));
    }

    @Test
    public void keepAliveServiceStopsItselfAfterAMinute() {
        // The keep-alive service is expected to be the next service the application started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AutoStopService.class.getName(), started.getComponent().getClassName());
        ServiceController<AutoStopService> service = Robolectric.buildService(AutoStopService.class, started).create().startCommand(0, 1);
        // At 59 s the service is still running; by 61 s it has stopped itself, so the stop comes
        // between 59 and 61 s after startCommand.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(59));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * InterstitialAdActivity shows the ready ad for its tap_id as soon as it is set up, and a
     * click on its root view finishes it. With no ready ad, the screen finishes at once.
     */
    @Test
    public void interstitialScreenShowsTheReadyAdAndCloses() {
        TapAd ad = tapAd(ready(), "tap_fb");
        ad.loadInterstitialAd();
        waitFor(() -> AdContextProvider.getReadyAd("tap_fb") != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterstitialAdActivity.class)
                .putExtra("tap_id", "tap_fb").putExtra("style", 2).putExtra("touch_type", 3);
        InterstitialAdActivity screen = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        idle(50);
        assertTrue(events.got.toString(), events.got.contains("impression"));
        // A click on the activity_interstitial root view must finish the screen.
        screen.findViewById(com.ixvedor.sight.R.id.activity_interstitial).performClick();
        assertTrue(screen.isFinishing());
        // no ready ad: the screen closes at once
        InterstitialAdActivity empty = Robolectric.buildActivity(InterstitialAdActivity.class,
                new Intent().putExtra("tap_id", "tap_fb").putExtra("layout_id", com.ixvedor.sight.R.layout.commercialize_ad_style_1)).setup().get();
        // No ad was made ready for this screen, so it must finish during setup.
        assertTrue(empty.isFinishing());
    }
}
