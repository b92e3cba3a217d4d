/*
 * Clears Radio57120's showingTrackInfo flag on any dialog button click, whichever button was
 * pressed.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class DismissFlagClickHandler implements DialogInterface.OnClickListener {
    final Radio57120 radio;

    DismissFlagClickHandler(Radio57120 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
