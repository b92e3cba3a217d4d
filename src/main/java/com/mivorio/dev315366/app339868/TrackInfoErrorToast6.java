/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; Radio57119's
 * track fields stay as they are.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class TrackInfoErrorToast6 implements Runnable {
    final Radio57119 radio;

    TrackInfoErrorToast6(Radio57119 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
