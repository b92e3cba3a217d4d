/*
 * Clears showingTrackInfo when the dialog is cancelled.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class ResetOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio57127 radio;

    ResetOnCancelListener(Radio57127 activity)
    {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
