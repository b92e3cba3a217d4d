/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * Radio57126 activity as the Context.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class ShowTrackErrorRunnable
    implements Runnable
{

    ShowTrackErrorRunnable(Radio57126 radio57126)
    {
        radio = radio57126;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio57126 radio;
}
