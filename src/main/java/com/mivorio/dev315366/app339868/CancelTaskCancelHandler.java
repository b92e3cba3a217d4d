/*
 * On dialog cancel, cancels any running track-info task, clears the activity's task and track
 * state and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class CancelTaskCancelHandler implements DialogInterface.OnCancelListener {
    final Radio57120 radio;

    CancelTaskCancelHandler(Radio57120 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio57120.clearTrackInfoTask(this.radio);
            Radio57120.clearTrackState(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
