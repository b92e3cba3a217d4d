/*
 * Scrolls the given view to Radio57120's scrollY with x at 0, reading the offset when run, not
 * when created.
 */
package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
    final ScrollView view;
    final Radio57120 radio;

    ScrollToPositionRunnable5(Radio57120 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, radio.scrollY);
    }
}
