/*
 * Clears the screen's showingTrackInfo flag when the dialog is cancelled instead of closed by a
 * button.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

class PlaybackCancelListener
	implements DialogInterface.OnCancelListener
{
	final Radio57124 radio;

	PlaybackCancelListener(Radio57124 radio)
	{
		this.radio = radio;
	}
	public final void onCancel(DialogInterface dialoginterface)
	{
		radio.showingTrackInfo = false;
	}
}
