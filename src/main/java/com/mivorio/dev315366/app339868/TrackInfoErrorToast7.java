/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info string, using the
 * screen as context.
 */
package com.mivorio.dev315366.app339868;

import android.widget.Toast;

class TrackInfoErrorToast7
	implements Runnable
{
	final Radio57124 radio;

	TrackInfoErrorToast7(Radio57124 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
