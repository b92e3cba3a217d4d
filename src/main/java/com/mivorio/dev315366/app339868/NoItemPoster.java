package com.mivorio.dev315366.app339868;

import android.widget.Toast;

/**
 * Drops the Radio57118 screen's "getting track info" dialog and reports with a long toast that no
 * track info could be had.
 */
final class NoItemPoster implements Runnable {
    final Radio57118 radio;

    NoItemPoster(Radio57118 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(Radio57118.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
