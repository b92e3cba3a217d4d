/*
 * Removes dialog 3 and shows a long toast with the unable-to-get-track-info string, leaving the
 * track-info fields and showingTrackInfo unchanged.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Radio57121 activity;

    UnableToGetInfoRunnable(final Radio57121 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
