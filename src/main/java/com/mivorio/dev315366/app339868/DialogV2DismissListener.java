/*
 * Clears the screen's showingTrackInfo flag on any dialog button click; the button index is
 * ignored.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

class DialogV2DismissListener
	implements DialogInterface.OnClickListener
{
	final Radio57125 radio;

	DialogV2DismissListener(Radio57125 radio)
	{
		this.radio = radio;
	}
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		radio.showingTrackInfo = false;
	}
}
