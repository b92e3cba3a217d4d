/*
 * A click on any dialog button, whatever its index i, clears the Radio57126 showingTrackInfo flag
 * and does nothing else.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class DialogClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    DialogClickListener2(Radio57126 radio57126)
    {
        radio = radio57126;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio57126 radio;
}
