/*
 * Holds the state of one ad load: an enabled flag, an AdTimer for callbacks, a Handler that fires
 * on timeout, and the list of ads collected so far. Code that posts to the timeout handler must
 * put the listener in msg.obj and the ad kind in msg.arg1. On timeout the handler answers that
 * listener with the ready default ad for that kind. release() empties both handlers' queues and
 * the list, then drops the handler references, so the handler getters return null afterwards.
 */
package com.ads.mediation;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.ads.mediation.AdConstants.AdTiming;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.ArrayList;

/**
 * Per-load state: the enabled flag, a callback timer, a timeout handler and the collected ads.
 */
public class AdLoadTracker {

    private boolean enabled = false;
    private AdTimer callbackHandler = new AdTimer();

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * tracker, so timeouts run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LogUtils.i("TapRefInfo", "load ad over time!," + msg.arg2);
            try {
                // msg.obj must be an AdEventListener. A wrong type throws ClassCastException,
                // which the catch below logs, and then no callback is made.
                AdApi.AdEventListener listener = (AdApi.AdEventListener) msg.obj;
                AdApi.AdProvider ad;
                // arg1 of 1 asks for the default interstitial and 2 for the default reward video;
                // any other value does nothing. arg2 is only logged.
                switch (msg.arg1) {
                    case 1:
                        ad = AdContextProvider.getReadyAd("default_interstitial");
                        if (ad != null) {
                            listener.onAdLoaded(ad);
                        } else {
                            // ad is null on this branch, so onError receives a null provider and
                            // an empty message.
                            listener.onError(ad, "");
                        }
                        break;

                    case 2:
                        ad = AdContextProvider.getReadyAd("default_reward_video");
                        if (ad != null) {
                            listener.onAdLoaded(ad);
                        } else {
                            listener.onError(ad, "");
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtils.w(e);
            }
        }
    };

    private ArrayList<AdApi.AdProvider> ads = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public AdTimer getCallbackHandler() {
        return callbackHandler;
    }

    public void setCallbackHandler(AdTimer callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public Handler getTimeoutHandler() {
        return timeoutHandler;
    }

    public ArrayList<AdApi.AdProvider> getAds() {
        return ads;
    }

    public void setAds(ArrayList<AdApi.AdProvider> ads) {
        this.ads = ads;
    }


    /**
     * Pending messages are removed before each handler is nulled, so a queued timeout cannot fire
     * after release. The list is cleared in place, so a list passed to setAds is emptied too.
     */
    public void release() {
        callbackHandler.removeCallbacksAndMessages(null);
        callbackHandler = null;

        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler = null;

        ads.clear();
    }


}
