/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

final class StreamErrorRunnable
    implements Runnable
{

    final Radio57128 radio;

    StreamErrorRunnable(Radio57128 activity)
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
