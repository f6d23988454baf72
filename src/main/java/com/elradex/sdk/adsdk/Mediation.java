/*
 * Holds the SDK's process-wide configuration in static fields and starts the mediation stack. init
 * validates and stores the tap ids, builds a comma-joined string of them, and then initializes
 * AdContextProvider, MediationPolicyManager and AdHelperProxy in that order. It returns a lazily
 * created singleton, so the setters can be chained after it.
 */
package com.elradex.sdk.adsdk;

import android.app.Application;

import com.ads.mediation.AdContextProvider;
import com.ads.mediation.MediationPolicyManager;

import java.util.ArrayList;
import java.util.Collections;

public class Mediation {

    private static Mediation mInstance;
    /**
     * Drawable resource used for the banner close button. TapBannerAd reads it when each banner is
     * constructed, so set it before creating banners.
     */
    public static int closeRes;
    public static ArrayList<String> idArray = new ArrayList<>();
    public static String mMopubId = "";
    public static String mIds;

    private Mediation() {}


    /**
     * Lazily creates the single instance; init and both setters return it.
     */
    private static Mediation getInstance() {
        if (mInstance == null) {
            synchronized (Mediation.class) {
                if (mInstance == null) {
                    mInstance = new Mediation();
                }
            }
        }
        return mInstance;
    }

    public static Mediation init(Application context, String ironSourceKey, ArrayList<String> tapIds, String mopubId, boolean bidding) {
        if (tapIds == null || tapIds.isEmpty()) {
            throw new IllegalArgumentException("The tapId list cannot be empty.");
        }
        // idArray becomes the caller's own list, so the sort below also reorders the caller's
        // list. Because tapIds is the same object, mIds follows the sorted order: ["b","a"]
        // becomes "a,b".
        idArray = tapIds;
        mMopubId = mopubId;
        Collections.sort(idArray);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tapIds.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(tapIds.get(i));
        }
        mIds = sb.toString();
        // The bidding flag is turned into the third argument: 999 when bidding, 1 otherwise.
        AdContextProvider.init(context, ironSourceKey, bidding ? 999 : 1);
        MediationPolicyManager.getInstance();
        AdHelperProxy.init(context);
        return getInstance();
    }

    public Mediation setIronSourceKey(String key) {
        AdContextProvider.setChannel(key);
        return getInstance();
    }

    public Mediation setCloseRes(int res) {
        closeRes = res;
        return getInstance();
    }
}
