/*
 * Scrolls the given scroll view to x 0 and the saved offset trackInfoScrollY; the offset is read
 * when run, not when this object is built.
 */
package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
    final Radio57112 radio;
    final ScrollView scrollView;

    ScrollRunnable3(Radio57112 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
