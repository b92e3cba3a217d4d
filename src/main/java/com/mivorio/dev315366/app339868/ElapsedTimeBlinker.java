package com.mivorio.dev315366.app339868;

import android.view.View;

/**
 * Toggles the elapsed-time view of the Radio57119 screen once per run. It does not repost itself;
 * the screen's ProgressTicker runs it while the player is paused.
 */
final class ElapsedTimeBlinker implements Runnable {
    final Radio57119 radio;

    ElapsedTimeBlinker(Radio57119 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Does nothing while the view is absent, and the flag then stays unchanged.
        if (this.radio.elapsedTimeView != null) {
            if (this.radio.blinkOn) {
                this.radio.elapsedTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.elapsedTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkOn = !this.radio.blinkOn;
        }
    }
}
