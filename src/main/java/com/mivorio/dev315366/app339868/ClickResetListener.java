/*
 * On any button of the dialog, whatever its which value, clears showingTrackInfo on the screen.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {
    final Radio57112 radio;

    ClickResetListener(Radio57112 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
