/*
 * When the dialog is cancelled, stops a running track info lookup, clears the task and its item,
 * and removes dialog 3. If no task is running, cancelling does nothing.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Radio57112 radio;

    CancelTaskListener2(Radio57112 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio57112.clearTrackInfoTask(this.radio);
            Radio57112.clearTrackInfoItem(this.radio);
            this.radio.removeDialog(3);
        }

    }
}
