/*
 * Button listener that sets radio.showingTrackInfo to false on any click; the button index is
 * ignored.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class ResetLoadingOnClick implements DialogInterface.OnClickListener {
    final Radio57107 radio;

    ResetLoadingOnClick(Radio57107 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        radio.showingTrackInfo = false;
    }
}
