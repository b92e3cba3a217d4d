/*
 * When the dialog is cancelled, any item-load task is stopped, the track-info state is reset and
 * dialog 3 is removed.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class CancelTaskListener5
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskListener5(Radio57126 radio57126)
    {
        radio = radio57126;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (radio.itemLoadTask != null)
        {
            // cancel(true) allows the running task's thread to be interrupted. With no task,
            // nothing is reset and dialog 3 stays.
            radio.itemLoadTask.cancel(true);
            Radio57126.resetTrackInfoState(radio);
            Radio57126.clearTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }

    final Radio57126 radio;
}
