package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

/**
 * Radio57115's copy of Radio57114's ScrollToPositionRunnableAlt: scrolls the dialog to the
 * position stored in the field.
 */
final class TrackInfoScrollRestorer implements Runnable {
	private final Radio57115 radio;
	private final ScrollView view;
	
	TrackInfoScrollRestorer(final Radio57115 radio, final ScrollView view) {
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
