/*
 * Each run flips timeCurrentView between visible and invisible, with forceRefresh as the phase. A
 * true value shows the view and becomes false, so the next run hides it. Nothing here reposts the
 * runnable, so whoever posts it must do so again for each blink.
 */
package com.mivorio.dev315366.app339868;

import android.view.View;

final class BlinkRunnableB implements Runnable {
    final Radio57122 activity;

    BlinkRunnableB(final Radio57122 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            if (this.activity.forceRefresh) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.activity.forceRefresh = !this.activity.forceRefresh;
        }
    }
}
