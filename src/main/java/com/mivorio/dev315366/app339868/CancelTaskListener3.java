/*
 * When the dialog this listener is attached to is cancelled, it calls cancel(true) on the
 * activity's infoTask. It then clears the info task and pending track-info item references and
 * removes dialog 3. If no infoTask is set, it does nothing at all and the dialog is not removed.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Radio57121 activity;

    CancelTaskListener3(final Radio57121 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            Radio57121.clearInfoTask(this.activity);
            Radio57121.clearPendingTrackInfoItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
