/*
 * Cancel listener for dialog 3. When trackInfoTask exists, it is cancelled with cancel(true), the
 * task reference and loading state are cleared, and dialog 3 is removed; otherwise nothing
 * happens.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancel2 implements DialogInterface.OnCancelListener {
    final Radio57108 radio;

    CancelTrackInfoOnCancel2(Radio57108 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio57108.clearTrackInfoTask(radio);
            Radio57108.resetTrackInfoLoading(radio);
            radio.removeDialog(3);
        }
    }
}
