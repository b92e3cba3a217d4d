/*
 * When the attached dialog is cancelled, it cancels Radio57109's running track-info task and
 * clears the related state.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio57109 radio;
	
	TrackInfoCancelListener(Radio57109 radio) {
		this.radio = radio;
	}
	
	@Override public void onCancel(DialogInterface dialog) {
		// With no task running, the cancel does nothing.
		if (radio.currentTask != null) {
			// Passing true lets the running background work be interrupted. The task reference and
			// pending track are cleared afterwards.
			radio.currentTask.cancel(true);
			Radio57109.clearCurrentTask(radio);
			Radio57109.clearPendingTrack(radio);
			radio.removeDialog(3);					
		}
	}
}
