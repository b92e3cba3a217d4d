/*
 * Scrolls the given view to Radio57119's trackInfoScrollY with x at 0, reading the offset when
 * run, not when created.
 */
package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final ScrollView view;
    final Radio57119 radio;

    ScrollToPositionTask(Radio57119 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, radio.trackInfoScrollY);
    }
}
