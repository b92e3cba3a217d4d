/*
 * Clears the screen's showingTrackInfo flag on any dialog button click; the button index is
 * ignored.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

class DialogDismissListener
	implements DialogInterface.OnClickListener
{
	final Radio57124 radio;

	DialogDismissListener(Radio57124 radio)
	{
		this.radio = radio;
	}
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		radio.showingTrackInfo = false;
	}
}
