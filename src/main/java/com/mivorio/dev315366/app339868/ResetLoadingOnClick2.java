/*
 * Button listener that sets radio.showingTrackInfo to false on any click; the button index is
 * ignored.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class ResetLoadingOnClick2 implements DialogInterface.OnClickListener {
    final Radio57108 radio;

    ResetLoadingOnClick2(Radio57108 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        radio.showingTrackInfo = false;
    }
}
