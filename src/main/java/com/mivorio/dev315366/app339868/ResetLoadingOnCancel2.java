/*
 * Cancel listener that sets radio.showingTrackInfo to false when the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class ResetLoadingOnCancel2 implements DialogInterface.OnCancelListener {
    final Radio57108 radio;

    ResetLoadingOnCancel2(Radio57108 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
