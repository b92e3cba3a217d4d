/*
 * Clears showingTrackInfo when any dialog button is clicked, whatever the button.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class StreamResetOnClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio57128 radio;

    StreamResetOnClickListener(Radio57128 activity)
    {
        radio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
