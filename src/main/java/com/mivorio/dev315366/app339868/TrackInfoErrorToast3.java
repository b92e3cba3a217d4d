/*
 * Reports a failed track info lookup to the user with a long toast, built from the string resource
 * for that message and shown on the radio screen.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class TrackInfoErrorToast3 implements Runnable {
    final Radio57112 radio;

    TrackInfoErrorToast3(Radio57112 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
