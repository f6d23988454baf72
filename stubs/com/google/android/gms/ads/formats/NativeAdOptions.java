// Stand-in for Google Mobile Ads: native ad options.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static class Builder {
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
