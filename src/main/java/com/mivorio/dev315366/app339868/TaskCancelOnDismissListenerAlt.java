package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

/**
 * Cancel the info task if it exists when the loading dialog is cancelled.
 */
final class TaskCancelOnDismissListenerAlt implements DialogInterface.OnCancelListener {
	private final Radio57114 radio;
	
	TaskCancelOnDismissListenerAlt(final Radio57114 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Does nothing without a task. Otherwise cancel(true) may interrupt the running task
		// before the fields are reset and dialog 3 is removed.
		if (this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			Radio57114.clearTrackInfoTask(this.radio);
			Radio57114.clearTrackInfoItem(this.radio);
			this.radio.removeDialog(3);
		}
	}
}
