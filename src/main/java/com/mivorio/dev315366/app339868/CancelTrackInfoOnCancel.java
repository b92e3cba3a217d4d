/*
 * Cancel listener for dialog 3. When a track info loader exists, it is cancelled with
 * cancel(true), the task reference and loading state are cleared, and dialog 3 is removed;
 * otherwise nothing happens.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancel implements DialogInterface.OnCancelListener {
    final Radio57107 radio;

    CancelTrackInfoOnCancel(Radio57107 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            Radio57107.clearTrackInfoTask(radio);
            Radio57107.resetTrackInfoLoading(radio);
            radio.removeDialog(3);
        }
    }
}
