/*
 * Wraps a startActivity call in a Runnable, so that LifecycleHelper.start can run it on the source
 * activity's main thread.
 */
package com.mivorio.dev315366.app339868;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts one activity from another when run.
 */
final class LaunchRequest implements Runnable {
    final Activity source;
    final Intent intent;

    LaunchRequest(Activity source, Intent intent) {
        this.source = source;
        this.intent = intent;
    }

    @Override
    public final void run() {
        source.startActivity(intent);
    }
}
