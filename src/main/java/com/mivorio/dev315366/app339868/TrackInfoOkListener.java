package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

/**
 * Clears the showing flag of the Radio57118 screen when the OK button closes the track info
 * dialog.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio57118 radio;

    TrackInfoOkListener(Radio57118 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
