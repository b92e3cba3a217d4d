package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

/**
 * Clears the showing flag of the Radio57118 screen when the track info dialog is cancelled rather
 * than confirmed.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio57118 radio;

    TrackInfoCancelListener2(Radio57118 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
