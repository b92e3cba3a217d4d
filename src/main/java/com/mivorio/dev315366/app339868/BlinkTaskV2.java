package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkTaskV2 implements Runnable {
    final Radio57113 radio;

    BlinkTaskV2(Radio57113 radio) {
        this.radio = radio;
    }

    // Alternates the elapsed time view between visible and invisible on each run
    @Override
    public final void run() {
        // While the view is null nothing happens, and the flag is not flipped either.
        if (this.radio.elapsedTimeView != null) {
            // The view is set from the current flag
            // first and the flag is flipped after, so each run shows the opposite state.
            if (!this.radio.blinkVisible) {
                if (this.radio.elapsedTimeView != null) {
                    this.radio.elapsedTimeView.setVisibility(View.INVISIBLE);
                }
            } else if (this.radio.elapsedTimeView != null) {
                this.radio.elapsedTimeView.setVisibility(View.VISIBLE);
            }

            Radio57113 activity = this.radio;
            boolean nextVisible;
            if (!this.radio.blinkVisible) {
                nextVisible = true;
            } else {
                nextVisible = false;
            }

            activity.blinkVisible = nextVisible;
        }

    }
}
