package com.mivorio.dev315366.app339868;

import android.app.Activity;

/**
 * Lifecycle hooks every screen calls. They forward to AdNetworkManager, which passes create,
 * resume and pause on to the ad networks that exist, and releases the networks when the last
 * screen is destroyed. The networks have no hook for start, stop, restart or back, so those
 * calls change nothing.
 */
public final class ActivityTracker {
    /** Screens created and not yet destroyed. Only touched on the main thread. */
    private static int liveScreens = 0;

    private ActivityTracker() {
    }

    public static void onCreate(Activity activity) {
        liveScreens++;
        AdNetworkManager.dispatchActivityCreate(activity);
    }

    public static void onStart(Activity activity) {
        // No ad network hook for start.
    }

    public static void onResume(Activity activity) {
        AdNetworkManager.dispatchActivityResume(activity);
    }

    public static void onPause(Activity activity) {
        AdNetworkManager.dispatchActivityPause(activity);
    }

    public static void onStop(Activity activity) {
        // No ad network hook for stop.
    }

    public static void onRestart() {
        // No ad network hook for restart.
    }

    public static void onBackPressed(Activity activity) {
        // No ad network hook for back.
    }

    public static void onDestroy(Activity activity) {
        if (liveScreens > 0) {
            liveScreens--;
        }
        if (liveScreens == 0) {
            AdNetworkManager.releaseAllNetworks();
        }
    }
}
