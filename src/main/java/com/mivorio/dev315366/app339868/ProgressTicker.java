package com.mivorio.dev315366.app339868;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task over and over on the main thread while started. The screens hand it a runnable that
 * flips the elapsed-time view once per run, so a started ticker makes the time blink (the screens
 * start it while the player is paused, and stop it and show the time again otherwise).
 */
public class ProgressTicker {
    /** Time between two runs of the task. */
    static final long INTERVAL_MILLIS = 500;

    private final Runnable task;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                task.run();
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    public ProgressTicker(Runnable task) {
        this.task = task;
    }

    /**
     * Starts running the task every INTERVAL_MILLIS, the first run one interval from now. Starting
     * a running ticker changes nothing.
     */
    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, INTERVAL_MILLIS);
        }
    }

    /**
     * Stops the runs; the task is not run again until the next start. The view is left as the
     * last run set it, so callers make it visible again.
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
