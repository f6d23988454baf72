package com.ads.mediation;

import org.json.JSONObject;

/**
 * Called on the main thread if the request started there, otherwise on the loader thread.
 */
public interface StrategyCallback {

    void onSuccess(JSONObject strategy);

    void onError(SdkError error);
}
