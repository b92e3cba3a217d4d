/*
 * Moves the given ScrollView to horizontal offset 0 and the vertical offset stored in the screen's
 * trackInfoScrollY.
 */
package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

	final Radio57106 radio;
	final ScrollView scrollView;
	
	ScrollRunnable(final Radio57106 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
