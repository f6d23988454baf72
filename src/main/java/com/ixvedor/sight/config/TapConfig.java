/*
 * Holds the SDK settings in final fields. They are filled through a chained Builder whose setters
 * each return the builder, and build copies them field by field into a new TapConfig.
 */
package com.ixvedor.sight.config;

import java.util.ArrayList;

import push.fcm.listener.FCMServiceListener;

/**
 * The SDK settings the app reads from its manifest; Business.init hands each one on.
 */
public class TapConfig {
    public final String appKey;
    public final String kochavaKey;
    public final String ironsourceKey;
    public final String mopubKey;
    public final boolean testServer;
    /**
     * This is the same list object the builder held, so changes made to it after build show up
     * here.
     */
    public final ArrayList<String> tapIds;
    public final boolean keepAlive;
    public final FCMServiceListener fcmServiceListener;

    private TapConfig(Builder b) {
        appKey = b.appKey;
        kochavaKey = b.kochavaKey;
        ironsourceKey = b.ironsourceKey;
        mopubKey = b.mopubKey;
        testServer = b.testServer;
        tapIds = b.tapIds;
        keepAlive = b.keepAlive;
        fcmServiceListener = b.fcmServiceListener;
    }

    public static class Builder {
        private String appKey;
        private String kochavaKey;
        private String ironsourceKey;
        private String mopubKey;
        /**
         * False unless setTestServer is called, and no setter turns it back to false.
         */
        private boolean testServer;
        /**
         * Defaults to an empty list, so tapIds is non-null unless setTapIds(null) is called.
         */
        private ArrayList<String> tapIds = new ArrayList<>();
        /**
         * keepAlive defaults to false and fcmServiceListener to null when their setters are not
         * called.
         */
        private boolean keepAlive;
        private FCMServiceListener fcmServiceListener;

        public Builder setAppkey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setKochavaKey(String kochavaKey) {
            this.kochavaKey = kochavaKey;
            return this;
        }

        public Builder setIronsourceKey(String ironsourceKey) {
            this.ironsourceKey = ironsourceKey;
            return this;
        }

        public Builder setMopubKey(String mopubKey) {
            this.mopubKey = mopubKey;
            return this;
        }

        /**
         * Takes no argument: one call turns the flag on for this builder and for every TapConfig
         * it builds afterwards.
         */
        public Builder setTestServer() {
            this.testServer = true;
            return this;
        }

        public Builder setTapIds(ArrayList<String> tapIds) {
            this.tapIds = tapIds;
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public Builder setFCMServiceListener(FCMServiceListener listener) {
            this.fcmServiceListener = listener;
            return this;
        }

        /**
         * Each call makes a new TapConfig, but all of them share the builder's current tapIds
         * list.
         */
        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}
