/*
 * When the dialog is cancelled, clears the Radio57126 showingTrackInfo flag and does nothing else;
 * the dialog itself is left alone.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class DialogCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelListener2(Radio57126 radio57126)
    {
        radio = radio57126;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio57126 radio;
}
