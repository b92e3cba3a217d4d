package com.mivorio.dev315366.app339868;

import android.app.Activity;

/**
 * The second hook of a screen's onCreate: the first screen created in the process starts up
 * AdNetworkManager.
 */
public final class ActivityTracker2 {
    private static boolean started = false;

    private ActivityTracker2() {
    }

    public static void onCreate(Activity activity) {
        if (!started) {
            started = true;
            AdNetworkManager.onStartup();
        }
    }
}
