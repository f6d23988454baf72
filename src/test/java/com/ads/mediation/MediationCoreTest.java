/*
 * Robolectric tests of the mediation core, run against the MediationServer test server: most tests
 * wait until StrategyLoader has finished its first strategy load, then check which requests
 * reached the server or what the SDK reported back. They rely on helpers inherited from TestHost,
 * namely waitFor, idle, count and nextStart, and read the SDK's preferences and stores directly.
 * lastError runs one interstitial load on a fresh TapAd and returns the last error it reported, so
 * each policy rule can be checked with one tap id. The tests that stop the server or switch
 * ServerConstant and LogUtils.debug put them back before they end.
 */
package com.ads.mediation;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.elradex.baseutil.ContextUtils;
import com.elradex.baseutil.PermissionActivity;
import com.elradex.baseutil.ServerConstant;
import com.elradex.baseutil.base.database.StatisticsData;
import com.elradex.baseutil.base.database.daos.StatisticsDao;
import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.sdk.adsdk.interfaces.Ad;
import com.elradex.sdk.adsdk.interfaces.AdListener;
import com.elradex.sdk.adsdk.TapAd;
import com.norrivex.TestHost;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import mediationserver.MediationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediationCoreTest extends TestHost {

    /** Records the errors a TapAd reports. */
    static class Errors implements AdListener {
        /**
         * Error texts in the order onError delivered them; lastError reads only the final entry.
         */
        final List<String> errors = new ArrayList<>();

        public void onAdLoaded(Ad ad) {
        }

        public void onAdClicked(Ad ad) {
        }

        public void onError(Ad ad, String error) {
            errors.add(error);
        }

        public void onLoggingImpression(Ad ad) {
        }

        public void onAdClose(Ad ad) {
        }

        public void onVideoReward(Ad ad) {
        }
    }

    /**
     * Builds a new TapAd for tapId on the application context, asks for an interstitial and reads
     * the errors at once. Only errors delivered before loadInterstitialAd returns are seen, so the
     * policy checks that use it expect a refusal to be reported synchronously.
     */
    private static String lastError(String tapId) {
        Errors l = new Errors();
        TapAd ad = new TapAd(RuntimeEnvironment.getApplication(), tapId);
        ad.setAdListener(l);
        ad.loadInterstitialAd();
        // With errors ["a", "b"] this returns "b"; with no error it returns null, which the
        // tap_other check counts as passing.
        return l.errors.isEmpty() ? null : l.errors.get(l.errors.size() - 1);
    }

    /**
     * Start-up must fetch both the strategy and the policies and send the active heartbeat, whose
     * request is expected to carry aid=demo_app_key and type=1.
     */
    @Test
    public void startFetchesPolicyAndStrategyAndSendsHeartbeat() {
        waitFor(() -> !StrategyLoader.getInstance().isFirstLoad());
        waitFor(() -> count("/stat.adstats.example/active") > 0 && count("inapp/policies") > 0);
        assertTrue(count("aid=demo_app_key") > 0);
        assertTrue(count("type=1") > 0);
        assertNotNull(StrategyLoader.getInstance().getMediationItem("tap_inter"));
        // a group without sources is kept, with none
        assertTrue(StrategyLoader.getInstance().getMediationItem("tap_nosources").getAdSources().isEmpty());
    }

    /**
     * The saved strategy is trusted for its 60-minute update frequency. At 59 minutes old the next
     * start uses it and sends no mediation request. At 61 minutes, once the looper has run 62 s,
     * exactly one request is sent. A cache that does not parse forces a request at once, even
     * though its save time is fresh.
     */
    @Test
    public void cachedStrategyIsUsedUntilItsUpdateFrequencyEnds() throws Exception {
        waitFor(() -> !StrategyLoader.getInstance().isFirstLoad());
        // The strategy cache: strategy_data_cache holds the strategy JSON and
        // strategy_data_cache_time the save time in milliseconds.
        android.content.SharedPreferences cache = com.elradex.baseutil.base.util.PrefUtils.getStrategyDataSDP(RuntimeEnvironment.getApplication());
        // the next start finds a strategy saved 59 of its 60 minutes ago: it is reloaded a minute later
        cache.edit().putLong("strategy_data_cache_time", System.currentTimeMillis() - 59 * 60 * 1000).commit();
        // Baseline, so the later checks count only the requests this test causes.
        long before = count("/api.mediation.example/mediation");
        // nextStart gives the StrategyLoader of a fresh start, and loadStrategy reads the
        // 59-minute-old cache instead of the network.
        nextStart().loadStrategy();
        assertNotNull(StrategyLoader.getInstance().getMediationItem("tap_inter"));
        assertEquals(before, count("/api.mediation.example/mediation"));
        // as the minute passes, the saved strategy comes of age
        cache.edit().putLong("strategy_data_cache_time", System.currentTimeMillis() - 61 * 60 * 1000).commit();
        // Advancing the main looper by 62 s runs the reload that was scheduled for the minute
        // still left.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(62));
        // Both parts must hold: one new request, and a save time newer than 60000 ms ago, which
        // shows the reloaded strategy was written back.
        waitFor(() -> count("/api.mediation.example/mediation") == before + 1
                && cache.getLong("strategy_data_cache_time", 0) > System.currentTimeMillis() - 60000);
        // the strategy is saved right after its time
        idle(300);
        // a corrupt cache goes to the network at once
        cache.edit().putString("strategy_data_cache", "{\"mediations\": {").putLong("strategy_data_cache_time", System.currentTimeMillis()).commit();
        // The cache time is fresh, but "{\"mediations\": {" does not parse, so this start is
        // expected to go to the network: before + 2.
        nextStart().loadStrategy();
        waitFor(() -> count("/api.mediation.example/mediation") == before + 2);
    }

    @Test
    public void comingBackToTheForegroundIsReported() {
        waitFor(() -> !StrategyLoader.getInstance().isFirstLoad());
        ActivityController<UnityPlayerActivity> unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The activity is paused and stopped first, so that restarting and resuming it is a return
        // to the foreground.
        unity.pause().stop();
        long before = count("/stat.adstats.example/active");
        unity.restart().resume();
        // The return must send at least one more active heartbeat than the baseline taken while in
        // the background.
        waitFor(() -> count("/stat.adstats.example/active") > before);
    }

    @Test
    public void policiesGateLoads() {
        waitFor(() -> !StrategyLoader.getInstance().isFirstLoad() && count("inapp/policies") > 0);
        // Gives the fetched policies time to take effect before the loads below read them.
        idle(200);
        // a manifest tap id without a policy is switched off
        assertEquals("req_off_fail.", lastError("tap_off"));
        // ad_request_max 1: the second load is refused
        lastError("tap_limit");
        assertEquals("req_lim_fail.", lastError("tap_limit"));
        // is_first_request 0: the very first load is refused
        assertEquals("no_first.", lastError("tap_nofirst"));
        // request_frequency 2: after a load, the next one is skipped
        lastError("tap_freq");
        assertEquals("frequency_limit.", lastError("tap_freq"));
        // a tap id neither in the manifest nor in the policies passes
        assertFalse("req_off_fail.".equals(lastError("tap_other")));
    }

    /**
     * An event that cannot reach the stopped server is kept in StatisticsDao. Once the server is
     * back, scheduleReupload must send it exactly once and leave the store empty.
     */
    @Test
    public void statsFailingToSendAreKeptAndSentAgain() throws Exception {
        waitFor(() -> !StrategyLoader.getInstance().isFirstLoad());
        String server = System.getProperty("mediation.server");
        MediationServer.stop();
        // With the server stopped, sending this event fails.
        SelfAnalytics.sendEvent(new StatisticsData("mediation_group", "probe", "tap_stats", "7", "", ""));
        idle(500);
        List<StatisticsData> kept = StatisticsDao.queryAll();
        // Exactly one kept row, the probe, shows that the failed event, and nothing else, was
        // stored.
        assertEquals(1, kept.size());
        assertEquals("probe", kept.get(0).getAction());
        StatisticsDao.add(kept);
        // Restarts on the same port: the greedy ".*:" strips everything up to the last colon, so
        // "host:8080" gives 8080.
        MediationServer.start(Integer.parseInt(server.replaceAll(".*:", "")), new File("host/server"));
        SelfAnalytics.scheduleReupload();
        waitFor(() -> count("action=probe") == 1);
        // Sent rows are deleted, so an empty store means the probe is not sent again.
        waitFor(() -> StatisticsDao.queryAll().isEmpty());
    }

    /**
     * The audience group from remote config must reach the policy request as audience=whales. Only
     * the first fetch of a group refetches the policies, so fetch_policy_time stays unchanged
     * after the next hourly remote-config fetch.
     */
    @Test
    public void userGroupFromRemoteConfigReachesThePolicyRequest() throws Exception {
        waitFor(() -> count("audience=whales") > 0);
        // only the first group ever fetched refetches the policies; the next fetch, an hour later, does not
        waitFor(() -> com.elradex.baseutil.GroupManager.getInstance().getGroupsJson().contains("whales"));
        idle(300);
        android.content.SharedPreferences policy = com.elradex.baseutil.base.util.PrefUtils.getSP(
                MediationPolicyManager.getInstance().getPolicySP(), RuntimeEnvironment.getApplication());
        // Saves the policy fetch time and the remote-config request count before the clock moves
        // on.
        long fetched = policy.getLong("fetch_policy_time", 0), groups = count("/remoteconfig");
        // 61 minutes is enough for the hourly remote-config fetch to run once more.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(61));
        waitFor(() -> count("/remoteconfig") == groups + 1);
        idle(300);
        // An unchanged fetch time shows the second group fetch did not refetch the policies.
        assertEquals(fetched, policy.getLong("fetch_policy_time", 0));
        // groups are kept for seven days
        assertTrue(groupValid(6));
        assertFalse(groupValid(8));
    }

    /**
     * Builds a GroupManager$Group through reflection, with a timestamp daysAgo days back, and
     * calls its private isValid. The 1000L makes the last product a long: for 25 days, daysAgo *
     * 24 * 3600 is 2,160,000, and multiplying it by 1000 as an int would overflow 2,147,483,647.
     */
    private static boolean groupValid(int daysAgo) throws Exception {
        java.lang.reflect.Constructor<?> c = Class.forName("com.elradex.baseutil.GroupManager$Group").getDeclaredConstructor(String.class, Long.class);
        c.setAccessible(true);
        java.lang.reflect.Method valid = c.getDeclaringClass().getDeclaredMethod("isValid");
        valid.setAccessible(true);
        return (Boolean) valid.invoke(c.newInstance("g", System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000L));
    }

    /**
     * The install attribution is turned into the channel. getInstallUtmSource joins network,
     * campaign, group and a fourth value with "####", and the network alone goes into the policy
     * request as chn.
     */
    @Test
    public void attributionBecomesTheChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> !AttributionUtils.isAttributionEmpty(app));
        assertEquals("fb####spring####g1####77", StrategySdk.getInstance(app).getInstallUtmSource());
        MediationPolicyManager.getInstance().fetchPolicy();
        // chn=fb shows that the attributed network reached the policy request.
        waitFor(() -> count("chn=fb") > 0);
        // an original request that is no JSON is read as a query string
        assertEquals("tw####summer####g2#### ", AttributionUtils.reportAttribution(app,
                new JSONObject().put("network", "tw").put("original_request", "campaign_name=summer&campaign_group_name=g2").toString()));
    }

    /**
     * The first service-strategy request goes to the policy endpoint, and the second request for
     * the same name must be answered without one. Only one new policy request is counted, and the
     * second answer still holds service_feed.
     */
    @Test
    public void serviceStrategyIsServedFromCacheAfterTheFirstFetch() {
        final List<JSONObject> got = new ArrayList<>();
        StrategyCallback callback = new StrategyCallback() {
            public void onSuccess(JSONObject strategy) {
                got.add(strategy);
            }

            public void onError(SdkError error) {
            }
        };
        StrategySdk sdk = StrategySdk.getInstance(RuntimeEnvironment.getApplication());
        // the attribution, which keys the cache, has come
        waitFor(() -> !AttributionUtils.isAttributionEmpty(RuntimeEnvironment.getApplication()));
        // Baseline of policy requests, taken after the attribution has come.
        long before = count("/api.mediation.example/policy?");
        sdk.requestStrategy(new StrategyRequest("feed", callback));
        waitFor(() -> got.size() == 1);
        // Asked for the same name again, the SDK must answer from its cache, so the policy count
        // below grows by one only.
        sdk.requestStrategy(new StrategyRequest("feed", callback));
        waitFor(() -> got.size() == 2);
        assertEquals(before + 1, count("/api.mediation.example/policy?"));
        assertTrue(got.get(1).has("service_feed"));
    }

    /**
     * On the test server, openConfig opens PermissionActivity. Once read access to storage is
     * granted, the screen reads mediation_config.json from external storage, turns on debug
     * logging and finishes.
     */
    @Test
    public void permissionScreenOnTheTestServerReadsTheLogConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mounts external storage, so the config file can be written and then found by the screen.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "mediation_config.json"))) {
            w.write("{\"debug\":true}");
        }
        // ServerConstant is switched to TEST_SERVER for this test only, and set back at its end.
        ServerConstant.init(ServerConstant.TEST_SERVER);
        ContextUtils.openConfig();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Result 0 is PackageManager.PERMISSION_GRANTED, given for the single permission
        // requested.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(LogUtils.isDebug());
        assertTrue(screen.isFinishing());
        // Both are static, so they are restored here; otherwise later tests in the same run would
        // see the test server and debug logging.
        ServerConstant.init(1);
        LogUtils.debug = false;
    }

    /**
     * AdContextProvider finds a registered wrapper again when a newly parsed PlacementInfo has the
     * same source and placement id. A different placement id finds nothing.
     */
    @Test
    public void aReloadedStrategyFindsTheWrappersOfTheSameSources() throws Exception {
        JSONObject source = new JSONObject().put("source", "admob").put("placement_id", "admob-banner-9");
        // Registers an AdmobBannerAd wrapper under tap_banner, for the lookups below.
        AdContextProvider.addAdInstance("tap_banner", new AdmobBannerAd(new PlacementInfo(source, "banner", "tap_banner", "13"), null));
        // the same source as a new strategy parses it again
        assertNotNull(AdContextProvider.findAdInstance(new PlacementInfo(source, "banner", "tap_banner", "13")));
        // JSONObject.put changes source itself and returns it, so the placement id is now "other"
        // and no wrapper should match.
        assertNull(AdContextProvider.findAdInstance(new PlacementInfo(source.put("placement_id", "other"), "banner", "tap_banner", "13")));
        // a cleared store starts over
        AdStateStore store = AdContextProvider.getGroup("tap_banner");
        // clearAll must leave the tap_banner list of the group empty.
        store.clearAll();
        assertTrue(store.getAdList("tap_banner").isEmpty());
    }
}
