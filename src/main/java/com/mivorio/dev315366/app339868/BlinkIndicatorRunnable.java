/*
 * Runnable that flips timeCurrentView between visible and invisible on each run, using
 * radio.trackInfoPending as the blink phase; it does nothing while that view is null.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    final Radio57108 radio;

    BlinkIndicatorRunnable(Radio57108 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.trackInfoPending) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.trackInfoPending = radio.trackInfoPending ^ true;
        }
    }
}
