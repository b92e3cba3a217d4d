/*
 * Resets showingTrackInfo on the Radio57109 whenever the dialog it listens to is cancelled.
 */
package com.mivorio.dev315366.app339868;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio57109 radio;
	
	DialogCancelListener(Radio57109 radio) {
		this.radio = radio;
	}
	
	@Override public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
