/*
 * Groups the constants the mediation code shares: ad type and network names, mediation keys, event
 * names, timing limits in milliseconds and the two default placement ids. It also has one helper
 * that tells a default id apart. The nested interfaces act as namespaces, so callers write names
 * such as AdTiming.LOAD_TIMEOUT.
 */
package com.ads.mediation;

public interface AdConstants {
    interface EncodedKeys {
        String encodedKey1 = "145B27C3AE30DADFB395DAD1232F67D7C387FD3796767A29DE20E74DCF92D675403485E6E103F875747ECDB6B862D5D3";
        String encodedKey2 = "4E8D4B69CFD5D71352090B916B0A8CC8259514D13E84D755636C911B8EB2E7D6E7C5B32D1CF71DD0";
        String encodedKey3 = "9101CF840040F8100F4D36AAA7FF7AB26FB27747C818B14DC4BC592BF6D35C17";
        String encodedKey4 = "FEE8145A8EAF61B9ADD663FFF6C6F2AE01F82F12E44B0413860C9AE046C7EBAA";
        String encodedKey5 = "9101CF840040F8100F4D36AAA7FF7AB26FB27747C818B14D507E56A969EFC261B09CE17DAF988181";
        String encodedKey6 = "9101CF840040F8108B2FE87A4415D9DCDB7FA48EA39BA63B";
        String encodedKey7 = "9101CF840040F810ED45BDDA5A45A919655F3FF92C9AF917EA01633BC1FDB063";
        String encodedKey8 = "117FBC6992A426E6B09CE17DAF988181";
        String encodedKey9 = "FE06E62431884A89E7C5B32D1CF71DD0";
        String encodedKey10 = "9A61E847410153DE747ECDB6B862D5D3";
    }

    interface MediationKeys {
        String AD_SOURCE = "ad_source";
        String MEDIATION_GROUP = "mediation_group";
    }

    interface AdType {
        String INTERSTITIAL = "interstitial";
        String NATIVE = "native";
        String BANNER = "banner";
        String REWARD_VIDEO = "reward_video";
    }

    interface AdNetwork {
        String FACEBOOK = "facebook";
        String MOPUB = "mopub";
        String ADMOB = "admob";
        String GOOGLE_ADX = "googleadx";
        String IRONSOURCE = "ironsource";
    }

    interface AdTiming {
        /**
         * 30,000 ms = 30 s. It both delays the timeout runnable and bounds the loading check in
         * isLoading.
         */
        int LOAD_TIMEOUT = 30_000;
        /**
         * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes. isValid compares the time since an
         * ad was fetched against this value.
         */
        int EXPIRE_TIME = 30 * 60 * 1000;
    }

    /**
     * The class is abstract so it can't be instantiated directly. It only carries static members.
     */
    abstract class DefaultAdIds {
        public static final String DEFAULT_INTERSTITIAL_ID = "default_interstitial";
        public static final String DEFAULT_REWARD_VIDEO_ID = "default_reward_video";

        /**
         * A switch on a String throws NullPointerException for a null id, so callers such as
         * groupFor must pass a non-null plan id. Only the two ids above return true:
         * "default_interstitial" gives true, "banner" gives false.
         */
        public static boolean isDefaultId(String id) {
            switch (id) {
                case DEFAULT_INTERSTITIAL_ID:
                case DEFAULT_REWARD_VIDEO_ID:
                    return true;
                default:
                    return false;
            }
        }
    }

    interface AdEvent {
        String REQUEST = "request";
        String FILL = "fill";
        String IMPRESSION = "impression";
        String CLICK = "click";
        String COMPLETE = "complete";
        String FILL_TIMEOUT = "fill_timeout";
    }
}
