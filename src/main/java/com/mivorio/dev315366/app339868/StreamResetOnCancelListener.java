/*
 * Clears showingTrackInfo when the dialog is cancelled.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class StreamResetOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio57128 radio;

    StreamResetOnCancelListener(Radio57128 activity)
    {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
