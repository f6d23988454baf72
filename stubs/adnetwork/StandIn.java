// Shared by the ad network stand-ins (AdMob, Facebook, ironSource, MoPub): every answer comes on
// the main thread; the unit id decides the fill and whether a load is answered at all; full-screen ads show as a dialog on the activity
// in front, whose ad view can be clicked and which closes when dismissed.
package adnetwork;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public final class StandIn {
    public static final int FILLED = -1;
    public static final int INVALID_REQUEST = 1;
    public static final int NO_FILL = 3;
    private static Activity current;
    private static boolean tracking;

    private StandIn() {
    }

    /** An empty unit id is an invalid request, one containing "nofill" gets no fill. */
    public static int fill(String unitId) {
        if (unitId == null || unitId.isEmpty()) {
            return INVALID_REQUEST;
        }
        return unitId.contains("nofill") ? NO_FILL : FILLED;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A load's answer; a unit id containing "noanswer" never gets one, as from a network that hangs. */
    public static void answer(String unitId, Runnable r) {
        if (unitId == null || !unitId.contains("noanswer")) {
            post(r);
        }
    }

    /** Keeps the activity in front, as the networks' SDKs do to show their full-screen ads. */
    public static synchronized void track(Context context) {
        if (tracking || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        tracking = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                current = a;
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityResumed(Activity a) {
                current = a;
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
                if (current == a) {
                    current = null;
                }
            }
        });
    }

    /** A solid view saying what it is. */
    public static TextView adView(Context context, String text) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(Color.rgb(0, 102, 204));
        return v;
    }

    /**
     * Shows a full-screen ad: onClick when its view is clicked, onClosed when it is dismissed
     * (at once when no activity is in front).
     */
    public static void showFullScreen(String network, String unitId, final Runnable onClick, final Runnable onClosed) {
        Log.i("StandIn", network + " shows " + unitId);
        if (current == null) {
            post(onClosed);
            return;
        }
        Dialog dialog = new Dialog(current, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = adView(current, network + " ad " + unitId);
        view.setOnClickListener(v -> onClick.run());
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
    }
}
