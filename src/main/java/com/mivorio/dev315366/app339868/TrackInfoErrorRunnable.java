/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class TrackInfoErrorRunnable
    implements Runnable
{

    final Radio57127 radio;

    TrackInfoErrorRunnable(Radio57127 activity)
    {
        radio = activity;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        // Dialog 3 is closed before the message appears.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
