package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

/**
 * Scrolls the track info text of the Radio57118 screen to its saved offset. It reads
 * trackInfoScrollY when run, not when constructed, so the latest value is used.
 */
final class ScrollToBottom implements Runnable {
    final ScrollView view;
    final Radio57118 radio;

    ScrollToBottom(Radio57118 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, radio.trackInfoScrollY);
    }
}
