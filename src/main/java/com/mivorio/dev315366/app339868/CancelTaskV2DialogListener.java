package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

class CancelTaskV2DialogListener
	implements DialogInterface.OnCancelListener
{
	final Radio57125 radio;

	CancelTaskV2DialogListener(Radio57125 radio)
	{
		this.radio = radio;
	}
	public final void onCancel(DialogInterface dialoginterface)
	{
		// With no task there is nothing to undo.
		if (radio.trackInfoTask == null) ;
		else
		{
			// The task may be interrupted mid-run; then the task and the pending item are forgotten.
			radio.trackInfoTask.cancel(true);
			radio.clearTrackInfoTask();
			radio.clearTrackInfo();
			radio.removeDialog(3);
		}
	}
}
