/*
 * On dialog cancel, cancels the running track info task with interruption, clears the task and the
 * track info state, and removes dialog 3.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

	final Radio57106 radio;
	
	CancelTaskListener(final Radio57106 radio) {this.radio = radio;}

	@Override
	public final void onCancel(final DialogInterface dialog) {
        // With no task running, a cancel changes nothing.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio57106.clearTrackInfoTask(radio);
            Radio57106.resetTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
