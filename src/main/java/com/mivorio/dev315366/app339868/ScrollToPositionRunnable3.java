package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

/**
 * Scroll the dialog to the position stored in the field.
 */
final class ScrollToPositionRunnable3 implements Runnable {
	private final Radio57113 radio;
	private final ScrollView view;
	
	ScrollToPositionRunnable3(final Radio57113 radio, final ScrollView view) {
		this.radio = radio;
		this.view = view;
	}
	
	/**
	 * trackInfoScrollY is read when this runs, not when it is built, so the latest stored offset
	 * applies.
	 */
	@Override
	public final void run() {
		this.view.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
