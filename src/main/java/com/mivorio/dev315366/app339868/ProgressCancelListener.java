/*
 * Cancel listener for the "getting track info" dialog of a Radio57118 screen. It does nothing
 * unless a lookup task is pending.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

/**
 * Cancelling the Radio57118 screen's "getting track info" dialog also stops the pending lookup.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio57118 radio;

    ProgressCancelListener(Radio57118 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio57118.clearTrackInfoTask(this.radio);
            Radio57118.clearTrackInfoItem(this.radio);
            // Removing the dialog, rather than dismissing it, makes the next showDialog for this
            // id build a new one.
            this.radio.removeDialog(Radio57118.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
