package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

final class ScrollToPositionRunnable8
    implements Runnable
{

    final Radio57127 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable8(Radio57127 activity, ScrollView view)
    {
        radio = activity;
        scrollView = view;
    }

    @Override
    public final void run()
    {
        // Reads trackInfoScrollY when the runnable runs, not when it was posted, so the latest value
        // is used.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
