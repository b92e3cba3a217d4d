/*
 * When the dialog is cancelled, clears showingTrackInfo so the screen no longer records the track
 * info as showing.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {
    final Radio57112 radio;

    CancelResetListener(Radio57112 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
