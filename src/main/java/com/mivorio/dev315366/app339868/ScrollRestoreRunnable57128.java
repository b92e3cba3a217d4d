package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

/**
 * Posted to the track info dialog's scroll view of a Radio57128, so the dialog opens at the saved
 * vertical offset once its layout is done.
 */
final class ScrollRestoreRunnable57128
    implements Runnable
{

    final Radio57128 radio;
    final ScrollView scrollView;

    ScrollRestoreRunnable57128(Radio57128 activity, ScrollView view)
    {
        radio = activity;
        scrollView = view;
    }

    @Override
    public final void run()
    {
        // Reads trackInfoScrollY when the runnable runs, not when it was posted, so the latest
        // value is used.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
