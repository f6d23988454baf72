/*
 * Robolectric tests of app start-up and of the helpers the Unity side calls: vibration, the crash
 * kit, Firebase event logging, the game SDK's image loader and game-list cache, the main-process
 * check, background tracking and the tap ids read from the manifest. Most tests first open the
 * Unity activity with TestHost's unity(). The shadows of the vibrator, the log and the activity
 * manager are read to see what each helper did.
 */
package com.norrivex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.drawable.TransitionDrawable;
import android.os.Vibrator;
import android.widget.ImageView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.cache.DataCache;
import com.cmcm.cmgame.gamedata.GameList;
import com.norrivex.Misc.MiscHelp;
import com.norrivex.crash.CrashTest;
import com.norrivex.firebase.FirebaseHelp;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemVibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestHost {

    @Test
    public void vibratorIsDrivenOnTheUnityActivity() {
        UnityPlayerActivity activity = unity();
        ShadowSystemVibrator v = (ShadowSystemVibrator) shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // A single vibration of 300 ms.
        MiscHelp.Vibrator(300);
        assertEquals(300, v.getMilliseconds());
        // Pattern {0, 100, 50}: wait 0 ms, vibrate 100 ms, pause 50 ms. With repeat -1, Android's
        // Vibrator plays the pattern once.
        MiscHelp.ContinueVibrator(new long[]{0, 100, 50}, -1);
        assertArrayEquals(new long[]{0, 100, 50}, v.getPattern());
        MiscHelp.CancelVibrator();
        assertTrue(v.isCancelled());
    }

    @Test
    public void crashKitStartsAndTestCrashThrows() {
        unity();
        CrashTest.Init();
        // Crash must throw a RuntimeException.
        assertThrows(RuntimeException.class, CrashTest::Crash);
    }

    @Test
    public void analyticsEventReachesFirebase() {
        unity();
        FirebaseHelp.init();
        Bundle b = new Bundle();
        b.putString("level", "3");
        FirebaseHelp.logEvent("level_up", b);
        // The event name must appear in the FirebaseAnalytics log.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("level_up")));
    }

    /**
     * Loading a file URL must end in a TransitionDrawable whose second layer is the loaded 7 x 7
     * image. A missing file must leave the view showing the default star_on resource.
     */
    @Test
    public void gameSdkImageLoaderLoadsTheUrlOrShowsTheDefault() throws Exception {
        UnityPlayerActivity activity = unity();
        File png = new File(activity.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(7, 7, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView ok = new ImageView(activity);
        ImageView bad = new ImageView(activity);
        // The views are sized to the 7 x 7 bitmap.
        ok.setLayoutParams(new android.view.ViewGroup.LayoutParams(7, 7));
        bad.setLayoutParams(new android.view.ViewGroup.LayoutParams(7, 7));
        CmGameSdk.INSTANCE.getImageLoader().loadImage(activity, "file://" + png.getPath(), ok, android.R.drawable.star_on);
        CmGameSdk.INSTANCE.getImageLoader().loadImage(activity, "file:///nothing/here.png", bad, android.R.drawable.star_on);
        // Up to 100 rounds, each sleeping 20 ms of real time and then advancing the main looper 20
        // ms: about 2 s in all before the assertions run.
        for (int i = 0; i < 100 && !(ok.getDrawable() instanceof TransitionDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // the loaded image fades in over the default one
        assertEquals(7, ((TransitionDrawable) ok.getDrawable()).getDrawable(1).getIntrinsicWidth());
        // The failed load leaves the default drawable, made from star_on.
        assertEquals(shadowOf(bad.getDrawable()).getCreatedFromResId(), android.R.drawable.star_on);
    }

    /**
     * A list flagged true, the remote one, stays once set, and a later false-flagged, local list
     * does not replace it. An empty true-flagged list does not count, though: local "a" still
     * replaces it. Then "b" (true) is taken, and "c" (false) is ignored.
     */
    @Test
    public void gameListKeepsLocalDataOnlyUntilRemoteDataCame() {
        GameList local = new GameList(Collections.singletonList("a"), false);
        GameList remote = new GameList(Collections.singletonList("b"), true);
        DataCache.INSTANCE.setGameList(new GameList(Collections.emptyList(), true));
        DataCache.INSTANCE.setGameList(local);
        assertSame(local, DataCache.INSTANCE.getGameList());
        DataCache.INSTANCE.setGameList(remote);
        DataCache.INSTANCE.setGameList(new GameList(Collections.singletonList("c"), false));
        assertSame(remote, DataCache.INSTANCE.getGameList());
    }

    @Test
    public void onlyTheMainProcessInitialises() {
        Application app = RuntimeEnvironment.getApplication();
        // With the real process list, the application is the main process, and getInstance returns
        // it.
        assertTrue(tapmegaApplication.isMainProcess(app));
        assertSame(app, tapmegaApplication.getInstance());
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = app.getPackageName() + ":push";
        other.pid = android.os.Process.myPid();
        // The only process with this pid is now "<package>:push", so the check must answer false.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        assertFalse(tapmegaApplication.isMainProcess(app));
    }

    /**
     * The app is in the background only when every started activity has stopped. Stopping one of
     * two keeps it in front. Bringing the last one back clears the flag, and ironSource must hear
     * of exactly one pause and one resume.
     */
    @Test
    public void backgroundOnlyWhenTheLastActivityStops() {
        tapmegaApplication app = (tapmegaApplication) RuntimeEnvironment.getApplication();
        ActivityController<UnityPlayerActivity> first = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ActivityController<UnityPlayerActivity> second = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        first.pause().stop();
        // The second activity is still started, so the app is not in the background.
        assertFalse(app.IsRunInBackground());
        second.pause().stop();
        assertTrue(app.IsRunInBackground());
        second.restart().resume();
        assertFalse(app.IsRunInBackground());
        // ironSource heard of the one departure and the one return, on the activity in front
        assertEquals(1, ShadowLog.getLogsForTag("IronSource").stream().filter(l -> l.msg.startsWith("onPause")).count());
        assertEquals(1, ShadowLog.getLogsForTag("IronSource").stream().filter(l -> l.msg.startsWith("onResume")).count());
    }

    /**
     * Mediation.idArray must hold the manifest's tap ids as a sorted list with no empty entries.
     */
    @Test
    public void manifestTapIdsReachTheSdkSorted() {
        // "tap_video#tap_inter##tap_banner#...#": empty segments dropped, the list sorted
        assertEquals(java.util.Arrays.asList("tap_adx", "tap_banner", "tap_empty", "tap_fb", "tap_inter", "tap_iron",
                "tap_mopub", "tap_native", "tap_off", "tap_video"), com.elradex.sdk.adsdk.Mediation.idArray);
    }
}
