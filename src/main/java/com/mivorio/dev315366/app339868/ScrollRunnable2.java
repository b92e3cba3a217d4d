/*
 * Scrolls the given ScrollView to x 0 and to Radio57109's trackInfoScrollY. The offset is read
 * when it runs, not when it is built.
 */
package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
	final Radio57109 radio;
	final ScrollView scrollView;

	ScrollRunnable2(Radio57109 radio, ScrollView scroller) {
		this.radio = radio;
		this.scrollView = scroller;
	}
	
	@Override public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
