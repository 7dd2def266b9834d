// Stand-in for the AppLovin SDK (an ad service, not rebuilt; the served SDK needs androidx classes that
// no registry here serves). It only records that the SDK was started.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    private static boolean initialized;

    public static void initializeSdk(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
