// Stand-in for Crashlytics: a Fabric kit whose crash() throws, as a forced test crash does.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static Crashlytics instance;

    @Override
    protected void onStart() {
        instance = this;
    }

    /** Null until Fabric has started the kit. */
    public static Crashlytics getInstance() {
        return instance;
    }

    public void crash() {
        throw new RuntimeException("This is a crash");
    }
}
