/*
 * Declares a bitmap cache keyed by URL that reports its current and maximum size, plus an EMPTY
 * implementation that keeps nothing.
 */
package com.ads.mediation;

import android.graphics.Bitmap;

/**
 * Simple bitmap cache interface.
 */
public interface BitmapCache {
    /**
     * An empty cache that stores nothing.
     */
    BitmapCache EMPTY = new BitmapCache() {
        @Override
        public int size() {
            // EMPTY reports zero size and zero capacity and returns null for every URL. Its put,
            // remove and clear do nothing, so every lookup misses.
            return 0;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return null;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {

        }

        @Override
        public int maxSize() {
            return 0;
        }

        @Override
        public void remove(String url) {

        }

        @Override
        public void clear() {

        }
    };

    int size();

    Bitmap getBitmap(String url);

    void putBitmap(String url, Bitmap bitmap);

    int maxSize();

    void remove(String url);

    void clear();
}
