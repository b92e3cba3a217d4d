/*
 * When the dialog is cancelled, stops any running track-info task, clears its task and item
 * references, and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class StreamCancelTaskOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio57128 radio;

    StreamCancelTaskOnCancelListener(Radio57128 activity)
    {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(radio.trackInfoTask != null)
        {
            // cancel(true) may interrupt the background thread. Both references are then cleared
            // before the dialog goes.
            radio.trackInfoTask.cancel(true);
            Radio57128.clearTrackInfoTask(radio);
            Radio57128.clearTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }
}
