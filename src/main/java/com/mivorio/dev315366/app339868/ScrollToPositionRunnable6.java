/*
 * Scrolls the given scroll view to the vertical offset stored in the activity's trackInfoScrollY,
 * with the horizontal offset fixed at 0, reading the field at run time rather than at
 * construction.
 */
package com.mivorio.dev315366.app339868;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {
    final Radio57121 activity;
    private final ScrollView scrollView;

    ScrollToPositionRunnable6(final Radio57121 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
