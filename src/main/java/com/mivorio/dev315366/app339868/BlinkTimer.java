package com.mivorio.dev315366.app339868;

/**
 * The ticker under the name Radio57116 uses for its blinking elapsed time.
 */
public class BlinkTimer extends ProgressTicker {
    public BlinkTimer(Runnable task) {
        super(task);
    }
}
