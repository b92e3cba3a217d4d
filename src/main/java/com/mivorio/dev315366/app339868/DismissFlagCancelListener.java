/*
 * Clears Radio57119's showingTrackInfo flag when the dialog is cancelled, leaving all other
 * track-info fields as they are.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
    final Radio57119 radio;

    DismissFlagCancelListener(Radio57119 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
