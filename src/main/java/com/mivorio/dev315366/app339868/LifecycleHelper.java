package com.mivorio.dev315366.app339868;

import android.app.Activity;

/**
 * Runs ActivityLauncher's launch requests on the source activity's main thread.
 */
final class LifecycleHelper {
    private LifecycleHelper() {
    }

    /**
     * Called before each start. Launches here keep no state between requests, so there is
     * nothing to reset.
     */
    static void prepare() {
    }

    /** Runs the request on the activity's main thread: now if called there, else posted. */
    static void start(Activity activity, LaunchRequest request) {
        activity.runOnUiThread(request);
    }
}
