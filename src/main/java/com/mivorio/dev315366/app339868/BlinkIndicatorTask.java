/*
 * Shows or hides the time view on each run, so repeated posting makes it blink; a null time view
 * makes it do nothing.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkIndicatorTask implements Runnable {
    final Radio57120 radio;

    BlinkIndicatorTask(Radio57120 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeView != null) {
            if (this.radio.blinkOn) {
                this.radio.timeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeView.setVisibility(View.INVISIBLE);
            }
            // Flipped after use, so the next run gives the opposite visibility.
            this.radio.blinkOn = this.radio.blinkOn ? false : true;
        }
    }
}
