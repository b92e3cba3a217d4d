/*
 * Scrolls the given view to x 0 and the screen's trackInfoScrollY, read when run rather than when
 * built.
 */
package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

class ScrollToPositionTask2
	implements Runnable
{
	final Radio57124 radio;
	final ScrollView scrollView;

	ScrollToPositionTask2(Radio57124 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
