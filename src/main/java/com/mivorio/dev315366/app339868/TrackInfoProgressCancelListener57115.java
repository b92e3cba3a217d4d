package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

/**
 * Radio57115's copy of Radio57114's TaskCancelOnDismissListenerAlt: cancels the info task if it
 * exists when the loading dialog is cancelled.
 */
final class TrackInfoProgressCancelListener57115 implements DialogInterface.OnCancelListener {
	private final Radio57115 radio;
	
	TrackInfoProgressCancelListener57115(final Radio57115 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Does nothing without a task. Otherwise cancel(true) may interrupt the running task
		// before the fields are reset and dialog 3 is removed.
		if (this.radio.trackInfoLoader != null) {
			this.radio.trackInfoLoader.cancel(true);
			Radio57115.clearTrackInfoTask(this.radio);
			Radio57115.clearTrackInfoItem(this.radio);
			this.radio.removeDialog(3);
		}
	}
}
