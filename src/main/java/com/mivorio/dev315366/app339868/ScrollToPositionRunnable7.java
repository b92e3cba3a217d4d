/*
 * Scrolls the given ScrollView to the saved track-info offset. The offset is read from the
 * activity when the runnable runs, not when it is built, and the horizontal offset stays 0.
 */
package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7
    implements Runnable
{

    ScrollToPositionRunnable7(Radio57126 radio57126, ScrollView scrollview)
    {
        radio = radio57126;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio57126 radio;
    final ScrollView scrollView;
}
