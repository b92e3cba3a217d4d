/*
 * Runnable that scrolls the given ScrollView to radio.trackInfoScrollY with x at 0, reading the
 * offset when it runs, not when it is created.
 */
package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Radio57107 radio;
    final ScrollView view;

    ScrollToPositionRunnable(Radio57107 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
