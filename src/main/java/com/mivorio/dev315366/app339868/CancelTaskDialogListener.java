package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

class CancelTaskDialogListener
	implements DialogInterface.OnCancelListener
{
	final Radio57124 radio;

	CancelTaskDialogListener(Radio57124 radio)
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
