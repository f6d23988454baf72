package com.norrivex;

import android.app.Dialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mediationserver.MediationServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in with the example data, up before Robolectric creates
 * the app; the Unity activity; waiting as the main looper and background threads run.
 */
public abstract class TestHost {

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("mediation.server") == null) {
            MediationServer.start(0, new File("host/server"));
        }
    }

    /** Process-wide state of the SDK and the stand-ins, which a new app process starts without. */
    private static final String[] PROCESS_STATE = {
            "com.elradex.baseutil.ContextUtils.application", "com.elradex.baseutil.PolicyAnalysis.instance",
            "com.elradex.baseutil.GroupManager.instance", "com.elradex.baseutil.base.database.DatabaseHelper.instance",
            "com.ads.mediation.AdContextProvider.instance", "com.ads.mediation.StrategyLoader.instance",
            "com.ads.mediation.StrategySdk._this", "com.ads.mediation.MediationPolicyManager.instance",
            "com.ads.mediation.DefaultAdLoader.instance", "com.ads.mediation.FcmManager.instance",
            "com.ads.mediation.SelfAnalytics.reuploading", "com.ads.mediation.ServiceStrategyLoader.memoryCache",
            "com.elradex.sdk.adsdk.AdHelperProxy.mAdHelper", "com.elradex.sdk.adsdk.Mediation.mInstance",
            "com.elradex.sdk.admod.AdMobAdapter.initialized", "com.elradex.sdk.adx.AdxAdapter.initialized",
            "com.elradex.sdk.mopub.MopubAdapter.initialized", "com.elradex.sdk.ironsource.IronSourceAdapter.initialized",
            "com.norrivex.Misc.MiscHelp.vibrator", "com.norrivex.Misc.MiscHelp.activity", "com.norrivex.crash.CrashTest.activity",
            "com.norrivex.firebase.FirebaseHelp._activity", "adnetwork.StandIn.tracking", "adnetwork.StandIn.current",
            "com.google.android.gms.ads.MobileAds.rewardedVideoAd", "com.mopub.common.MoPub.initialized"};

    /** Each test's app is a new process: the next one starts without this one's statics. */
    @After
    public void endProcess() throws Exception {
        for (String name : PROCESS_STATE) {
            int dot = name.lastIndexOf('.');
            java.lang.reflect.Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? Boolean.FALSE : f.getType() == java.util.Map.class ? new java.util.WeakHashMap<>() : null);
        }
    }

    /** The strategy loader as a new process starts it, before it has a strategy. */
    protected static com.ads.mediation.StrategyLoader nextStart() throws Exception {
        java.lang.reflect.Field f = com.ads.mediation.StrategyLoader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return com.ads.mediation.StrategyLoader.getInstance();
    }

    protected static UnityPlayerActivity unity() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Runs the main looper and background work until the condition holds (fails after 10 s). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static long count(String request) {
        return MediationServer.received().stream().filter(r -> r.contains(request)).count();
    }

    /** Closes the full-screen ad the stand-ins show. */
    protected static void closeAd() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        idle(50);
    }
}
