/*
 * Removes dialog 3 and shows the unable_to_get_track_info toast for a long duration; loading state
 * and task are not reset.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Radio57107 radio;

    TrackInfoErrorToast(Radio57107 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        this.radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
