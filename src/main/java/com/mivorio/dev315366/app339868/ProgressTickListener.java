package com.mivorio.dev315366.app339868;

import android.view.View;

/**
 * Toggles the elapsed-time view of the Radio57118 screen once per run. It does not repost itself;
 * the screen's ProgressTicker runs it while the player is paused.
 */
final class ProgressTickListener implements Runnable {
    final Radio57118 radio;

    ProgressTickListener(Radio57118 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Does nothing while the view is absent, and blinkOn then stays unchanged.
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkOn) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkOn = !this.radio.blinkOn;
        }
    }
}
